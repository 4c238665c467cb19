package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.entity.Works;
import com.bradano.keluoli.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Works to R.layout.works_list_item: image, short name and member price.
 */
public class WorksAdapter extends BaseAdapter {
	private Context context;
	List<Works> list = new ArrayList<Works>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public WorksAdapter(Context context, List<Works> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.works_list_item, null);
			viewHolder.works_list_image = (ImageView) convertView.findViewById(R.id.works_list_image);
			viewHolder.works_list_title = (TextView) convertView.findViewById(R.id.works_list_title);
			viewHolder.works_list_price = (TextView) convertView.findViewById(R.id.works_list_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Works item = list.get(position);
		if (item.getSrc() == null || !item.getSrc().equals(viewHolder.works_list_image.getTag())) {
			viewHolder.works_list_image.setTag(item.getSrc());
			imageLoader.displayImage(item.getSrc(), viewHolder.works_list_image, UILApplication.options);
		}
		viewHolder.works_list_title.setText(item.getShortname());
		viewHolder.works_list_price.setText("¥ " + item.getMemberprice());
		return convertView;
	}

	class ViewHolder {
		ImageView works_list_image;
		TextView works_list_title;
		TextView works_list_price;
	}
}
