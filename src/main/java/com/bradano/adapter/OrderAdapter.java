/*
 * Fills list rows from Order entries and turns each row's two action buttons into callbacks on the
 * OrderListener given to the constructor. getView reuses rows through a ViewHolder kept in the
 * row's tag and loads the product image through the shared ImageLoader unless the image view
 * already holds that source. It then picks the time and address lines by the invoice flag, and the
 * status label and buttons by the status id. A button press sets the shared type field and passes
 * the row position and that label to the listener.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.entity.Order;
import com.bradano.keluoli.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private Context context;
	List<Order> list = new ArrayList<Order>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Receives each button press as the row position plus the label of the pressed button.
	 */
	OrderAdapter.OrderListener orderListener;
	/**
	 * Written by every click handler just before the listener call, so it holds the label of the
	 * most recent press.
	 */
	String type;
	public OrderAdapter(Context context, List<Order> list,OrderAdapter.OrderListener orderListener) {
		super();
		this.list = list;
		this.context = context;
		this.orderListener = orderListener;
	}
	/**
	 * position indexes the adapter's list, and type is the exact label text the click handler set.
	 */
	public interface OrderListener{
		public void onClick(int position,String type);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so the click handlers created below can capture it; handlers are set again
	 * on each bind, so a recycled row reports the position it now shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
			viewHolder.order_list_title = (TextView)convertView.findViewById(R.id.order_list_title);
			viewHolder.order_list_status = (TextView)convertView.findViewById(R.id.order_list_status);
			viewHolder.order_list_product_image = (ImageView)convertView.findViewById(R.id.order_list_product_image);
			viewHolder.order_list_product_title = (TextView)convertView.findViewById(R.id.order_list_product_title);
			viewHolder.order_list_product_price = (TextView)convertView.findViewById(R.id.order_list_product_price);
			viewHolder.order_list_product_time = (TextView)convertView.findViewById(R.id.order_list_product_time);
			viewHolder.order_list_product_address = (TextView)convertView.findViewById(R.id.order_list_product_address);
			viewHolder.order_list_total = (TextView)convertView.findViewById(R.id.order_list_total);
			viewHolder.order_list_cancel = (TextView)convertView.findViewById(R.id.order_list_cancel);
			viewHolder.order_list_pay = (TextView)convertView.findViewById(R.id.order_list_pay);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image view's tag records the source last requested, so rebinding the same order
		// skips a reload; getSrc() must not return null.
		if(!(list.get(position).getSrc().equals(
				viewHolder.order_list_product_image.getTag()))){
			viewHolder.order_list_product_image.setTag(list.get(position).getSrc());
			imageLoader.displayImage(list.get(position).getSrc()
			, viewHolder.order_list_product_image,UILApplication.options);
		}
		viewHolder.order_list_title.setText("店面："+list.get(position).getShopName());
		viewHolder.order_list_product_title.setText(list.get(position).getProname());
		viewHolder.order_list_product_price.setText("价格：￥ "+list.get(position).getPRICE());
		// An isInvoice of "0" shows the order date with the shop address. Any other value shows
		// the appointment time from getYtime with the service address. getIsInvoice() must not
		// return null.
		if (list.get(position).getIsInvoice().equals("0")) {
			viewHolder.order_list_product_time.setText("订单时间： "+list.get(position).getDate());
			viewHolder.order_list_product_address.setText("店铺地址："+list.get(position).getAddress());
		}else{
			viewHolder.order_list_product_time.setText("预约时间： "+list.get(position).getYtime());
			viewHolder.order_list_product_address.setText("服务地址："+list.get(position).getAddress());
		}
		// The total line shows the bare price string, without the label the price line adds.
		viewHolder.order_list_total.setText(list.get(position).getPRICE());
		// "0" means awaiting payment with cancel and pay buttons, and "1" means paid with only the
		// pay button, relabelled for review. "4" (complete) and "-1" (cancelled) hide both
		// buttons. Any other id is shown as awaiting payment. Each branch sets both buttons'
		// visibility because a recycled row keeps whatever its previous status set.
		String id = list.get(position).getSTATUSID();
		if(id.equals("0")){
			viewHolder.order_list_status.setText("等待付款");
			viewHolder.order_list_cancel.setText("取消订单");
			viewHolder.order_list_pay.setText("去支付");
			viewHolder.order_list_cancel.setVisibility(View.VISIBLE);
			viewHolder.order_list_pay.setVisibility(View.VISIBLE);
			viewHolder.order_list_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "取消订单";
					orderListener.onClick(position, type);
				}
			});
			viewHolder.order_list_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "去支付";
					orderListener.onClick(position, type);
				}
			});
		}else if(id.equals("1")){
			viewHolder.order_list_status.setText("已付款");
			viewHolder.order_list_cancel.setVisibility(View.GONE);
			viewHolder.order_list_pay.setVisibility(View.VISIBLE);
			// The label is set again here because a recycled row may still carry the pay label
			// from an unpaid order.
			viewHolder.order_list_pay.setText("去评价");
			viewHolder.order_list_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "去评价";
					orderListener.onClick(position, type);
				}
			});
		}else if(id.equals("4")){
			viewHolder.order_list_status.setText("交易完成");
			viewHolder.order_list_cancel.setVisibility(View.GONE);
			viewHolder.order_list_pay.setVisibility(View.GONE);
		}else if(id.equals("-1")){
			viewHolder.order_list_status.setText("已取消");
			viewHolder.order_list_cancel.setVisibility(View.GONE);
			viewHolder.order_list_pay.setVisibility(View.GONE);
		}else{
			// Unrecognized status ids get the same labels, buttons and handlers as "0".
			viewHolder.order_list_status.setText("等待付款");
			viewHolder.order_list_cancel.setText("取消订单");
			viewHolder.order_list_pay.setText("去支付");
			viewHolder.order_list_cancel.setVisibility(View.VISIBLE);
			viewHolder.order_list_pay.setVisibility(View.VISIBLE);
			viewHolder.order_list_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "取消订单";
					orderListener.onClick(position, type);
				}
			});
			viewHolder.order_list_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "去支付";
					orderListener.onClick(position, type);
				}
			});
		}
		return convertView;
	}
	/**
	 * Holds a row's child views, looked up once when the row is inflated.
	 */
	class ViewHolder{
		TextView order_list_title;
		TextView order_list_status;
		ImageView order_list_product_image;
		TextView order_list_product_title;
		TextView order_list_product_price;
		TextView order_list_product_time;
		TextView order_list_product_address;
		TextView order_list_total;
		TextView order_list_cancel;
		TextView order_list_pay;
	}
}
