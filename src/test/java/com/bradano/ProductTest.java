/*
 * Robolectric tests that drive the store page, the product detail screen, the kinds picker and the
 * reviews screen against the shop server that TestSupport starts before each test and tears down
 * after it. Helpers open an activity with string extras given as key/value pairs. Other helpers
 * wait until a list's adapter holds an exact count or a row shows an expected text, and one clicks
 * a call button through its confirm dialog. Screens are chained by reopening the intent that the
 * previous activity started, so each step gets the extras the app itself put there. Tests that
 * hold the server object's lock while a screen is opened and left make its request answer only
 * after the screen has stopped.
 */
package com.bradano;

import static com.bradano.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.entity.ProductDetail;
import com.bradano.keluoli.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	@Before
	public void setUp() {
		startServer();
	}

	@After
	public void after() {
		tearDown();
	}

	/**
	 * Points the intent at class c in the test application and then runs create, start and resume
	 * through setup(). The caller's intent is changed in place by setClass.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(app(), c)).setup().get();
	}

	/**
	 * kv is read as alternating key and value, so ("id", "1") becomes one extra; an odd count
	 * throws on kv[k + 1].
	 */
	static <T extends Activity> T open(Class<T> c, String... kv) {
		Intent i = new Intent();
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return open(c, i);
	}

	/**
	 * The count must match exactly, so a list that loads more rows than expected fails the wait
	 * instead of passing early. The view is returned so callers can click or read rows on it.
	 */
	static AdapterView<?> loaded(Activity a, int id, int count) {
		AdapterView<?> v = a.findViewById(id);
		assertTrue(waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() == count));
		return v;
	}

	/**
	 * i indexes laid-out child views, not adapter positions, so only rows on screen can match.
	 * want doubles as the failure message.
	 */
	static void row(AdapterView<?> v, int i, int id, String want) {
		assertTrue(want, waitFor(() -> {
			TextView t = v.getChildCount() > i ? v.getChildAt(i).findViewById(id) : null;
			return t != null && want.equals(t.getText().toString());
		}));
	}

	/**
	 * Used on toggle buttons whose own label changes once the server has answered, so the wait is
	 * on that label and not on a toast.
	 */
	static void clickAndWait(Activity a, int id, String after) {
		a.findViewById(id).performClick();
		assertTrue(waitFor(() -> text(a, id).equals(after)));
	}

	/**
	 * Every call button must ask for confirmation first, and confirming must start an ACTION_CALL
	 * to the store's number.
	 */
	static void dial(Activity a, int button) {
		a.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true); // runs the dialog button's queued click
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02038881234", call.getDataString());
	}

	@Test
	public void storeFavouriteCallAndKinds() {
		// Logged in, store 1 starts as a favourite; toggling it off shows a toast, and a fresh
		// instance shows the new state, which proves it was kept by the server and not only in the
		// view.
		login();
		ProductActivity a = open(ProductActivity.class, "title", "天河店", "id", "1");
		loaded(a, R.id.product_gridview, 4);
		assertEquals("已收藏", text(a, R.id.top_button));
		clickAndWait(a, R.id.top_button, "收藏");
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		a = open(ProductActivity.class, "title", "天河店", "id", "1");
		loaded(a, R.id.product_gridview, 4);
		assertEquals("收藏", text(a, R.id.top_button));
		dial(a, R.id.product_foot_button1);

		a.findViewById(R.id.product_foot_button2).performClick();
		// Reuses the intent the store page started for a result, so the kinds screen sees the same
		// extras the app passed.
		ProductKindActivity k = open(ProductKindActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		ExpandableListView kinds = k.findViewById(R.id.product_kind_listview);
		assertEquals(2, kinds.getExpandableListAdapter().getGroupCount());
		// Clicking group position 0 only expands that group and keeps the picker open.
		kinds.performItemClick(null, 0, 0);
		assertTrue(kinds.isGroupExpanded(0));
		assertFalse(k.isFinishing());
		// Flat position 2 is counted with group 0 expanded; this row must finish the picker with a
		// result.
		kinds.performItemClick(null, 2, 2);
		assertTrue(k.isFinishing());
		// Hands the picker's result intent back to the store page as if the picker had returned
		// RESULT_OK. The grid must then reload with one product at ¥ 128, whose detail id is 2.
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivity(), Activity.RESULT_OK, shadowOf(k).getResultIntent());
		AdapterView<?> grid = loaded(a, R.id.product_gridview, 1);
		row(grid, 0, R.id.product_list_price, "¥ 128");
		grid.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void storeLoggedOutAndEmptyStore() {
		// Store 9 has no products, so only the no-data view shows. Logged out, the favourite
		// button toasts and keeps its label, and the kinds screen also shows no data.
		ProductActivity a = open(ProductActivity.class, "title", "江汉路店", "id", "9");
		View nodata = a.findViewById(R.id.nodata_view);
		assertTrue(waitFor(() -> nodata.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, a.findViewById(R.id.product_gridview).getVisibility());
		a.findViewById(R.id.top_button).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("收藏", text(a, R.id.top_button));
		a.findViewById(R.id.product_foot_button2).performClick();
		ProductKindActivity k = open(ProductKindActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		assertEquals(View.VISIBLE, k.findViewById(R.id.nodata_view).getVisibility());
	}

	@Test
	public void productFromStoreLoggedOut() {
		ProductActivity s = open(ProductActivity.class, "title", "天河店", "id", "1");
		// Row 0 of store 1 is product 1; the detail fields are checked with the labels and units
		// the screen adds to the raw values.
		loaded(s, R.id.product_gridview, 4).performItemClick(null, 0, 0);
		ProductDetailActivity a = next(ProductDetailActivity.class);
		assertTrue(waitFor(() -> text(a, R.id.product_detail_name).equals("法式纯色美甲")));
		assertEquals("88", text(a, R.id.product_detail_price));
		assertEquals("18 人喜欢", text(a, R.id.product_detail_like));
		assertEquals("耗时： 60分钟", text(a, R.id.product_detail_time));
		assertEquals("广州市天河区天河路208号", text(a, R.id.product_detail_address));
		a.findViewById(R.id.top_button).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Logged out, product_detail_liji must open the login screen.
		a.findViewById(R.id.product_detail_liji).performClick();
		opened(LoginActivity.class);
		// Reached from a store page, back_shop only finishes the detail screen and starts nothing.
		a.findViewById(R.id.product_detail_back_shop).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void productFromHomeLoggedIn() {
		login();
		// The target "home" extra changes what back_shop does further down.
		ProductDetailActivity a = open(ProductDetailActivity.class, "title", "法式纯色", "id", "1", "target", "home");
		assertTrue(waitFor(() -> text(a, R.id.product_detail_name).equals("法式纯色美甲")));
		clickAndWait(a, R.id.top_button, "已收藏");
		ProductDetailActivity b = open(ProductDetailActivity.class, "title", "法式纯色", "id", "1", "target", "home");
		assertTrue(waitFor(() -> text(b, R.id.top_button).equals("已收藏")));
		dial(b, R.id.product_detail_foot_button1);

		b.findViewById(R.id.product_detail_foot_button2).performClick();
		AssessActivity c = next(AssessActivity.class);
		// Product 1 has three reviews; each of tabs 2 to 4 must filter to exactly the one entry
		// whose title is paired with it in tabs.
		AdapterView<?> list = loaded(c, R.id.assess_listview, 3);
		String[] tabs = {"阿琳", "小美", "游客"};
		int[] ids = {R.id.assess_top_button2, R.id.assess_top_button3, R.id.assess_top_button4};
		for (int i = 0; i < 3; i++) {
			c.findViewById(ids[i]).performClick();
			assertEquals(1, list.getAdapter().getCount());
			row(list, 0, R.id.assess_list_title, tabs[i]);
		}
		// Tab 1 restores all three entries in their original order, with 小美 second.
		c.findViewById(R.id.assess_top_button1).performClick();
		assertEquals(3, list.getAdapter().getCount());
		row(list, 1, R.id.assess_list_title, "小美");
		((ListView) list).scrollListBy(600); // down and back up: the 5/5 row is recycled for the 1/2 entry
		((ListView) list).scrollListBy(-600);
		row(list, 0, R.id.assess_list_title, "游客");
		View r = list.getChildAt(0);
		// Even i expects assess_list_star_2 and odd i expects assess_list_star_1. A row recycled
		// from the 5/5 entry must have redrawn its second work star and its third service star.
		int[] stars = {R.id.assess_list_work_star_1, R.id.assess_list_work_star_2, R.id.assess_list_service_star_2, R.id.assess_list_service_star_3};
		for (int i = 0; i < 4; i++)
			assertEquals(i % 2 == 0 ? R.drawable.assess_list_star_2 : R.drawable.assess_list_star_1, shadowOf(r.findViewById(stars[i]).getBackground()).getCreatedFromResId());

		b.findViewById(R.id.product_detail_liji).performClick();
		// The order screen receives the whole ProductDetail as a serializable extra, not just its
		// id.
		assertEquals("1", ((ProductDetail) opened(OrderConfirmActivity.class).getSerializableExtra("list")).getId());
		b.findViewById(R.id.product_detail_back_shop).performClick();
		// Opened from home, back_shop starts the store page with store id 1 and the store's full
		// title, and finishes the detail screen as well.
		Intent shop = opened(ProductActivity.class);
		assertEquals("1", shop.getStringExtra("id"));
		assertEquals("可萝莉美甲(天河店)", shop.getStringExtra("title"));
		assertTrue(b.isFinishing());
	}

	/** Opens the screen and leaves it while the server holds its answer, so that its request is cancelled. */
	static <T extends Activity> ActivityController<T> leftWhileLoading(Class<T> c, String... kv) {
		// The component is set on the intent up front, so this builds the activity without going
		// through open.
		Intent i = new Intent(app(), c);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		// setup() sends the screen's request, and pause and stop both run before the lock is
		// released. The answer therefore arrives only after the screen was left.
		synchronized (server()) {
			return Robolectric.buildActivity(c, i).setup().pause().stop();
		}
	}

	@Test
	public void backAfterLeavingWhileLoading() {
		login();
		ActivityController<ProductActivity> s = leftWhileLoading(ProductActivity.class, "title", "天河店", "id", "1");
		// On return the store page must load its four products again and close its loading dialog.
		loaded(s.restart().resume().get(), R.id.product_gridview, 4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ActivityController<ProductDetailActivity> c = leftWhileLoading(ProductDetailActivity.class, "title", "法式纯色", "id", "1", "target", "maps");
		ProductDetailActivity a = c.get();
		// With no detail loaded, none of these four buttons may start an activity, even after the
		// latest alert dialog is confirmed.
		for (int id : new int[] { R.id.product_detail_shangmen, R.id.product_detail_daodian, R.id.product_detail_liji, R.id.product_detail_foot_button1 })
			a.findViewById(id).performClick(); // no detail yet
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertNull(shadowOf(a).getNextStartedActivity());
		// The detail request must run again on restart and fill in the name.
		c.restart().resume();
		assertTrue(waitFor(() -> text(a, R.id.product_detail_name).equals("法式纯色美甲")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void assessEmptyTab() {
		// Product 2 has one review and tab 3 matches none of them. The list and the no-data view
		// must swap visibility in both directions as the tabs change.
		AssessActivity c = open(AssessActivity.class, "id", "2");
		AdapterView<?> list = loaded(c, R.id.assess_listview, 1);
		c.findViewById(R.id.assess_top_button3).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.nodata_view).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		c.findViewById(R.id.assess_top_button2).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.nodata_view).getVisibility());
	}
}
