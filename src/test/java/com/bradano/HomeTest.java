/*
 * Drives the home tab of MainActivity under Robolectric against the test server: the banner pager,
 * the works grid, paging and refresh by simulated pulls, and the buttons that open other screens.
 * Other tests cover the offline path, where the grid still fills and a toast reports no internet.
 * They also cover the city picker, where a choice made by device location or by the side index bar
 * reloads the home works once MainActivity restarts. The static helpers find the home fragment's
 * view, wait for an adapter to reach a given count and read a work or city label from an adapter
 * row.
 */
package com.bradano;

import static com.bradano.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradano.entity.Province;
import com.bradano.entity.Works;
import com.bradano.fragment.HomeFragment;
import com.bradano.keluoli.*;
import com.bradano.widget.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	static View home(MainActivity main) {
		// The fragment is looked up by the tag "guide_home", and the assert fails the test at once
		// if that tag holds some other fragment.
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("guide_home");
		assertTrue(f instanceof HomeFragment);
		return f.getView();
	}

	static GridView works(View home, int count) {
		GridView grid = home.findViewById(R.id.home_gridview);
		// The wait succeeds only when an adapter is set and holds exactly count items, so callers
		// use this to wait for a page load or refresh to settle.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count));
		return grid;
	}

	static String work(GridView grid, int i) {
		return ((Works) grid.getAdapter().getItem(i)).getShortname();
	}

	/** A finger dragged dy pixels over the pull view, as a user pulls it. */
	static void drag(PullToRefreshView v, int dy) {
		// Down, two moves and up all share one event time, and the first move covers a tenth of
		// dy. With dy -400 and a centre y of 300, the y values are 300, 260, -100, -100.
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { y, y + dy / 10, y + dy, y + dy };
		for (int i = 0; i < 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, moves[i], x, ys[i], 0));
		// Advancing the main looper by 1.1 seconds lets any work the pull view posted with a delay
		// up to that long run before the caller checks the grid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeBannersWorksInPagesAndRefresh() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = home(main);
		GridView grid = works(home, 6);
		assertEquals("广州市", ((TextView) home.findViewById(R.id.home_top_local_name)).getText().toString());
		assertEquals("法式纯色", work(grid, 0));
		ViewPager banners = home.findViewById(R.id.home_viewpager);
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.home_viewgroup)).getChildCount());
		assertEquals("夏日美甲节，全场八折", ((TextView) banners.getChildAt(0).findViewById(R.id.home_banner_item_title)).getText().toString());

		PullToRefreshView pull = home.findViewById(R.id.home_pull_refresh_view);
		ScrollView scroll = home.findViewById(R.id.home_scrollviewextend);
		// The last child of the pull view is taken as its footer, and its visibility is checked
		// after each page.
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, scroll.getScrollY());
		// Scrolling far past the end leaves the scroll view at its bottom, so the upward drag that
		// follows pulls the footer for the next page.
		scroll.scrollTo(0, 100000);
		drag(pull, -400);
		// Pages hold six works. The first footer pull brings the count to 12 and the second to 14,
		// after which the footer is hidden. A downward pull from the top resets the grid to 6 and
		// shows the footer again.
		works(home, 12);
		assertEquals(View.VISIBLE, footer.getVisibility());
		scroll.scrollTo(0, 100000);
		drag(pull, -400);
		works(home, 14);
		assertEquals("卡通手绘", work(grid, 12));
		assertEquals(View.GONE, footer.getVisibility());
		scroll.scrollTo(0, 0);
		drag(pull, 400);
		works(home, 6);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// Position 1 must open the detail screen with that work's title and id, and with "home" as
		// the target extra.
		grid.performItemClick(null, 1, 1);
		Intent detail = opened(ProductDetailActivity.class);
		assertEquals("樱花手绘", detail.getStringExtra("title"));
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("home", detail.getStringExtra("target"));
		int[] buttons = { R.id.home_top_local_box, R.id.home_middle_button1, R.id.home_middle_button3 };
		Class<?>[] screens = { LocationActivity.class, ReservationActivity.class, NewsActivity.class };
		// Each button is clicked in turn and must start the screen at the same index of screens.
		for (int i = 0; i < 3; i++) {
			home.findViewById(buttons[i]).performClick();
			opened(screens[i]);
		}
	}

	@Test
	public void onePageCityAndOffline() {
		app().setCity_name("深圳市");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // offline with nothing cached, then a pull once back online
		// Building MainActivity with no active network gives a fragment with nothing loaded. Once
		// the network is restored, a header refresh must fill it with this city's three works.
		HomeFragment empty = (HomeFragment) Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager().findFragmentByTag("guide_home");
		shadowOf(cm).setActiveNetworkInfo(online);
		// The refresh handlers are called directly with null rather than through a touch on the
		// pull view.
		empty.onHeaderRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		works(empty.getView(), 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment f = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("guide_home");
		works(f.getView(), 3);
		// A footer refresh when the city has only three works must leave the count at 3.
		f.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		works(f.getView(), 3);

		// After going offline again, a fresh MainActivity must still show three works with the
		// expected first one, and must toast the no_internet string.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("大理石纹", work(works(home, 3), 0));
		assertEquals(app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	static ListView cities(LocationActivity loc) {
		ListView list = loc.findViewById(R.id.location_listview);
		// Only the presence of an adapter is awaited, not a count.
		assertTrue(waitFor(() -> list.getAdapter() != null));
		return list;
	}

	static String city(ListView list, int i) {
		Province p = (Province) list.getAdapter().getItem(i);
		// The label joins the row's sort letter and its name, so each entry in the expected string
		// below begins with its index letter.
		return p.getSort() + p.getName();
	}

	@Test
	public void cityChoiceByLocationAndSideBarReloadsHome() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// These coordinates are expected to resolve to the city named in the toast checked once
		// the location screen opens.
		here.setLatitude(22.55);
		here.setLongitude(114.06);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		View home = home(mc.get());
		works(home, 6);
		home.findViewById(R.id.home_top_local_box).performClick();
		// Pausing and stopping MainActivity mirrors leaving it for the location screen, so the
		// later restart and resume can trigger the home reload.
		mc.pause().stop();
		LocationActivity loc = next(LocationActivity.class);
		ListView list = cities(loc);
		assertEquals("当前城市为:深圳市", ShadowToast.getTextOfLatestToast());
		// Twelve cities sorted by letter come first, then one extra row for the located city.
		// Without a location, as in the last test, only the twelve appear.
		assertEquals(13, list.getAdapter().getCount());
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < 13; i++)
			all.append(city(list, i)).append(' ');
		assertEquals("B北京市 C长沙市 C成都市 D东莞市 F佛山市 G广州市 H杭州市 N南京市 S上海市 S深圳市 W武汉市 X厦门市 ##深圳市 ", all.toString());

		View bar = loc.findViewById(R.id.location_sidrbar);
		// The bar is treated as 27 equal slots, and 18.5/27 of its height is the middle of slot 18
		// counting from zero, expected to be S. The letter overlay shows S, and after idling the
		// list's first visible position is 8, the first city under S.
		float y = bar.getHeight() * 18.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		TextView letter = loc.findViewById(R.id.location_dialog);
		assertEquals("S", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, list.getFirstVisiblePosition());

		// Clicking row 0 must store that city in the application and finish the location screen.
		list.performItemClick(null, 0, 0);
		assertEquals("北京市", app().getCity_name());
		assertTrue(loc.isFinishing());
		// Restarting and resuming MainActivity must update both the city label and the grid, which
		// now holds that city's two works.
		mc.restart().resume();
		assertEquals("北京市", ((TextView) home.findViewById(R.id.home_top_local_name)).getText().toString());
		assertEquals("复古手绘", work(works(home, 2), 0));
	}

	@Test
	public void noDeviceLocationAsksToChooseByHand() {
		// No location is set up here, so the screen must toast its failure message and list only
		// the twelve sorted cities.
		ListView list = cities(Robolectric.buildActivity(LocationActivity.class).setup().get());
		assertEquals("获取城市失败，请手动选择城市", ShadowToast.getTextOfLatestToast());
		assertEquals("B北京市", city(list, 0));
		assertEquals(12, list.getAdapter().getCount());
	}
}
