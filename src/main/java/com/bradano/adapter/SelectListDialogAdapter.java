/*
 * Shows shops as rows of title and address for a selection list. getItem returns the ShopPois at a
 * position for a click handler to use, and getView reuses each row's cached holder.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.entity.ShopPois;
import com.bradano.keluoli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the shops offering home visits (title and address) to R.layout.select_list_dialog_item.
 */
public class SelectListDialogAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this list with its argument, which is kept by reference.
	 */
	List<ShopPois> list = new ArrayList<ShopPois>();
	public SelectListDialogAdapter(Context context, List<ShopPois> list) {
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
		// The holder is created once per inflated row and stored as its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_list_dialog_item, null);
			viewHolder.select_list_dialog_item_title = (TextView) convertView.findViewById(R.id.select_list_dialog_item_title);
			viewHolder.select_list_dialog_item_address = (TextView) convertView.findViewById(R.id.select_list_dialog_item_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous shop's
		// text.
		viewHolder.select_list_dialog_item_title.setText(list.get(position).getTitle());
		viewHolder.select_list_dialog_item_address.setText(list.get(position).getAddress());
		return convertView;
	}

	class ViewHolder {
		TextView select_list_dialog_item_title;
		TextView select_list_dialog_item_address;
	}
}
