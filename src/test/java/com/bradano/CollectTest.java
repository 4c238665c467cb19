/*
 * Exercises the favourites screen against the test server, which is started before each test and
 * torn down after it. A member with favourites sees one store row that leads to four products. The
 * works tab then shows a product whose detail screen shows it as already favourited. A member with
 * no favourites sees the no-data view on both tabs, and the grid stays hidden.
 */
package com.bradano;

import static com.bradano.ProductTest.*;
import static com.bradano.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.AdapterView;

import com.bradano.keluoli.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
	@Before
	public void setUp() {
		startServer();
	}

	@After
	public void after() {
		tearDown();
	}

	@Test
	public void favouriteStoresThenProducts() {
		login();
		CollectActivity a = open(CollectActivity.class);
		AdapterView<?> grid = loaded(a, R.id.collect_gridview, 1);
		row(grid, 0, R.id.store_list_title, "可萝莉美甲(天河店)");
		// Clicking position 0 must start ProductActivity, and that screen must load exactly four
		// products.
		grid.performItemClick(null, 0, 0);
		loaded(next(ProductActivity.class), R.id.product_gridview, 4);

		a.findViewById(R.id.collect_works_box).performClick();
		row(grid, 0, R.id.product_list_title, "樱花手绘美甲");
		grid.performItemClick(null, 0, 0);
		ProductDetailActivity d = next(ProductDetailActivity.class);
		assertTrue(waitFor(() -> text(d, R.id.top_button).equals("已收藏")));
	}

	@Test
	public void noFavourites() {
		login("13900139000", "654321");
		CollectActivity a = open(CollectActivity.class);
		View nodata = a.findViewById(R.id.nodata_view);
		assertTrue(waitFor(() -> nodata.getVisibility() == View.VISIBLE));
		a.findViewById(R.id.collect_works_box).performClick();
		// Waiting for the latest dialog to close makes sure the works-tab request has finished
		// before the visibility checks run.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(View.VISIBLE, nodata.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.collect_gridview).getVisibility());
	}
}
