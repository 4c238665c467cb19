/*
 * Binds a list of Assess entries to list rows, one row per entry, each showing an image, the user
 * name, two five-star ratings, the text and the date. getView inflates a row once, keeps its child
 * views in a ViewHolder stored in the row's tag, and rebinds that holder whenever the list
 * recycles the row for another position. Images load through the shared ImageLoader with the
 * application's display options, and each image view's own tag remembers which source it last
 * requested.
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
import com.bradano.entity.Assess;
import com.bradano.keluoli.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AssessAdapter extends BaseAdapter{
	Context context;
	/**
	 * The constructor replaces this with the caller's list and holds that same object, so getCount
	 * and getView read whatever it contains at call time.
	 */
	List<Assess> list = new ArrayList<Assess>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public AssessAdapter(Context context, List<Assess> list) {
		super();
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
		// Row ids are just positions, so an id names a slot, not a particular entry.
		return position;
	}

	/**
	 * A null convertView means there is no row to reuse, so one is inflated and its children
	 * looked up once; a recycled row brings its holder back through getTag.
	 */
	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.assess_item, null);
			viewHolder.assess_list_image = (ImageView)convertView.findViewById(R.id.assess_list_image);
			viewHolder.assess_list_title = (TextView)convertView.findViewById(R.id.assess_list_title);
			viewHolder.assess_list_work_star_1 = (ImageView)convertView.findViewById(R.id.assess_list_work_star_1);
			viewHolder.assess_list_work_star_2 = (ImageView)convertView.findViewById(R.id.assess_list_work_star_2);
			viewHolder.assess_list_work_star_3 = (ImageView)convertView.findViewById(R.id.assess_list_work_star_3);
			viewHolder.assess_list_work_star_4 = (ImageView)convertView.findViewById(R.id.assess_list_work_star_4);
			viewHolder.assess_list_work_star_5 = (ImageView)convertView.findViewById(R.id.assess_list_work_star_5);
			viewHolder.assess_list_service_star_1 = (ImageView)convertView.findViewById(R.id.assess_list_service_star_1);
			viewHolder.assess_list_service_star_2 = (ImageView)convertView.findViewById(R.id.assess_list_service_star_2);
			viewHolder.assess_list_service_star_3 = (ImageView)convertView.findViewById(R.id.assess_list_service_star_3);
			viewHolder.assess_list_service_star_4 = (ImageView)convertView.findViewById(R.id.assess_list_service_star_4);
			viewHolder.assess_list_service_star_5 = (ImageView)convertView.findViewById(R.id.assess_list_service_star_5);
			viewHolder.assess_list_content = (TextView)convertView.findViewById(R.id.assess_list_content);
			viewHolder.assess_list_time = (TextView)convertView.findViewById(R.id.assess_list_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image view's tag holds the source last requested for it, so a row rebound to the
		// same entry skips a new load, while a different source updates the tag and starts a load.
		// getSrc() must not return null, since equals is called on it.
		if (!(list.get(position).getSrc().equals(viewHolder.assess_list_image.getTag()))) {
			viewHolder.assess_list_image.setTag(list.get(position).getSrc());
			imageLoader.displayImage(list.get(position).getSrc(), viewHolder.assess_list_image,UILApplication.options);
		}
		// Putting the star views into arrays lets the grade loops address stars by index 0 to 4.
		ImageView work_list[] = new ImageView[]{viewHolder.assess_list_work_star_1,viewHolder.assess_list_work_star_2,
				viewHolder.assess_list_work_star_3,viewHolder.assess_list_work_star_4,viewHolder.assess_list_work_star_5
		};
		ImageView service_list[] = new ImageView[]{viewHolder.assess_list_service_star_1,viewHolder.assess_list_service_star_2,
				viewHolder.assess_list_service_star_3,viewHolder.assess_list_service_star_4,viewHolder.assess_list_service_star_5
		};
		viewHolder.assess_list_title.setText(list.get(position).getUsername());
		// A recycled row still shows the stars of its earlier entry, so all stars start empty.
		for (int i = 0; i < work_list.length; i++) {
			work_list[i].setBackgroundResource(R.drawable.assess_list_star_1);
			service_list[i].setBackgroundResource(R.drawable.assess_list_star_1);
		}
		// The attitude grade fills work stars from the left: a grade of 3 fills indexes 0, 1 and 2
		// and leaves 3 and 4 empty. Because the loop indexes a five-slot array, a grade above 5
		// throws ArrayIndexOutOfBoundsException.
		if (list.get(position).getAttitudeGrade() != 0) {
			for (int i = 0; i < list.get(position).getAttitudeGrade();i++) {
				// This only sets the filled drawable; stars beyond the grade stay empty from above.
				work_list[i].setBackgroundResource(R.drawable.assess_list_star_2);
			}
		}
		// The consistency grade fills the service stars the same way, with the same 0 to 5 range.
		if (list.get(position).getConsistentGrade() != 0) {
			for (int i = 0; i < list.get(position).getConsistentGrade();i++) {
				service_list[i].setBackgroundResource(R.drawable.assess_list_star_2);
			}
		}
		viewHolder.assess_list_content.setText(list.get(position).getContent());
		viewHolder.assess_list_time.setText(list.get(position).getDate());
		return convertView;
	}
	/**
	 * Caches a row's child views so rebinding a recycled row needs no findViewById calls.
	 */
	class ViewHolder{
		ImageView assess_list_image;
		TextView assess_list_title;
		ImageView assess_list_work_star_1;
		ImageView assess_list_work_star_2;
		ImageView assess_list_work_star_3;
		ImageView assess_list_work_star_4;
		ImageView assess_list_work_star_5;
		ImageView assess_list_service_star_1;
		ImageView assess_list_service_star_2;
		ImageView assess_list_service_star_3;
		ImageView assess_list_service_star_4;
		ImageView assess_list_service_star_5;
		TextView assess_list_content;
		TextView assess_list_time;
	}
}
