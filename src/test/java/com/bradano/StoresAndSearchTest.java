/*
 * Robolectric tests for the stores tab of the main screen and for the search screen, run against
 * the shop server started before each test. The ids helper clicks an ordering or search button,
 * waits for a replaced adapter and returns the ids shown as one space-separated string, so an
 * expected ordering is compared as text such as "2 1 3 4". Tests cover the three store orderings,
 * a city without stores, a cached list shown offline, a tab left before its list arrives, and
 * searching stores and then works.
 */
package com.bradano;

import static com.bradano.TestSupport.app;
import static com.bradano.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.entity.ProductList;
import com.bradano.entity.Store;
import com.bradano.keluoli.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoresAndSearchTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** The stores tab of a new MainActivity. */
	static View storesTab() {
		// Each call builds a new MainActivity, and the idle lets the tab's fragment transaction
		// commit before the view is read.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.guide_store_box).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("guide_store").getView();
	}

	/** Waits for a new adapter on the grid after a click on view v, then gives the ids it shows. */
	static String ids(GridView grid, View v) {
		// The adapter is captured before the click, so the wait needs a new adapter object; a
		// click that refilled the same adapter would time out. With v null, any adapter passes,
		// which is used for the first load.
		Adapter old = grid.getAdapter();
		if (v != null) v.performClick();
		assertTrue(waitFor(() -> grid.getAdapter() != null && (v == null || grid.getAdapter() != old)));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object o = grid.getAdapter().getItem(i);
			// Rows must be Store or ProductList items; any other type makes the cast throw.
			s.append(o instanceof Store ? ((Store) o).getId() : ((ProductList) o).getId()).append(' ');
		}
		return s.toString().trim();
	}

	static Intent opened(Class<?> c, GridView grid, int row) {
		// Position and id are both passed as row, so callers use this only for grids whose ids
		// track positions.
		grid.performItemClick(null, row, row);
		return TestSupport.opened(c);
	}

	@Test
	public void storesTabOrderingsAndOpenStore() {
		View tab = storesTab();
		GridView grid = tab.findViewById(R.id.store_shop_gridview);
		// The first load shows stores 4 3 2 1; button2 and button3 give their own orderings, and
		// button1 restores the first one.
		assertEquals("4 3 2 1", ids(grid, null));
		assertTrue(waitFor(() -> grid.getChildCount() > 1));
		grid.scrollListBy(2000); // down and back up: a row of a higher level is recycled for level 2
		grid.scrollListBy(-2000);
		View row = grid.getChildAt(0);
		// Row 0 must show only as many stars as its level after being recycled: star 2 visible and
		// star 3 hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.store_list_star_2).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.store_list_star_3).getVisibility());
		assertEquals("2 1 3 4", ids(grid, tab.findViewById(R.id.store_list_top_button2)));
		assertEquals("3 1 2 4", ids(grid, tab.findViewById(R.id.store_list_top_button3)));
		assertEquals("4 3 2 1", ids(grid, tab.findViewById(R.id.store_list_top_button1)));
		// In the default ordering, row 1 is store 3, and its full name is passed as the title.
		Intent i = opened(ProductActivity.class, grid, 1);
		assertEquals("可萝莉美睫(珠江新城店)", i.getStringExtra("title"));
		assertEquals("3", i.getStringExtra("id"));
		tab.findViewById(R.id.top_search).performClick();
		TestSupport.opened(SearchActivity.class);
	}

	@Test
	public void storesTabLeftBeforeItsListArrives() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		synchronized (TestSupport.server()) { // the list answers once the member tab has replaced the stores tab
			main.findViewById(R.id.guide_store_box).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.guide_member_box).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The list reached the app's store cache while the member tab was showing. Returning to
		// the stores tab must then show the cached list.
		assertTrue(waitFor(() -> !app().getStore_json().equals("")));
		main.findViewById(R.id.guide_store_box).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = main.getSupportFragmentManager().findFragmentByTag("guide_store").getView();
		assertEquals("4 3 2 1", ids(tab.findViewById(R.id.store_shop_gridview), null));
	}

	@Test
	public void cityWithoutStoresThenCachedListOffline() {
		// 杭州市 has no stores, so only the no-data view shows; 深圳市 has stores 6 and 5.
		app().setCity_name("杭州市");
		View tab = storesTab();
		assertTrue(waitFor(() -> tab.findViewById(R.id.nodata_view).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, tab.findViewById(R.id.store_shop_gridview).getVisibility());
		app().setCity_name("深圳市");
		assertEquals("6 5", ids(storesTab().findViewById(R.id.store_shop_gridview), null));

		// With no active network, a new stores tab still shows the 深圳市 list from the cache and
		// toasts no_internet.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("6 5", ids(storesTab().findViewById(R.id.store_shop_gridview), null));
		assertEquals(app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchStoresOrWorks() {
		ActivityController<SearchActivity> sc = Robolectric.buildActivity(SearchActivity.class).setup();
		Activity s = sc.get();
		GridView grid = s.findViewById(R.id.search_gridview);
		View search = s.findViewById(R.id.search_top_button), cancel = s.findViewById(R.id.search_top_cancel);
		EditText input = s.findViewById(R.id.search_top_input);
		// An empty search only toasts. The cancel button appears once there is text and disappears
		// when it clears the input.
		search.performClick();
		assertEquals("请输入内容（不能为空）", ShadowToast.getTextOfLatestToast());
		input.setText("手绘");
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, cancel.getVisibility());

		input.setText("美甲");
		// Searching 美甲 in the default store mode finds stores 4 2 1, which both ordering buttons
		// reorder.
		assertEquals("4 2 1", ids(grid, search));
		assertEquals("2 1 4", ids(grid, s.findViewById(R.id.store_list_top_button2)));
		assertEquals("1 2 4", ids(grid, s.findViewById(R.id.store_list_top_button3)));
		assertEquals("1", opened(ProductActivity.class, grid, 0).getStringExtra("id"));

		s.findViewById(R.id.search_top_box).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView types = popup.getContentView().findViewById(R.id.search_top_select_listview);
		// Row 1 of the popup selects works, shown as 作品, and clicking it closes the popup.
		types.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertEquals("作品", ((TextView) s.findViewById(R.id.search_top_select)).getText().toString());
		assertEquals("1", opened(ProductActivity.class, grid, 0).getStringExtra("id")); // the stores shown until the next search
		input.setText("手绘");
		// Searching 手绘 among works finds products 2 and 13. After button1 reorders them, row 1 is
		// product 2, which opens its detail screen.
		assertEquals("2 13", ids(grid, search));
		assertEquals("13 2", ids(grid, s.findViewById(R.id.store_list_top_button1)));
		Intent i = opened(ProductDetailActivity.class, grid, 1);
		assertEquals("樱花手绘美甲", i.getStringExtra("title"));
		assertEquals("2", i.getStringExtra("id"));

		Adapter shown = grid.getAdapter();
		synchronized (TestSupport.server()) { // left while searching: the search runs again on return
			search.performClick();
			sc.pause().stop();
		}
		sc.restart().resume();
		// After the restart a new adapter must arrive and the loading dialog must be hidden again.
		assertTrue(waitFor(() -> grid.getAdapter() != shown && !ShadowDialog.getLatestDialog().isShowing()));
	}
}
