/*
 * Supplies ViewPager pages for banners. instantiateItem inflates a page for the position, starts
 * the image load, sets the title, adds the page to the container and returns the view itself as
 * the page key. isViewFromObject compares that key by identity, and destroyItem removes the same
 * view.
 */
package com.bradano.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.entity.Banner;
import com.bradano.keluoli.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Home banner pages (R.layout.home_banner_item): the banner image with its title over it,
 * one page per banner.
 */
public class BannerAdapter extends PagerAdapter {
	private Context context;
	List<Banner> list;
	/**
	 * Shared loader singleton; it must be configured before the first page is built.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public BannerAdapter(Context context, List<Banner> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated against the container without attaching, so layout params come from the
		// container and addView below does the attaching.
		View view = LayoutInflater.from(context).inflate(R.layout.home_banner_item, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.home_banner_item_image);
		TextView title = (TextView) view.findViewById(R.id.home_banner_item_title);
		imageLoader.displayImage(list.get(position).getSrc(), image, UILApplication.options);
		title.setText(list.get(position).getTitle());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
