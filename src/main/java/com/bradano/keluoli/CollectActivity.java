/*
 * Shows the member's favourites in one grid, either as stores (type "01") or as products (type
 * "02"), switched by two header boxes. load_data posts the member token to the favourites endpoint
 * with the type in the query string. init_data parses the returned JSON array into the list that
 * matches the type at that moment and installs the matching adapter, or shows the empty view
 * instead. Switching boxes restyles the header, changes the type, cancels in-flight requests and
 * reloads. An item click opens the store or product screen for that row, passing its title and id.
 */
package com.bradano.keluoli;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.adapter.CollectWorksAdapter;
import com.bradano.adapter.StoreAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.CollectWorks;
import com.bradano.entity.Store;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class CollectActivity extends BaseActivity {
	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.top_text)
	TextView top_text;

	// top
	@ViewInject(id = R.id.collect_shop_box, click = "clickEvent")
	FrameLayout collect_shop_box;
	@ViewInject(id = R.id.collect_shop_title)
	TextView collect_shop_title;
	@ViewInject(id = R.id.collect_works_box, click = "clickEvent")
	FrameLayout collect_works_box;
	@ViewInject(id = R.id.collect_works_title)
	TextView collect_works_title;

	// main
	@ViewInject(id = R.id.collect_gridview, itemClick = "listItemClick")
	GridView collect_gridview;
	@ViewInject(id = R.id.nodata_view)
	LinearLayout nodata_view;

	// list
	StoreAdapter storeAdapter;
	/**
	 * Only one of the two adapters is installed on the grid at a time, chosen by type.
	 */
	CollectWorksAdapter collectWorksAdapter;

	UILApplication application;

	/**
	 * Tag shared by every request from this screen; both collect_type_click and onStop cancel by
	 * it.
	 */
	String TAG = "COLLECT";
	/**
	 * "01" selects stores and "02" selects products. The same value goes into the query string,
	 * chooses the parser in init_data, and chooses the target screen in listItemClick.
	 */
	String type = "01";
	/**
	 * Selected header box: 1 for stores and 2 for products. It starts at 1 to agree with type
	 * "01".
	 */
	int code_index = 1;
	int type_index = 1;

	List<CollectWorks> collectWorks = new ArrayList<CollectWorks>();
	List<Store> stores = new ArrayList<Store>();

	// start
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		init();
		if (NetWorkHelper.isNetwork(this)) {
			try {
				load_data();
			} catch (Exception e) {
				System.out.println("Exception-" + e.toString());
			}
		}
	}

	int page = 1;
	int count = 0;

	private void init() {
		top_text.setTextSize(16);
		top_text.setText("我的收藏");
		application = (UILApplication) getApplicationContext();
	}

	private void load_data() {
		onDialogStart();
		// POST is used so that the params returned by getParams are sent as the form body, while
		// type travels in the URL.
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				"http://api.shop.example/Member/app/GetMyFav.aspx?type=" + type,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(CollectActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The member token is read from the application on every send, so it reflects
				// whatever token the application holds when the request goes out.
				Map<String, String> params = new HashMap<String, String>();
				params.put("token",
						application.getMember_token());
				return params;
			}
		};
		// Queued under TAG so it can be cancelled on a type switch or when the screen stops.
		application.addToRequestQueue(stringRequest, TAG);
	}

	private void init_data(String response) {
		// Both lists are emptied first. If parsing throws, the catch leaves the list empty, so the
		// size check below shows the empty view instead of stale rows.
		if (stores.size() > 0) {
			stores.clear();
		}
		if (collectWorks.size() > 0) {
			collectWorks.clear();
		}
		// The type is read when the response arrives, not when the request was sent. The cancel in
		// collect_type_click keeps these two values in step.
		if (type.equals("01")) {
			try {
				String stores_list = new JsonParser().parse(response)
						.getAsJsonArray().toString();
				stores = GsonHelper.getInstance().GetStore(stores_list);
			} catch (Exception e) {
				showToast(this, "加载失败");
			}
			if (stores.size() > 0) {
				collect_gridview.setVisibility(View.VISIBLE);
				nodata_view.setVisibility(View.GONE);
				init_store_list();
			} else {
				collect_gridview.setVisibility(View.GONE);
				nodata_view.setVisibility(View.VISIBLE);
			}
		} else {
			try {
				String works_list = new JsonParser().parse(response)
						.getAsJsonArray().toString();
				collectWorks = GsonHelper.getInstance().GetCollectLists(works_list);
			} catch (Exception e) {
				showToast(this, "加载失败");
			}
			if (collectWorks.size() > 0) {
				collect_gridview.setVisibility(View.VISIBLE);
				nodata_view.setVisibility(View.GONE);
				init_product_list();
			} else {
				collect_gridview.setVisibility(View.GONE);
				nodata_view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds a fresh StoreAdapter over the current stores list and installs it, replacing whatever
	 * adapter the grid had.
	 */
	private void init_store_list() {
		if (storeAdapter != null) {
			storeAdapter = null;
		}
		storeAdapter = new StoreAdapter(CollectActivity.this, stores);
		collect_gridview.setAdapter(storeAdapter);
	}

	/**
	 * Same as init_store_list, but for products, using CollectWorksAdapter over collectWorks.
	 */
	private void init_product_list() {
		if (collectWorksAdapter != null) {
			collectWorksAdapter = null;
		}
		collectWorksAdapter = new CollectWorksAdapter(CollectActivity.this,
				collectWorks);
		collect_gridview.setAdapter(collectWorksAdapter);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.collect_shop_box:
			collect_type_click(1);
			break;
		case R.id.collect_works_box:
			collect_type_click(2);
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	/**
	 * Code 1 selects stores, and any other code selects products. Clicking the already selected
	 * box does nothing.
	 */
	private void collect_type_click(int code) {
		if (code_index != code) {
			if (code == 1) {
				collect_shop_box
						.setBackgroundResource(R.drawable.collect_select_box_check);
				collect_shop_title.setTextColor(Color
						.parseColor(getString(R.color.white)));
				collect_works_box
						.setBackgroundResource(R.drawable.collect_select_box_uncheck);
				collect_works_title.setTextColor(Color
						.parseColor(getString(R.color.color_666)));
				type = "01";
			} else {
				collect_shop_box
						.setBackgroundResource(R.drawable.collect_select_box_uncheck);
				collect_shop_title.setTextColor(Color
						.parseColor(getString(R.color.color_666)));

				collect_works_box
						.setBackgroundResource(R.drawable.collect_select_box_check);
				collect_works_title.setTextColor(Color
						.parseColor(getString(R.color.white)));
				type = "02";
			}
			// Cancelling before reloading stops a response from the previous type, still in
			// flight, from being parsed with the new type and the wrong parser.
			application.cancelPendingRequests(TAG);
			load_data();
			code_index = code;
		}
	}

	@Override
	protected void onStop() {
		application.cancelPendingRequests(TAG);
		super.onStop();
	}

	/**
	 * The position indexes the list for the current type. Both branches pass the same "title" and
	 * "id" keys and differ only in the screen they open.
	 */
	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		if (type.equals("01")) {

			Bundle bundle = new Bundle();
			bundle.putString("title", stores.get(position).getName());
			bundle.putString("id", stores.get(position).getId());
			openActivity(ProductActivity.class, bundle);
		} else if (type.equals("02")) {

			Bundle bundle = new Bundle();
			bundle.putString("title", collectWorks.get(position).getName());
			bundle.putString("id", collectWorks.get(position).getId());
			openActivity(ProductDetailActivity.class, bundle);
		}
	}

}
