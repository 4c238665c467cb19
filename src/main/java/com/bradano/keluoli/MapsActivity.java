/*
 * Shows nearby shops on a Baidu map. init starts a location client, and its listener handles only
 * the first fix: it records startLatLng, centres the map, unregisters itself and calls load_data
 * with the current radius. load_data queries the geosearch service, and init_data parses the reply
 * into mList and draws one marker per shop, using the shop's list index as the marker's zIndex. A
 * marker click reads that zIndex back to fill an info window and sets marker_index. The bottom-bar
 * buttons use marker_index to navigate to, call or open that shop. The range drop-down reports
 * choices through handler, which maps them to a radius in metres and reloads once a location is
 * known.
 */
package com.bradano.keluoli;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.google.gson.JsonParser;
import com.bradano.application.UILApplication;
import com.bradano.entity.Pois;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.widget.MapAreaWindow;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends BaseActivity {

	UILApplication application;

	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(click = "clickEvent", id = R.id.top_back)
	ImageView top_back;
	@ViewInject(click = "clickEvent", id = R.id.top_button)
	TextView top_button;

	@ViewInject(click = "clickEvent", id = R.id.maps_bottom_navigation)
	TextView maps_bottom_navigation;
	@ViewInject(click = "clickEvent", id = R.id.maps_bottom_phone)
	TextView maps_bottom_phone;
	@ViewInject(click = "clickEvent", id = R.id.maps_bottom_detail)
	TextView maps_bottom_detail;

	@ViewInject(id = R.id.maps_main)
	LinearLayout maps_main;

	@ViewInject(id = R.id.maps_bottom)
	LinearLayout maps_bottom;

	BitmapDescriptor mCurrentMarker;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	String TAG = "MAP";
	LocationClient mLocClient;
	/**
	 * Kept in a field so the same instance can be unregistered after the first fix.
	 */
	MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Indexes here match marker zIndex values and the order of list, so a marker's zIndex picks
	 * its shop.
	 */
	List<Pois> mList = new ArrayList<Pois>();
	List<LatLng> list = new ArrayList<LatLng>();
	List<String> distances = new ArrayList<String>();
	/**
	 * Radius in metres sent to the search. The default is the same value handler uses for option
	 * 0, "不限".
	 */
	String distanString = "1000000000";

	/**
	 * startLatLng stays null until the first fix; endll holds the position of the last clicked
	 * marker.
	 */
	LatLng startLatLng, endll;

	/**
	 * Tracks whether the bottom bar is showing, so a marker click only makes it visible when it is
	 * hidden.
	 */
	Boolean bottom_control = false;
	/**
	 * Index into mList of the last clicked marker, read by navigation, phone and productList.
	 */
	int marker_index = 0;
	Button ico_shop_detail, ico_shop_navi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_main);

		init();
	}

	private void init() {

		application = (UILApplication) getApplicationContext();

		mMapView = (MapView) findViewById(R.id.baidu_mapview);

		mBaiduMap = mMapView.getMap();

		// Starts at zoom level 13 until the first fix animates the map to the user's position.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.setMapStatus(msu);

		/********* 开启我的位置 **********/
		mBaiduMap.setMyLocationEnabled(true);// 设置可定位

		/********* 返回百度地图实例,并设置监听 **********/
		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms asks for a fix every second, but the listener removes itself
		// after the first one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		mLocClient.start();

		top_text.setText("店面");
		top_button.setVisibility(View.VISIBLE);
		top_button.setText("范围");

		// handler maps msg.what 0 to 3 onto radii in this same order: unlimited, 1000, 5000 and
		// 10000 metres.
		distances.add("不限");
		distances.add("1公里");
		distances.add("5公里");
		distances.add("10公里");

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		case R.id.top_button:
			MapAreaWindow menu = new MapAreaWindow(this, distances, handler);
			menu.showAsDropDown(top_button);
			break;
		case R.id.maps_bottom_navigation:
			navigation();
			break;
		case R.id.maps_bottom_phone:
			phone();
			break;
		case R.id.maps_bottom_detail:
			productList();
			break;
		default:
			break;
		}
	}

	private void navigation() {

		// getLocation()[1] is used as latitude and [0] as longitude; for example, ["116.4","39.9"]
		// gives LatLng(39.9, 116.4).
		startNavi(
				startLatLng,
				new LatLng(Double.parseDouble(mList.get(marker_index)
						.getLocation()[1]), Double.parseDouble(mList.get(
						marker_index).getLocation()[0])));

	}

	private void phone() {

		phoneCall(mList.get(marker_index).getPhone());

	}

	private void productList() {
		open(mList.get(marker_index));
	}

	// 范围选择后按所选距离重新加载（尚未定位时，定位后按所选距离加载）
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			// A what value outside 0 to 3 leaves distanString unchanged but still triggers a
			// reload below.
			if (msg.what == 0) {
				distanString = "1000000000";
			} else if (msg.what == 1) {
				distanString = "1000";
			} else if (msg.what == 2) {
				distanString = "5000";
			} else if (msg.what == 3) {
				distanString = "10000";
			}

			// Before the first fix this only records the radius, and the location listener later
			// loads with it.
			if (startLatLng != null) {
				load_data(distanString, startLatLng);
			}

		};
	};

	private void load_data(String distance, LatLng startLatLng) {

		onDialogStart();

		// The location parameter is sent as longitude then latitude, the reverse of the LatLng
		// constructor order.
		StringRequest request = new StringRequest(
				"http://api.map.baidu.com/geosearch/v3/nearby?geotable_id=YOUR_GEOTABLE_ID&ak=YOUR_BAIDU_AK&radius="
						+ distance
						+ "&location="
						+ startLatLng.longitude
						+ ","
						+ startLatLng.latitude, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(MapsActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				});

		application.addToRequestQueue(request, TAG);

	}

	int total;

	private void init_data(String response) {

		try {
			// The total arrives as a string. A JSONException sets it to 0, which leads to the
			// no-data toast.
			total = Integer.parseInt(new JSONObject(response)
					.getString("total"));
		} catch (JSONException e) {
			total = 0;
			e.printStackTrace();
		}

		if (total > 0) {

			if (mList.size() > 0) {
				mList.clear();
			}
			// The "contents" array is serialised back to a JSON string and mapped to Pois objects
			// by GsonHelper.
			mList = GsonHelper.getInstance().getMapPois(
					new JsonParser().parse(response).getAsJsonObject()
							.get("contents").getAsJsonArray().toString());

			// 先清除图层和上一店铺的底栏
			mBaiduMap.clear();
			// Hiding the bar stops the buttons from acting on a marker_index from the previous
			// result set until a new marker is clicked.
			maps_bottom.setVisibility(View.GONE);
			bottom_control = false;

			for (int i = 0; i < mList.size(); i++) {

				// zIndex(i) ties each marker to its position in mList, which onMarkerClick reads
				// back with getZIndex.
				MarkerOptions ooA = new MarkerOptions()
						.position(
								new LatLng(Double.parseDouble(mList.get(i)
										.getLocation()[1]), Double
										.parseDouble(mList.get(i).getLocation()[0])))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.maps_mark_icon))
						.zIndex(i);

				mBaiduMap.addOverlay(ooA);
			}

			if (list.size() > 0) {
				list.clear();
			}
			// list is rebuilt from scratch in the same order as mList, with the same latitude and
			// longitude mapping used for the markers.
			for (Pois pois : mList) {
				list.add(new LatLng(Double.parseDouble(pois.getLocation()[1]),
						Double.parseDouble(pois.getLocation()[0])));
			}

			// 地图监听
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

				@Override
				public boolean onMapPoiClick(MapPoi poi) {
					// Returning false leaves the map's own POI click handling in place.
					return false;
				}

				@Override
				public void onMapClick(LatLng point) {

					// Tapping the map hides only the info window; the bottom bar and marker_index
					// stay as they were.
					mBaiduMap.hideInfoWindow();

				}
			});

			// mark监听
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {

					View view = LayoutInflater.from(MapsActivity.this).inflate(
							R.layout.maps_mark, null);

					// 数据解析
					TextView ico_shop_name = (TextView) view
							.findViewById(R.id.maps_mark_shop_name);
					TextView ico_shop_phone = (TextView) view
							.findViewById(R.id.maps_mark_shop_phone);
					TextView ico_shop_constants = (TextView) view
							.findViewById(R.id.maps_mark_shop_constants);

					// getZIndex returns the list index set when the marker was drawn, so it
					// selects this marker's shop.
					ico_shop_name.setText(mList.get(marker.getZIndex())
							.getTitle());
					ico_shop_phone.setText("联系电话："
							+ mList.get(marker.getZIndex()).getPhone());
					ico_shop_constants.setText("联系人："
							+ mList.get(marker.getZIndex()).getTitle());

					// 储存索引
					marker_index = marker.getZIndex();

					if (!bottom_control) {
						maps_bottom.setVisibility(View.VISIBLE);
						bottom_control = true;
					}

					endll = marker.getPosition();
					// 将GeoPoint转换为 绘图的Point
					Point p = mBaiduMap.getProjection().toScreenLocation(endll);
					// Moves the anchor 45 screen pixels up, then converts it back to a LatLng, so
					// the window sits above the marker icon.
					p.y -= 45;
					LatLng llInfo = mBaiduMap.getProjection()
							.fromScreenLocation(p);

					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
						}
					};

					// 参数依次为此视图，此视图经纬度，点击此视图响应的监听器
					InfoWindow mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(view), llInfo,
							listener);
					mBaiduMap.showInfoWindow(mInfoWindow);

					// Returning false leaves the map's default marker-click handling in place.
					return false;
				}

			});
		} else {
			showToast(MapsActivity.this, getString(R.string.no_data));
		}

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				// Also stops handling fixes once mMapView is null.
				return;
			}

			// Accuracy comes from the fix radius, while the direction is a fixed 100 degrees.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			startLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(startLatLng);
			mBaiduMap.animateMapStatus(u);
			// Unregistering here means only the first fix centres the map and loads shops; the
			// client itself keeps running until onDestroy stops it.
			mLocClient.unRegisterLocationListener(myListener);

			// 加载数据-并在回调里做数据解析
			load_data(distanString, startLatLng);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public void phoneCall(String phone) {
		if (phone != null) {
			// Dashes are stripped, so "010-1234" dials "0101234". ACTION_CALL needs the CALL_PHONE
			// permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri
					.parse("tel:" + phone.replace("-", "")));
			startActivity(phoneIntent);
		}
	}

	public void startNavi(LatLng pt1, LatLng pt2) {
		// 构建 导航参数
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "从这里开始";
		para.endPoint = pt2;
		para.endName = "到这里结束";

		try {
			// Throws when the Baidu Maps app is missing or too old, and the dialog below then
			// offers to fetch the latest version.
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BaiduMapNavigation
									.getLatestBaiduMapApp(MapsActivity.this);
						}
					});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}

	private void open(Pois pois) {

		Bundle bundle = new Bundle();

		bundle.putString("title", pois.getTitle());
		bundle.putString("id", pois.getShopid());
		// Tells ProductActivity that it was opened from the map screen.
		bundle.putString("target", "maps");

		openActivity(ProductActivity.class, bundle);

	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client started in init.
		mLocClient.stop();
		
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		
	}

}
