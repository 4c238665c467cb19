/*
 * Shows saved addresses in a list. getCount, getItem and getItemId read the constructor's list by
 * position, and getView fills one row per address. A recycled row brings its holder back in its
 * tag, so child views are looked up only when a row is first inflated.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.entity.Address;
import com.bradano.keluoli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Address entries to R.layout.address_list_item; a tick marks the default address.
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this empty list with its argument, so the list passed in must not
	 * be null; it is kept by reference, not copied.
	 */
	List<Address> list = new ArrayList<Address>();
	public AddressAdapter(Context context, List<Address> list) {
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
		// Row ids are just positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so a row is inflated and its holder
		// stored as the tag; otherwise the tag set here is read back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_list_item, null);
			viewHolder.address_list_name = (TextView) convertView.findViewById(R.id.address_list_name);
			viewHolder.address_list_mobile = (TextView) convertView.findViewById(R.id.address_list_mobile);
			viewHolder.address_list_address = (TextView) convertView.findViewById(R.id.address_list_address);
			viewHolder.address_list_image = (ImageView) convertView.findViewById(R.id.address_list_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Address address = list.get(position);
		viewHolder.address_list_name.setText(address.getName());
		viewHolder.address_list_mobile.setText(address.getMobile());
		viewHolder.address_list_address.setText(address.getAddress());
		// Only the exact string "1" shows the tick. Null or any other value hides it with GONE, so
		// it takes no space in the row.
		viewHolder.address_list_image.setVisibility("1".equals(address.getIsDefault()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView address_list_name;
		TextView address_list_mobile;
		TextView address_list_address;
		ImageView address_list_image;
	}
}
