/*
 * Shows plain strings, one per row, for a popup choice list. getItem returns the string at the
 * position, and getView sets it on the single text view of a new or recycled row.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.keluoli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One text row per choice (R.layout.search_top_select_item), for the search type and map range popups.
 */
public class SelectTopAdapter extends BaseAdapter {
	private Context context;
	List<String> list = new ArrayList<String>();
	public SelectTopAdapter(Context context, List<String> list) {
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
		// The id equals the position, so it shifts if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A holder is made only for a newly inflated row; recycled rows carry it in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_top_select_item, null);
			viewHolder.search_top_select_item_text = (TextView) convertView.findViewById(R.id.search_top_select_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.search_top_select_item_text.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView search_top_select_item_text;
	}
}
