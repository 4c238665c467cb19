/*
 * Lists the member's orders and handles their actions. onCreateView injects the views and, when
 * the network is up, load_data posts the member token. init_data turns the reply into orders and
 * shows either the list or the empty view. Row buttons go through order_click: cancel and pay call
 * post_order, and review opens PublishCommentActivity with request code 1. A successful post or a
 * RESULT_OK return reloads the list. All requests share TAG, so onStop can cancel them together.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradano.adapter.OrderAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.Order;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.keluoli.OrderDetailActivity;
import com.bradano.keluoli.PublishCommentActivity;
import com.bradano.keluoli.R;
import com.bradano.utils.NetWorkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * The member's orders: cancel, pay or review an order, a row opens its detail.
 */
public class OrderFragment extends BaseFragment {

	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(id = R.id.order_listview, itemClick = "listItemClick")
	ListView order_listview;
	@ViewInject(id = R.id.nodata_view)
	LinearLayout nodata_view;

	UILApplication application;
	String TAG = "ORDER";
	/**
	 * Shared by the row button listener and listItemClick, which index it by position; each load
	 * replaces it along with a new adapter.
	 */
	List<Order> orders = new ArrayList<Order>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.order, container, false);
		FinalActivity.initInjectedView(this, rootView);
		application = (UILApplication) getActivity().getApplicationContext();
		top_text.setText("我的订单");
		// With no network, nothing is loaded and the list keeps its layout state.
		if (NetWorkHelper.isNetwork(getActivity())) {
			load_data();
		} else {
			showToast(getActivity(), getString(R.string.no_internet));
		}
		return rootView;
	}

	private void load_data() {
		// The progress dialog opened here is closed by the success or the error callback.
		onDialogStart();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/GetOrder.aspx", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(getActivity(), "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The token is read when Volley builds the body, not when the request is created.
				params.put("token", application.getMember_token());
				return params;
			}
		};
		application.addToRequestQueue(stringRequest, TAG);
	}

	private void init_data(String data) {
		try {
			// Any parse failure leaves an empty list, so the empty view is shown instead of the
			// list.
			orders = GsonHelper.getInstance().getOrders(data);
		} catch (Exception e) {
			System.out.println("Exception-" + e.toString());
			orders = new ArrayList<Order>();
		}
		if (orders.size() > 0) {
			order_listview.setVisibility(View.VISIBLE);
			nodata_view.setVisibility(View.GONE);
			// The listener reads the field orders at click time; it was replaced together with
			// this adapter, so positions match.
			order_listview.setAdapter(new OrderAdapter(getActivity(), orders, new OrderAdapter.OrderListener() {
				@Override
				public void onClick(int position, String type) {
					order_click(orders.get(position), type);
				}
			}));
		} else {
			order_listview.setVisibility(View.GONE);
			nodata_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * type is matched against the exact button labels; any other text does nothing.
	 */
	private void order_click(Order order, String type) {
		if (type.equals("取消订单")) {
			post_order("CancelOrder.aspx", order.getNumber());
		} else if (type.equals("去支付")) {
			post_order("PayOrder.aspx", order.getNumber());
		} else if (type.equals("去评价")) {
			Intent intent = new Intent(getActivity(), PublishCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", order);
			intent.putExtras(bundle);
			// Request code 1 is the one onActivityResult checks before reloading.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Cancels or pays an order; the list is reloaded when the server agrees.
	 */
	private void post_order(String name, final String numberid) {
		onDialogStart();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/" + name, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is closed first, so it also closes when the reply cannot be
						// parsed.
						onDialogEnd();
						// status starts as "" so that a reply without a readable status never
						// triggers a reload.
						String status = "";
						try {
							status = new JSONObject(response).getString("status");
							// The reply is parsed a second time here, and info is shown only when
							// both keys are present.
							showToast(getActivity(), new JSONObject(response).getString("info"));
						} catch (Exception e) {
							System.out.println("Exception-" + e.toString());
						}
						// Example: a reply with status "1" reloads the orders; "0" only shows the
						// info text.
						if (status.equals("1")) {
							load_data();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(getActivity(), "提交失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", application.getMember_token());
				params.put("numberid", numberid);
				return params;
			}
		};
		application.addToRequestQueue(stringRequest, TAG);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			getActivity().finish();
			break;
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position, long rowId) {
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		// The detail screen gets the coupon number, while post_order sends getNumber.
		intent.putExtra("couponnumber", orders.get(position).getCouponNumber());
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the review screen reloads; a cancelled return leaves the
		// list as it is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			load_data();
		}
	}

	@Override
	public void onStop() {
		// Requests queued under TAG are cancelled, and the dialog is closed here because a
		// cancelled request may never reach the callbacks that close it.
		application.cancelPendingRequests(TAG);
		onDialogEnd();
		super.onStop();
	}
}
