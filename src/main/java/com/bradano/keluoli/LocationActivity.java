/*
 * Lets the user choose a city from the server's area list, sorted by pinyin initial and navigable
 * with an alphabet side bar. After the list loads, the activity reads the device's last known
 * coarse location. If there is one, it reverse-geocodes it through the Baidu geocoder and adds the
 * detected city as an extra row marked with "#", also storing that city name in the application.
 * On every path that reaches it, init_list converts the cities into sorted Province rows and
 * installs the adapter. The loading dialog opened in load_data stays up across both requests and
 * is closed only at the end of whichever path runs. Tapping a row saves that city name and closes
 * the screen.
 */
package com.bradano.keluoli;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.adapter.LocationAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.City;
import com.bradano.entity.Province;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.sort.CharacterParser;
import com.bradano.sort.PinyinComparator;
import com.bradano.sort.SideBar;
import com.bradano.utils.NetWorkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class LocationActivity extends BaseActivity {
	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.top_text)
	TextView top_text;

	// main
	@ViewInject(id = R.id.location_listview, itemClick = "listItemClick")
	ListView location_listview;
	@ViewInject(id = R.id.location_dialog)
	TextView location_dialog;
	@ViewInject(id = R.id.location_sidrbar)
	SideBar location_sidrbar;
	CharacterParser characterParser;
	PinyinComparator pinyinComparator;

	LocationAdapter locationAdapter;

	UILApplication application;
	String TAG = "LOCATION";
	/**
	 * Holds "latitude,longitude" from getLocation, with "0,0" meaning no location was available.
	 */
	String GPS_Location = "0,0";
	String location_name;

	/**
	 * Cities from the server, plus the detected city when reverse geocoding succeeds.
	 */
	List<City> citys = new ArrayList<City>();
	/**
	 * The sorted rows actually shown; listItemClick indexes into this list, not citys.
	 */
	List<Province> provinces = new ArrayList<Province>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		init();
		if (NetWorkHelper.isNetwork(this)) {
			try {
				load_data("init");
			} catch (Exception e) {
				System.out.println("Exception-" + e.toString());
			}
		}
	}

	private void init() {
		top_text.setText("地区");
		application = (UILApplication) getApplicationContext();
		if (application.getCity_name() != "") {
			location_name = application.getCity_name();
		}
	}

	private void load_data(String type) {
		onDialogStart();
		StringRequest stringRequest = new StringRequest(
				"http://api.shop.example/Member/app/GetArea.aspx",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is deliberately left open here, because gbs_city or load_gps
						// closes it after the location step.
						init_data(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(LocationActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				});
		application.addToRequestQueue(stringRequest, TAG);
	}

	private void init_data(String response) {
		try {
			String city_lists = new JsonParser().parse(response).getAsJsonArray()
					.toString();
			// If parsing throws, citys keeps its previous contents, which on first load is the
			// empty list.
			citys = GsonHelper.getInstance().GetLocation(city_lists);
		} catch (Exception e) {
			showToast(LocationActivity.this, "加载失败");
		}
		// With no cities, the location step and list building are skipped and only the dialog is
		// closed.
		if (citys.size() > 0) {
			gbs_city();
		} else {
			onDialogEnd();
		}
	}

	/**
	 * Uses only a cached fix and never requests a new one. getBestProvider(criteria, true)
	 * considers only enabled providers and may return null, and getLastKnownLocation may also
	 * return null; either case yields "0,0". Otherwise the result looks like "31.2,121.5".
	 */
	public String getLocation() {
		LocationManager locationManager;
		String contextService = Context.LOCATION_SERVICE;
		// 获取系统LocationManager服务
		locationManager = (LocationManager) getSystemService(contextService);
		// 查找到服务信息
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 粗略精度
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
		String provider = locationManager.getBestProvider(criteria, true); // 获取最佳定位提供者

		String gps = "0,0";
		if (null != provider) {
			Location location = locationManager.getLastKnownLocation(provider); // 获取最后已知位置
			if (null != location) {
				// 纬度
				double latitude = location.getLatitude();
				// 经度
				double longitude = location.getLongitude();
				gps = String.valueOf(latitude) + "," + String.valueOf(longitude);
			}
		}
		return gps;
	}

	private void gbs_city() {
		GPS_Location = getLocation();
		// Without a fix, the list is built from the server cities alone, and the user is told to
		// choose a city by hand.
		if (!GPS_Location.equals("0,0")) {
			load_gps();
		} else {
			showToast(LocationActivity.this, "获取城市失败，请手动选择城市");
			init_list();
			onDialogEnd();
		}
	}

	private void load_gps() {
		System.out.println("http://api.map.baidu.com/geocoder?output=json&location="
				+ GPS_Location);
		StringRequest stringRequest = new StringRequest(
				"http://api.map.baidu.com/geocoder?output=json&key=YOUR_BAIDU_MAP_KEY&location="
						+ GPS_Location, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						return_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(LocationActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						// A geocoder failure still builds the list from the server cities, so the
						// screen is never left empty.
						init_list();
						onDialogEnd();
					}
				});
		// A separate tag, so onStop cancels this request along with the area request.
		application.addToRequestQueue(stringRequest, TAG + "GPS");
	}

	/**
	 * Expects a JSON object whose "status" is "OK" and whose result.addressComponent.city holds
	 * the name. An empty response skips everything, with no toast, and goes straight to building
	 * the list.
	 */
	private void return_data(String response) {
		try {
			if (!response.equals("")) {
				String status = new JsonParser().parse(response).getAsJsonObject()
						.get("status").getAsString();
				if (status.equals("OK")) {
					String city_name = new JsonParser().parse(response)
							.getAsJsonObject().get("result").getAsJsonObject()
							.get("addressComponent").getAsJsonObject().get("city")
							.getAsString();
					showToast(LocationActivity.this, "当前城市为:" + city_name);

					City city = new City();
					city.setId("0");
					// The "#" prefix marks the detected city's row; listItemClick strips it before
					// saving the name.
					city.setName("#" + city_name);
					citys.add(city);
					application.setCity_name(city_name);
				} else {
					showToast(LocationActivity.this, "获取城市失败，请手动选择城市");
				}
			}
		} catch (Exception e) {
			showToast(LocationActivity.this, "获取城市失败，请手动选择城市");
		}
		init_list();
	}

	private void init_list() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		location_sidrbar.setTextView(location_dialog);
		location_sidrbar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = locationAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							location_listview.setSelection(position);
						}

					}
				});
		// Rows are built before sorting because PinyinComparator orders Province rows, not City
		// objects.
		provinces = filledData(citys);
		Collections.sort(provinces, pinyinComparator);
		locationAdapter = new LocationAdapter(LocationActivity.this, provinces);
		location_listview.setAdapter(locationAdapter);
	}

	/**
	 * Copies each city's name and id into a Province row. The sort key is the first letter of the
	 * name's pinyin, upper-cased, when it is A to Z, and "#" otherwise. For example, pinyin
	 * "shanghai" gives "S".
	 */
	private List<Province> filledData(List<City> data) {
		List<Province> mSortList = new ArrayList<Province>();
		for (int i = 0; i < data.size(); i++) {
			Province sortModel = new Province();
			sortModel.setName(data.get(i).getName());
			sortModel.setId(data.get(i).getId());
			String pinyin = characterParser.getSelling(data.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSort(sortString.toUpperCase());
			} else {
				sortModel.setSort("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	protected void onStop() {
		application.cancelPendingRequests(TAG);
		// Both tags are cancelled so that neither the area request nor the geocoder request
		// delivers to a stopped screen.
		application.cancelPendingRequests(TAG + "GPS");
		super.onStop();
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		// Removing "#" means the detected city is saved under its plain name, the same form
		// return_data already stored.
		application.setCity_name(provinces.get(position).getName().replace("#", ""));
		showToast(LocationActivity.this, provinces.get(position).getName()
				.replace("#", ""));
		finish();
	}

}
