/*
 * Builds the first-start guide pages for a ViewPager. The length of texts decides the page count.
 * Each page gets the colour and text at its index plus an "n / total" counter, and only the last
 * page wires its button to set the first-start flag, open MainActivity and finish the current
 * activity.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.keluoli.MainActivity;
import com.bradano.keluoli.R;

/**
 * First-start guide pages (R.layout.start_item); the button on the last page ends the guide.
 */
public class StartAdapter extends PagerAdapter {
	private Context context;
	private String[] texts = {"美丽，从这里开始", "附近好店，一键预约", "上门服务，省心省时"};
	/**
	 * One colour per entry of texts; both arrays must stay the same length, or instantiateItem
	 * indexes past the end.
	 */
	private int[] colors = {0xFFFFE4EC, 0xFFE3F2FD, 0xFFFFF3E0};
	public StartAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.start_item, container, false);
		view.setBackgroundColor(colors[position]);
		((TextView) view.findViewById(R.id.start_item_page)).setText((position + 1) + " / " + texts.length);
		((TextView) view.findViewById(R.id.start_item_text)).setText(texts[position]);
		Button button = (Button) view.findViewById(R.id.start_item_button);
		// Example: with three texts, position 2 is the last page, and only there is the button
		// made visible and given a listener.
		if (position == texts.length - 1) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				// The context must be an Activity for the finish cast. The flag is set before
				// MainActivity starts and the guide closes.
				@Override
				public void onClick(View v) {
					((UILApplication) context.getApplicationContext()).setFirst_start_flag("1");
					context.startActivity(new Intent(context, MainActivity.class));
					((Activity) context).finish();
				}
			});
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
