/*
 * Base list adapter for any ProductList subtype; WorksAdapter and CollectWorksAdapter reuse it.
 * getView fills a new or recycled row with the image, a title from the overridable getTitle, and
 * the member price after a yuan sign. The image is requested again only when the row's tag shows a
 * different source.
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
import com.bradano.entity.ProductList;
import com.bradano.keluoli.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Binds a shop's products (or favourite works) to R.layout.product_list_item: image, name and member price.
 */
public class ProductAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The wildcard lets lists of subclasses be passed in; items are only read here.
	 */
	List<? extends ProductList> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public ProductAdapter(Context context, List<? extends ProductList> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.product_list_item, null);
			viewHolder.product_list_image = (ImageView) convertView.findViewById(R.id.product_list_image);
			viewHolder.product_list_title = (TextView) convertView.findViewById(R.id.product_list_title);
			viewHolder.product_list_price = (TextView) convertView.findViewById(R.id.product_list_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ProductList item = list.get(position);
		// The ImageView tag remembers the src it last got. Example: a recycled row tagged "a.jpg"
		// bound to an item with "a.jpg" skips the reload, while one with "b.jpg" has its tag
		// updated and the image requested. A null src always goes to displayImage.
		if (item.getSrc() == null || !item.getSrc().equals(viewHolder.product_list_image.getTag())) {
			viewHolder.product_list_image.setTag(item.getSrc());
			imageLoader.displayImage(item.getSrc(), viewHolder.product_list_image, UILApplication.options);
		}
		viewHolder.product_list_title.setText(getTitle(item));
		viewHolder.product_list_price.setText("¥ " + item.getMemberprice());
		return convertView;
	}

	/**
	 * Hook for subclasses to choose the row title; it defaults to the name.
	 */
	protected String getTitle(ProductList item) {
		return item.getName();
	}

	class ViewHolder {
		ImageView product_list_image;
		TextView product_list_title;
		TextView product_list_price;
	}
}
