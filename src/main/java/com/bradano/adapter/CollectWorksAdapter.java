package com.bradano.adapter;

import android.content.Context;

import com.bradano.entity.CollectWorks;

import java.util.List;

/**
 * Binds favourite works like a shop's products (R.layout.product_list_item).
 */
public class CollectWorksAdapter extends ProductAdapter {
	/**
	 * CollectWorks extends ProductList, so the list fits ProductAdapter's wildcard list unchanged.
	 */
	public CollectWorksAdapter(Context context, List<CollectWorks> list) {
		super(context, list);
	}
}
