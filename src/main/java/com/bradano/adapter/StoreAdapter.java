/*
 * Shows Store entries as list rows with an image, average price, name, order count, favourite
 * count and a level drawn as up to five stars. Rows are recycled through a ViewHolder kept in the
 * row's tag. The shared ImageLoader loads an image only when the image view's tag holds a
 * different source from the entry's.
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
import com.bradano.entity.Store;
import com.bradano.keluoli.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor swaps in the caller's list, and every adapter method reads from that list at
	 * call time.
	 */
	List<Store> list = new ArrayList<Store>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public StoreAdapter(Context context,List<Store> list){
		this.list = list;
		this.context = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.store_list_item, null);
			viewHolder.store_list_image = (ImageView)convertView.findViewById(R.id.store_list_image);
			viewHolder.store_list_star_1 = (ImageView)convertView.findViewById(R.id.store_list_star_1);
			viewHolder.store_list_star_2 = (ImageView)convertView.findViewById(R.id.store_list_star_2);
			viewHolder.store_list_star_3 = (ImageView)convertView.findViewById(R.id.store_list_star_3);
			viewHolder.store_list_star_4 = (ImageView)convertView.findViewById(R.id.store_list_star_4);
			viewHolder.store_list_star_5 = (ImageView)convertView.findViewById(R.id.store_list_star_5);
			viewHolder.store_list_price = (TextView)convertView.findViewById(R.id.store_list_price);
			viewHolder.store_list_title = (TextView)convertView.findViewById(R.id.store_list_title);
			viewHolder.store_list_count = (TextView)convertView.findViewById(R.id.store_list_count);
			viewHolder.store_list_collect = (TextView)convertView.findViewById(R.id.store_list_collect);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image view's tag records the source last requested, so rebinding a row to the same
		// store does not reload it; getSrc() must not return null.
		if(!(list.get(position).getSrc().equals(
				viewHolder.store_list_image.getTag()))){
			viewHolder.store_list_image.setTag(list.get(position).getSrc());
			imageLoader.displayImage(list.get(position).getSrc()
					,viewHolder.store_list_image, UILApplication.options);
		}
		ImageView[] star_list = new ImageView[]{viewHolder.store_list_star_1,
				viewHolder.store_list_star_2,viewHolder.store_list_star_3,
				viewHolder.store_list_star_4,viewHolder.store_list_star_5};
		viewHolder.store_list_price.setText("均价 : ¥ "+list.get(position).getAvgprice());
		viewHolder.store_list_title.setText(list.get(position).getName());
		// Wraps getSum() in a label, giving text such as 接单12次.
		viewHolder.store_list_count.setText("接单"+list.get(position).getSum()+"次");
		viewHolder.store_list_collect.setText(list.get(position).getFavcount());
		
		// A level below 5 shows that many stars from the left: level 2 shows stars 0 and 1 and
		// hides 2 to 4, and a level of zero or less hides all five. Hidden stars are INVISIBLE,
		// not GONE, so they keep their space and the visible stars do not shift.
		if (list.get(position).getLevelname() < 5) {
			// Every star is set, so a recycled row bound to a higher level hides its extra stars.
			for (int i = 0; i < star_list.length; i++) {
				star_list[i].setVisibility(i < list.get(position).getLevelname() ? View.VISIBLE : View.INVISIBLE);
			}
		}else{
			// A level of 5 or more shows all five stars, so higher levels are capped at five.
			for (int i = 0; i < star_list.length; i++) {
				star_list[i].setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches a row's child views so a recycled row is rebound without new lookups.
	 */
	class ViewHolder{
		ImageView store_list_image;
		ImageView store_list_star_1;
		ImageView store_list_star_2;
		ImageView store_list_star_3;
		ImageView store_list_star_4;
		ImageView store_list_star_5;
		TextView store_list_price;
		TextView store_list_title;
		TextView store_list_count;
		TextView store_list_collect;
	}

}
