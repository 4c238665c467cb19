/*
 * Robolectric tests for the start screen's guide and timed start, the update check and download,
 * and the main tab bar. They run against an in-process ShopServer whose reference is kept so a
 * test can raise the version it reports. The first start shows a three-page guide whose last-page
 * button records the first start and opens the main screen. Later starts skip the guide and wait
 * at least 3000 ms. When the server reports version 1.1, a dialog appears: confirming starts
 * AppUpgradeService, which downloads the package and asks to install it, while cancelling starts
 * nothing. The tab bar tests check the colours and icons, the login gate on the order tab, and the
 * broadcast receiver kept after a recreate.
 */
package com.bradano;

import static com.bradano.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.entity.Store;
import com.bradano.fragment.StoreFragment;
import com.bradano.keluoli.*;
import com.bradano.server.ShopServer;
import com.bradano.service.AppUpgradeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {
	/**
	 * Set before each test so updateDialog can change the version the server reports.
	 */
	ShopServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void firstStartGuideThenTabsAndLaterStartFades() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewPager pager = start.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, start.findViewById(R.id.start_box).getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// A width above zero shows the page indicator was laid out, not just inflated.
		assertTrue(start.findViewById(R.id.indicator).getWidth() > 0);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Several guide pages are laid out as pager children at once, so the button is picked by
		// its visibility. That is the one on the current, last page.
		View button = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.start_item_button);
			if (b.getVisibility() == View.VISIBLE) button = b;
		}
		assertEquals("立即体验", ((TextView) button).getText().toString());
		assertTrue(button.performClick());
		assertTrue(start.isFinishing());
		// The first-start flag is stored as the string "1".
		assertEquals("1", app().getFirst_start_flag());
		MainActivity main = next(MainActivity.class);
		assertEquals(Color.parseColor("#FF5577"), ((TextView) main.findViewById(R.id.guide_home_title)).getCurrentTextColor());

		// Measured on the uptime clock that Robolectric advances, so the 3000 ms check counts
		// looper time, not wall time.
		long t0 = SystemClock.uptimeMillis();
		StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(View.GONE, later.findViewById(R.id.start_box).getVisibility());
		next(MainActivity.class);
		assertTrue(SystemClock.uptimeMillis() - t0 >= 3000);
		assertTrue(later.isFinishing());
	}

	/**
	 * Sets the first-start flag so the guide is skipped and the start screen goes straight to its
	 * version check against "1.1". The latest dialog is returned once one exists.
	 */
	Dialog updateDialog() {
		server.setVersion("1.1");
		app().setFirst_start_flag("1");
		Robolectric.buildActivity(StartActivity.class).setup();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		// Mounted external storage is set before the dialog so the download has a place to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Dialog dlg = updateDialog();
		assertTrue(dlg.findViewById(R.id.exit_confirm).performClick());
		assertFalse(dlg.isShowing());
		// Confirming only records a started service; the service is then built and started by hand
		// from that same intent.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
		next(MainActivity.class);
		Robolectric.buildService(AppUpgradeService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		assertTrue(waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file must be named after the new version and contain exactly the bytes
		// the server sends for it.
		File apk = new File(install[0].getData().getPath());
		assertEquals("keluoli-1.1.apk", apk.getName());
		assertEquals("keluoli keluoli-1.1.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void updateCancelledOrCheckFailed() {
		assertTrue(updateDialog().findViewById(R.id.exit_cancle).performClick());
		next(MainActivity.class);
		// Four seconds of looper time pass after MainActivity is consumed, yet no further activity
		// or service may start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(shadowOf(app()).getNextStartedService());
		// With the server down, a new start must report generic_server_down as a toast.
		TestSupport.stopServer();
		Robolectric.buildActivity(StartActivity.class).setup();
		waitToast(app().getString(R.string.generic_server_down));
	}

	@Test
	public void tabBar() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		TextView[] titles = { main.findViewById(R.id.guide_home_title), main.findViewById(R.id.guide_store_titile),
				main.findViewById(R.id.guide_order_title), main.findViewById(R.id.guide_member_title) };
		int[] boxes = { R.id.guide_home_box, R.id.guide_store_box, R.id.guide_order_box, R.id.guide_member_box };
		int[] icons = { R.drawable.foot_menu_ico_1_1, R.drawable.foot_menu_ico_1_2, R.drawable.foot_menu_ico_2_1, R.drawable.foot_menu_ico_2_2,
				R.drawable.foot_menu_ico_3_1, R.drawable.foot_menu_ico_3_2, R.drawable.foot_menu_ico_4_1, R.drawable.foot_menu_ico_4_2 };
		String[] tags = { "guide_home", "guide_store", null, "guide_member" };
		// The sequence clicks the selected tab again (3 then 3, 0 then 0), which must keep exactly
		// one fragment view in the container. Tab 2 is left out because the order tab opens
		// another screen; that is why its tag is null.
		for (int t : new int[] { 1, 3, 3, 0, 0 }) {
			main.findViewById(boxes[t]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[t]).isVisible());
			assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildCount());
			for (int i = 0; i < 4; i++) {
				assertEquals(Color.parseColor(i == t ? "#FF5577" : "#666666"), titles[i].getCurrentTextColor());
				ImageView icon = (ImageView) ((ViewGroup) titles[i].getParent()).getChildAt(0);
				// icons holds a pair per tab, the normal icon at i*2 and the selected one at
				// i*2+1. For example, tab 3 selected expects foot_menu_ico_4_2 on the member icon.
				assertEquals(icons[i * 2 + (i == t ? 1 : 0)], shadowOf(icon.getBackground()).getCreatedFromResId());
			}
		}
		// Logged out, the order tab opens the login screen instead of switching tabs; after login
		// it opens OrderActivity.
		main.findViewById(R.id.guide_order_box).performClick();
		next(LoginActivity.class);
		TestSupport.login();
		main.findViewById(R.id.guide_order_box).performClick();
		next(OrderActivity.class);

		// This home-screen button switches to the stores tab with its "hot" ordering selected, so
		// the first store is 北京路店.
		main.findViewById(R.id.home_middle_button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StoreFragment stores = (StoreFragment) main.getSupportFragmentManager().findFragmentByTag("guide_store");
		assertTrue(stores.isVisible());
		assertEquals(Color.parseColor("#FF5577"), titles[1].getCurrentTextColor());
		TextView hot = stores.getView().findViewById(R.id.store_list_top_button2);
		assertEquals(Color.parseColor("#FF5577"), hot.getCurrentTextColor());
		GridView grid = stores.getView().findViewById(R.id.store_shop_gridview);
		assertTrue(waitFor(() -> grid.getAdapter() != null));
		assertEquals("可萝莉美甲(北京路店)", ((Store) grid.getAdapter().getItem(0)).getName());

		mc.recreate(); // a rotation: the retained tab bar makes its view again on the new activity
		// Exactly one receiver for "change_tab" may be registered after the recreate. The one from
		// the old activity must be gone, or each switch would run twice.
		assertEquals(1, shadowOf(app()).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("change_tab")).count());
		mc.get().findViewById(R.id.home_middle_button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mc.get().getSupportFragmentManager().findFragmentByTag("guide_store").isVisible());
	}
}
