package com.bradano;

import static com.bradano.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bradano.keluoli.*;
import com.bradano.widget.DatePickerDialog;
import com.bradano.widget.SelectListDialog;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	static final String HOME = "广东省广州市天河区体育西路103号";

	@Before
	public void setUp() {
		startServer();
	}

	@After
	public void after() {
		tearDown();
	}

	static String tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static <D extends Dialog> D dialog(Class<D> c) {
		assertTrue(waitFor(() -> c.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
		return c.cast(ShadowDialog.getLatestDialog());
	}

	static Object pick(View root, int id, int pos) {
		AbsListView l = root.findViewById(id);
		assertTrue(waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > Math.max(pos, 0)));
		Adapter ad = l.getAdapter();
		int p = pos < 0 ? ad.getCount() - 1 : pos;
		l.performItemClick(ad.getView(p, null, l), p, p);
		return ad.getItem(p);
	}

	/** Chooses the shop at index shop and the second day's third hour; returns the booked time. */
	static String book(ReservationDetailActivity d, int shop) {
		d.findViewById(R.id.reservation_detail_shop).performClick();
		pick(dialog(SelectListDialog.class).getWindow().getDecorView(), R.id.select_list_dialog_listview, shop);
		assertEquals("请选择时间", tap(d, R.id.reservation_detail_button));
		d.findViewById(R.id.reservation_detail_time).performClick();
		View t = dialog(DatePickerDialog.class).getWindow().getDecorView();
		String time = pick(t, R.id.date_picker_dialog_days, 1) + "-" + pick(t, R.id.date_picker_dialog_hours, 2) + ":00";
		t.findViewById(R.id.date_picker_dialog_confirm).performClick();
		assertEquals(time, text(d, R.id.reservation_detail_time));
		return time;
	}

	/** The product detail of the first product of the shop whose products a ProductActivity shows. */
	static ProductDetailActivity firstProduct(ProductActivity p) {
		pick(p.getWindow().getDecorView(), R.id.product_gridview, 0);
		ProductDetailActivity pd = next(ProductDetailActivity.class);
		assertTrue(waitFor(() -> text(pd, R.id.product_detail_name).length() > 0));
		return pd;
	}

	static void assertBooked(OrderConfirmActivity o, String time, String address) {
		assertEquals("预约时间：" + time, text(o, R.id.order_confirm_time));
		assertEquals("服务地址：" + address, text(o, R.id.order_confirm_address));
	}

	@Test
	public void bookingOrdersAProductOfTheChosenShopAtTheBookedTime() {
		String token = login();
		ReservationActivity r = Robolectric.buildActivity(ReservationActivity.class).setup().get();
		r.findViewById(R.id.reservation_button1).performClick();
		ReservationDetailActivity d = next(ReservationDetailActivity.class);
		assertEquals("小美", text(d, R.id.reservation_detail_username));
		assertEquals(HOME, text(d, R.id.reservation_detail_address));
		assertEquals("请选择店铺", tap(d, R.id.reservation_detail_time));
		assertEquals("请选择店铺", tap(d, R.id.reservation_detail_button));
		String time = book(d, 1);
		assertEquals("可萝莉美睫(珠江新城店)", text(d, R.id.reservation_detail_shop));
		d.findViewById(R.id.reservation_detail_button).performClick();
		ProductActivity p = next(ProductActivity.class);
		assertEquals("3", p.getIntent().getStringExtra("id"));
		assertEquals("reservationdetail", p.getIntent().getStringExtra("target"));
		ProductDetailActivity pd = firstProduct(p);
		View order = pd.findViewById(R.id.product_detail_liji);
		assertTrue(order.isShown());
		order.performClick();
		OrderConfirmActivity o = next(OrderConfirmActivity.class);
		assertBooked(o, time, HOME);
		o.findViewById(R.id.order_confirm_pay_submit).performClick();
		assertTrue(waitFor(o::isFinishing));
		JsonObject x = OrderTest.lastOrder(token);
		assertEquals(time + " 1 " + HOME, x.get("ytime").getAsString() + " " + x.get("IsInvoice").getAsString() + " " + x.get("Address").getAsString());
		OrderConfirmActivity again = Robolectric.buildActivity(OrderConfirmActivity.class, o.getIntent()).setup().get();
		again.findViewById(R.id.order_confirm_pay_submit).performClick();
		waitToast("该时间不能预约");
		assertFalse(again.isFinishing());
	}

	@Test
	public void bookingLogsInAndPicksAnAddress() {
		call("AddUseraddress.aspx", "token", login(), "name", "李小美", "mobile", PHONE, "address", "岳麓区上海路1号", "AreaID", "901");
		logout();
		app().setMember_address("");
		ReservationDetailActivity d = Robolectric.buildActivity(ReservationDetailActivity.class).setup().get();
		assertEquals("请登录", tap(d, R.id.reservation_detail_button));
		for (int row : new int[] { R.id.reservation_detail_time, R.id.reservation_detail_address, R.id.reservation_detail_shop }) {
			logout();
			d.findViewById(row).performClick();
			Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
			LoginActivity l = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
			MemberTest.loginWith(l, PHONE, PWD);
			assertTrue(l.isFinishing());
			shadowOf(d).receiveResult(i, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
			assertEquals("小美", text(d, R.id.reservation_detail_username));
			assertEquals("请选择地址", tap(d, R.id.reservation_detail_button));
		}
		String[] expect = { "湖南省长沙市岳麓区上海路1号", HOME, "湖南省长沙市岳麓区上海路1号" };
		for (int k = 0; k < 3; k++) {
			d.findViewById(R.id.reservation_detail_address).performClick();
			Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
			AddressActivity a = Robolectric.buildActivity(AddressActivity.class, i).setup().get();
			pick(a.getWindow().getDecorView(), R.id.address_listview, k % 2 - 1);
			shadowOf(d).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			assertEquals(expect[k], text(d, R.id.reservation_detail_address));
			if (k == 0) {
				d.findViewById(R.id.reservation_detail_shop).performClick();
				waitToast("该地址周边暂未有服务店铺");
			} else if (k == 1) { // a shop near this address, none near the next one
				d.findViewById(R.id.reservation_detail_shop).performClick();
				pick(dialog(SelectListDialog.class).getWindow().getDecorView(), R.id.select_list_dialog_listview, 1);
			}
		}
		assertEquals("", text(d, R.id.reservation_detail_shop));
		assertEquals("请选择店铺", tap(d, R.id.reservation_detail_button));
		d.findViewById(R.id.reservation_detail_address).performClick();
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(expect[2], text(d, R.id.reservation_detail_address));
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the map where a shop's marker would be; returns the card then shown (name, phone), or null. */
	static String tapShop(MapView v, double lat, double lng) {
		Point p = v.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
		Object w = field(v.getMap(), "infoWindow");
		if (w == null) return null;
		View card = (View) field(field(w, "bitmap"), "view");
		return ((TextView) card.findViewById(R.id.maps_mark_shop_name)).getText() + " "
				+ ((TextView) card.findViewById(R.id.maps_mark_shop_phone)).getText();
	}

	static void range(MapsActivity m, int row, int markers) {
		m.findViewById(R.id.top_button).performClick();
		pick(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.maps_area_listview, row);
		BaiduMap map = ((MapView) m.findViewById(R.id.baidu_mapview)).getMap();
		assertTrue(waitFor(() -> ((List<?>) field(map, "markers")).size() == markers));
	}

	@Test
	public void mapShowsShopsInRangeAndOpensTheirProducts() {
		login();
		range(Robolectric.buildActivity(MapsActivity.class).setup().get(), 1, 0); // before any location fix
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1327);
		here.setLongitude(113.327);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ReservationActivity r = Robolectric.buildActivity(ReservationActivity.class).setup().get();
		r.findViewById(R.id.reservation_button2).performClick();
		MapsActivity m = next(MapsActivity.class);
		MapView v = m.findViewById(R.id.baidu_mapview);
		assertTrue(waitFor(() -> ((List<?>) field(v.getMap(), "markers")).size() > 4));
		range(m, 1, 1);
		assertNull(tapShop(v, 23.1196, 113.3245));
		assertEquals("可萝莉美甲(天河店) 联系电话：020-38881234", tapShop(v, 23.1327, 113.327));
		range(m, 2, 2);
		assertNull(tapShop(v, 23.1253, 113.2693));
		range(m, 3, 3);
		assertEquals("可萝莉美甲(北京路店) 联系电话：020-83331234", tapShop(v, 23.1253, 113.2693));
		assertEquals("可萝莉美睫(珠江新城店) 联系电话：020-38552266", tapShop(v, 23.1196, 113.3245));
		assertTrue(m.findViewById(R.id.maps_bottom).isShown());
		m.findViewById(R.id.maps_bottom_navigation).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> shadowOf(m).peekNextStartedActivity() != null));
		assertEquals(Intent.ACTION_VIEW, shadowOf(m).getNextStartedActivity().getAction());
		m.findViewById(R.id.maps_bottom_phone).performClick();
		assertEquals("tel:02038552266", shadowOf(m).getNextStartedActivity().getData().toString());
		m.findViewById(R.id.maps_bottom_detail).performClick();
		ProductActivity p = next(ProductActivity.class);
		assertEquals("3", p.getIntent().getStringExtra("id"));
		ProductDetailActivity pd = firstProduct(p);
		assertTrue(pd.findViewById(R.id.product_detail_shangmen).isShown());
		pd.findViewById(R.id.product_detail_daodian).performClick();
		OrderConfirmActivity store = next(OrderConfirmActivity.class);
		assertEquals("店铺地址：广州市天河区花城大道85号", text(store, R.id.order_confirm_address));
		pd.findViewById(R.id.product_detail_shangmen).performClick();
		ReservationDetailActivity d = next(ReservationDetailActivity.class);
		String time = book(d, 1);
		d.findViewById(R.id.reservation_detail_button).performClick();
		assertBooked(next(OrderConfirmActivity.class), time, HOME);
		range(m, 1, 1);
		assertFalse(m.findViewById(R.id.maps_bottom).isShown()); // its shop may have left the list
	}
}
