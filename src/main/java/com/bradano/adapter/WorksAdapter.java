package com.bradano.adapter;

import android.content.Context;

import com.bradano.entity.ProductList;
import com.bradano.entity.Works;

import java.util.List;

/**
 * Binds the home's works like a shop's products (R.layout.product_list_item), titled with their short name.
 */
public class WorksAdapter extends ProductAdapter {
	public WorksAdapter(Context context, List<Works> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(ProductList item) {
		// The cast holds because the constructor only accepts List<Works>. Rows show shortname
		// instead of name.
		return ((Works) item).getShortname();
	}
}
