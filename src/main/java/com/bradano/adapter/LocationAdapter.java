/*
 * Lists cities under letter headers. getView shows a header only on the first row of each letter,
 * using the SectionIndexer methods. A section number is the char code of the first char of the
 * row's sort string, and getPositionForSection returns the first match from the top, so the list
 * must already be grouped by letter.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bradano.entity.Province;
import com.bradano.keluoli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the cities, sorted by their pinyin letter, to R.layout.location_list_item; the letter
 * heads the first city of each letter, and a section is a letter's char.
 */
public class LocationAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	List<Province> list = new ArrayList<Province>();
	public LocationAdapter(Context context, List<Province> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.location_list_item, null);
			viewHolder.location_list_letter = (TextView) convertView.findViewById(R.id.location_list_letter);
			viewHolder.location_list_name = (TextView) convertView.findViewById(R.id.location_list_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Example: rows 0 to 2 have sort "A" and row 3 has "B". For row 3 the section is 'B' (66),
		// and the first row with 66 is 3, so the header shows. Row 4 with "B" maps back to 3 and
		// hides it. Each bind scans the list from the top.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.location_list_letter.setVisibility(View.VISIBLE);
			viewHolder.location_list_letter.setText(list.get(position).getSort());
		} else {
			viewHolder.location_list_letter.setVisibility(View.GONE);
		}
		// Any '#' in the name is removed only for display.
		viewHolder.location_list_name.setText(list.get(position).getName().replace("#", ""));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		// -1 when no row has that letter.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// charAt(0) throws on an empty sort string, so every city needs at least one char there.
		return list.get(position).getSort().charAt(0);
	}

	class ViewHolder {
		TextView location_list_letter;
		TextView location_list_name;
	}
}
