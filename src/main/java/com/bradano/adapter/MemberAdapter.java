/*
 * Shows the member menu in a list. getView sets each item's icon from its int resource id and its
 * title text, reusing a recycled row's holder, while the other methods read the constructor's list
 * by position.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.entity.Member;
import com.bradano.keluoli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the member menu (icon and title) to R.layout.member_list_item.
 */
public class MemberAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor's list, which is kept by reference, so changes the caller makes
	 * show up after a refresh.
	 */
	List<Member> list = new ArrayList<Member>();
	public MemberAdapter(Context context, List<Member> list) {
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
		// The two child views are inflated and cached only for a new row; recycled rows bring
		// their holder in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.member_list_item, null);
			viewHolder.member_list_image = (ImageView) convertView.findViewById(R.id.member_list_image);
			viewHolder.member_list_title = (TextView) convertView.findViewById(R.id.member_list_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getImage is used as a drawable resource id, so it must name an existing resource.
		viewHolder.member_list_image.setImageResource(list.get(position).getImage());
		viewHolder.member_list_title.setText(list.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView member_list_image;
		TextView member_list_title;
	}
}
