/*
 * Lets the user create, edit or delete one delivery address through a form backed by HTTP calls,
 * all queued on the application's Volley queue under the tag ADDADDRESS. When started with a
 * non-empty id extra, it fetches that address, fills the form and switches the buttons to modify
 * and delete. Province and city are picked from dialogs fed by two area requests: choosing a
 * province stores provinces_id and clears AreaID, and the city list can only be fetched once
 * provinces_id is set. Saving validates the fields and then posts them. Save and delete both route
 * the reply through init_data, which closes the screen with RESULT_OK on status 1.
 */
package com.bradano.keluoli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.application.UILApplication;
import com.bradano.entity.City;
import com.bradano.entity.Province;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;
import com.bradano.widget.AddressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {

	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(id = R.id.add_address_name)
	EditText add_address_name;
	@ViewInject(id = R.id.add_address_address)
	EditText add_address_address;
	@ViewInject(id = R.id.add_address_mobile)
	EditText add_address_mobile;
	@ViewInject(click = "clickEvent", id = R.id.add_address_button)
	TextView add_address_button;
	@ViewInject(click = "clickEvent", id = R.id.top_button)
	TextView top_button;
	@ViewInject(click = "clickEvent", id = R.id.top_back)
	ImageView top_back;

	@ViewInject(click = "clickEvent", id = R.id.add_address_province)
	TextView add_address_province;
	@ViewInject(click = "clickEvent", id = R.id.add_address_city)
	TextView add_address_city;
	@ViewInject(click = "clickEvent", id = R.id.add_address_iscommon)
	ImageView add_address_iscommon;

	UILApplication application;
	ImageLoader imageLoader = ImageLoader.getInstance();
	String TAG = "ADDADDRESS";

	/**
	 * Form values are copied from the views by add_address_click just before upload_data sends
	 * them; province and city are only checked for emptiness, and the server receives AreaID in
	 * their place.
	 */
	String name = "";
	String province = "";
	String city = "";
	String address = "";
	/**
	 * Area id of the chosen city, sent as AreaID. It is loaded from the server in edit mode, set
	 * by the city dialog, and reset to empty whenever a province is picked.
	 */
	String AreaID = "";
	String mobile = "";
	/**
	 * Default flag kept as the string 0 or 1; address_iscommon_click flips it and change_data
	 * copies it from the server.
	 */
	String IsDefault = "0";
	/**
	 * Empty means a new address. A non-empty id puts the screen in edit mode and is added to the
	 * save and delete requests.
	 */
	String id = "";

	/**
	 * Fields of the last save or delete reply, read by init_data.
	 */
	String status;
	String info;
	AddressDialog addressDialog;

	/**
	 * The province list is fetched once and reused, because clickEvent only calls get_province
	 * while provinces is empty. provinces_name holds the names in the same order, so a dialog
	 * position indexes both lists.
	 */
	List<Province> provinces = new ArrayList<Province>();
	List<String> provinces_name = new ArrayList<String>();
	/**
	 * Id of the province picked in the dialog. It stays empty until then, which blocks the city
	 * request.
	 */
	String provinces_id = "";
	/**
	 * Cities of the current province, replaced on every city request; cities_name mirrors their
	 * order for the dialog.
	 */
	List<City> cities = new ArrayList<City>();
	List<String> cities_name = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_address);

		init();
	}

	private void init() {
		top_text.setTextSize(16.0f);
		top_text.setText("添加地址");
		application = (UILApplication) getApplicationContext();

		Intent intent = getIntent();
		// A non-empty id relabels the buttons for edit mode; the stored address is then requested
		// from the server.
		if (intent.hasExtra("id")) {
			if (!intent.getStringExtra("id").equals("")) {
				id = intent.getStringExtra("id");
				top_button.setVisibility(View.VISIBLE);
				top_button.setText("删除");
				add_address_button.setText("修改");
			}
			load_address();
		}

	}

	/**
	 * Requests the stored address for id together with the member token. On success the form is
	 * filled through change_data, and either outcome dismisses the progress dialog started here.
	 */
	private void load_address() {
		onDialogStart();

		StringRequest stringRequest = new StringRequest(
				"http://shop.example/Member/app/GetAddressView.aspx?id=" + id + "&token="
						+ application.getMember_token(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						change_data(response);

						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(AddAddressActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				});

		application.addToRequestQueue(stringRequest, TAG);

	}

	/**
	 * Reads one JSON object and copies its fields into the form, AreaID and IsDefault; the
	 * province text comes from the key provice. A missing key throws JSONException, which is only
	 * printed, so fields set before it stay filled. provinces_id is not set here, so tapping the
	 * city field still asks for a province first.
	 */
	private void change_data(String data) {
		try {
			AreaID = new JSONObject(data).getString("areaid");
			add_address_name.setText(new JSONObject(data).getString("name"));
			add_address_province.setText(new JSONObject(data).getString(
					"provice"));
			add_address_city.setText(new JSONObject(data).getString("city"));
			add_address_address.setText(new JSONObject(data)
					.getString("address"));
			add_address_mobile
					.setText(new JSONObject(data).getString("mobile"));
			IsDefault = new JSONObject(data).getString("isDefault");

			// Only 1 changes the toggle image; for any other value the layout's initial image is
			// kept.
			if (IsDefault.equals("1")) {
				add_address_iscommon
						.setBackgroundResource(R.drawable.setting_button_2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the form as a new address, or as an update when id is non-empty, since id is then
	 * added to the parameters.
	 */
	private void upload_data() {

		onDialogStart();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/AddUseraddress.aspx", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(AddAddressActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			// Volley calls getParams when it builds the body, so the fields are read at send time,
			// after add_address_click has filled them.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("token", application.getMember_token());
				params.put("name", name);
				params.put("AreaID", AreaID);
				params.put("address", address);
				params.put("IsDefault", IsDefault);
				params.put("mobile", mobile);
				if (!id.equals("")) {
					params.put("id", id);
				}
				return params;

			}

		};
		application.addToRequestQueue(stringRequest, TAG);

	}

	/**
	 * Handles the status and info reply shared by save and delete. Status 0 only shows info and
	 * keeps the screen open. Status 1 shows it and finishes with RESULT_OK, so AddressActivity
	 * reloads its list. Any other status does nothing.
	 */
	private void init_data(String data) {

		try {
			status = new JSONObject(data).getString("status");
			info = new JSONObject(data).getString("info");

			if (status.equals("0")) {
				showToast(this, info);
			} else if (status.equals("1")) {
				showToast(this, info);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_button:
			delete_address();
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.add_address_button:
			add_address_click();
			break;
		case R.id.add_address_iscommon:
			address_iscommon_click();
			break;
		// The first tap fetches the provinces and shows the dialog once they arrive; later taps
		// reuse the cached list.
		case R.id.add_address_province:
			if (provinces.size() == 0) {
				get_province();
			} else {
				show_province_dialog();
			}
			break;
		// Cities are fetched again on every tap because they depend on the current provinces_id.
		case R.id.add_address_city:
			if (provinces_id.length() > 0) {
				get_city();
			} else {
				showToast(this, "请选择省份");
			}

			break;
		}
	}

	/**
	 * Flips IsDefault between 0 and 1 and swaps the toggle image to match; any other value is left
	 * unchanged.
	 */
	private void address_iscommon_click() {
		if (IsDefault.equals("0")) {
			add_address_iscommon.setBackgroundResource(R.drawable.setting_button_2);
			IsDefault = "1";
		} else if (IsDefault.equals("1")) {
			IsDefault = "0";
			add_address_iscommon.setBackgroundResource(R.drawable.setting_button_1);
		}
	}

	/**
	 * Fetches the province list using the fixed cid parameter and hands the reply to
	 * init_province.
	 */
	private void get_province() {
		onDialogStart();

		StringRequest stringRequest = new StringRequest("http://shop.example/Member/app/GetArea.aspx"
				+ "?cid=1", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				init_province(response);
				onDialogEnd();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(AddAddressActivity.this, "加载失败");
				System.out.println("VolleyError-" + error);
				onDialogEnd();
			}
		});

		application.addToRequestQueue(stringRequest, TAG);

	}

	/**
	 * Parses the JSON array into provinces, then copies their names into provinces_name by index
	 * before opening the dialog. If parsing fails, a toast is shown and provinces keeps its
	 * previous contents, so an empty list opens no dialog.
	 */
	private void init_province(String data) {
		try {
			provinces = GsonHelper.getInstance().GetProvince(
					new JsonParser().parse(data).getAsJsonArray().toString());
		} catch (Exception e) {
			showToast(this, "加载失败");
		}
		if (provinces.size() > 0) {
			for (int n = 0; n < provinces.size(); n++) {
				provinces_name.add(n, provinces.get(n).getName());
			}
			show_province_dialog();
		}
	}

	private void show_province_dialog() {
		addressDialog = new AddressDialog(AddAddressActivity.this,
				new AddressDialog.AddressListener() {

					@Override
					public void onItemClick(int position, long viewID) {

						// Picking a province stores its id and name and clears AreaID and the city
						// text. The city must then be chosen again, and until it is, save stops at
						// the empty-city check.
						provinces_id = provinces.get(position).getId();
						add_address_province.setText(provinces.get(position)
								.getName());
						AreaID = "";
						add_address_city.setText("");

					}
				}, "请选择省份", provinces_name);
		addressDialog.show();
	}

	/**
	 * Requests the areas under provinces_id through the pid parameter; the reply goes to
	 * init_city.
	 */
	private void get_city() {
		onDialogStart();

		StringRequest stringRequest = new StringRequest("http://shop.example/Member/app/GetArea.aspx"
				+ "?pid=" + provinces_id, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				init_city(response);
				onDialogEnd();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(AddAddressActivity.this, "加载失败");
				System.out.println("VolleyError-" + error);
				onDialogEnd();
			}
		});

		application.addToRequestQueue(stringRequest, TAG);

	}

	/**
	 * Replaces cities with the parsed list. On a parse error, cities stays the list just emptied,
	 * so show_city_dialog opens nothing.
	 */
	private void init_city(String data) {
		if (cities.size() > 0) {
			cities.clear();
		}
		try {
			cities = GsonHelper.getInstance().GetCity(
					new JsonParser().parse(data).getAsJsonArray().toString());
		} catch (Exception e) {
			showToast(this, "加载失败");
		}
		show_city_dialog();
	}

	/**
	 * Rebuilds cities_name from cities so dialog positions match. Selecting a city sets AreaID,
	 * the value actually sent on save.
	 */
	private void show_city_dialog() {
		if (cities.size() > 0) {
			if (cities_name.size() > 0) {
				cities_name.clear();
			}
			for (int n = 0; n < cities.size(); n++) {
				cities_name.add(n, cities.get(n).getName());
			}
			addressDialog = new AddressDialog(AddAddressActivity.this,
					new AddressDialog.AddressListener() {

						@Override
						public void onItemClick(int position, long viewID) {

							AreaID = cities.get(position).getId();
							add_address_city.setText(cities.get(position)
									.getName());

						}
					}, "请选择城市", cities_name);
			addressDialog.show();
		}
	}

	/**
	 * Posts the token and id to delete the loaded address. It is reached through the delete button
	 * that init reveals when an id is given.
	 */
	private void delete_address() {
		onDialogStart();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/delAddress.aspx", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(AddAddressActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("token", application.getMember_token());
				params.put("id", id);
				return params;
			}
		};

		application.addToRequestQueue(stringRequest, TAG);

	}

	/**
	 * Trims the five inputs into fields and checks them in order. The do/while(false) lets each
	 * failed check show its own toast and break out at the first empty field.
	 */
	private void add_address_click() {
		name = add_address_name.getText().toString().trim();
		province = add_address_province.getText().toString().trim();
		city = add_address_city.getText().toString().trim();
		address = add_address_address.getText().toString().trim();
		mobile = add_address_mobile.getText().toString().trim();

		boolean f = true;
		do {
			if (name.length() == 0) {
				showToast(this, "请输入收货人姓名");
				f = false;
				break;
			}

			if (province.length() == 0) {
				showToast(this, "请选择省份");
				f = false;
				break;
			}

			if (city.length() == 0) {
				showToast(this, "请选择城市");
				f = false;
				break;
			}

			if (address.length() == 0) {
				showToast(this, "请输入详细地址");
				f = false;
				break;
			}

			if (mobile.length() == 0) {
				showToast(this, "请输入电话号码");
				f = false;
				break;
			}

		} while (false);

		// The upload starts only when every check passed and NetWorkHelper.isNetwork reports a
		// connection; otherwise nothing is sent.
		if (f == true) {
			if (NetWorkHelper.isNetwork(AddAddressActivity.this)) {
				try {
					upload_data();
				} catch (Exception e) {
					System.out.println("Exception-" + e.toString());
				}
			}
		}

	}

	/**
	 * Cancels queued requests tagged ADDADDRESS so their callbacks are not delivered after the
	 * screen stops.
	 */
	@Override
	protected void onStop() {
		application.cancelPendingRequests(TAG);
		super.onStop();
	}

}
