/*
 * Shows the member's saved addresses in a list, loaded by a POST that carries the member token,
 * and replaced by a no-data view when the list is empty. A non-empty target extra turns the screen
 * into a picker: tapping a row returns that address and id to the caller with RESULT_OK.
 * Otherwise, tapping a row opens AddAddressActivity to edit it. The add button opens the same
 * screen without an id, and any RESULT_OK coming back triggers a fresh load.
 */
package com.bradano.keluoli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.adapter.AddressAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.Address;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddressActivity extends BaseActivity {

	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(click = "clickEvent", id = R.id.top_button)
	TextView top_button;
	@ViewInject(click = "clickEvent", id = R.id.top_back)
	ImageView top_back;
	@ViewInject(id = R.id.address_listview, itemClick = "listItemClick")
	ListView address_listview;
	@ViewInject(id = R.id.nodata_view)
	LinearLayout nodata_view;
	/**
	 * Extras for the add button, holding only target; it carries no id, so AddAddressActivity
	 * opens for a new address.
	 */
	Bundle bundle;

	UILApplication application;
	ImageLoader imageLoader = ImageLoader.getInstance();
	String TAG = "ADDRESS";
	List<Address> addresses = new ArrayList<Address>();
	AddressAdapter addressAdapter;
	/**
	 * True when started with a non-empty target extra; rows then return their address instead of
	 * opening the editor.
	 */
	Boolean isBack = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address);

		init();

		// The list loads only when NetWorkHelper reports a connection; otherwise the screen stays
		// without data.
		if (NetWorkHelper.isNetwork(AddressActivity.this)) {
			try {
				load_data("init");
			} catch (Exception e) {
				System.out.println("Exception-" + e.toString());
			}
		}
	}

	private void init() {
		top_text.setTextSize(16.0f);
		top_text.setText("常用地址");
		application = (UILApplication) getApplicationContext();
		
		Intent intent = getIntent();
		if(intent.hasExtra("target")){
			if(!intent.getStringExtra("target").equals("")){
				isBack = true;
			}
		}

		top_button.setText("添加");
		top_button.setVisibility(View.VISIBLE);
		bundle = new Bundle();
		bundle.putString("target", "address");
	}

	private void load_data(String status) {
		onDialogStart();

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/GetUserAddress.aspx", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(AddressActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", application.getMember_token());
				return params;
			}

		};
		application.addToRequestQueue(stringRequest, TAG);

	}

	/**
	 * Parses the JSON array into addresses and switches between the list and the no-data view. On
	 * a parse error, addresses keeps its previous value, which is empty after onActivityResult
	 * cleared it, so the no-data view appears.
	 */
	private void init_data(String data) {
		try {
			addresses = GsonHelper.getInstance().getAddresses(
					new JsonParser().parse(data).getAsJsonArray().toString());
		} catch (Exception e) {
			showToast(this, "加载失败");
		}

		if (addresses.size() > 0) {
			address_listview.setVisibility(View.VISIBLE);
			nodata_view.setVisibility(View.GONE);

			init_list();
		} else {
			address_listview.setVisibility(View.GONE);
			nodata_view.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A new adapter is built on every load and bound to the current addresses list.
	 */
	private void init_list() {
		addressAdapter = new AddressAdapter(this, addresses);
		address_listview.setAdapter(addressAdapter);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_button:
			openActivityForResult(AddAddressActivity.class, 1, bundle);
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	/**
	 * Cancels pending requests tagged ADDRESS when the screen stops.
	 */
	@Override
	protected void onStop() {
		application.cancelPendingRequests(TAG);
		super.onStop();
	}
	

	/**
	 * position indexes addresses directly, because the adapter was built from that same list.
	 */
	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long rowId) {

		if(isBack){
			
			Intent intent = new Intent();
			intent.putExtra("address", addresses.get(position).getAddress());
			intent.putExtra("id", addresses.get(position).getId());
			setResult(RESULT_OK, intent);
			finish();
			
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("id",addresses.get(position).getId());	
			bundle.putString("target", "address");
			openActivityForResult(AddAddressActivity.class, 1, bundle);
		}

	}
	
	/**
	 * Reloads on RESULT_OK whatever the requestCode, which covers saves and deletes made in
	 * AddAddressActivity; other result codes leave the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (resultCode) {
		case RESULT_OK:
			if (addresses.size() > 0) {
				addresses.clear();
			}
			load_data("init");
			break;

		}
	}

}
