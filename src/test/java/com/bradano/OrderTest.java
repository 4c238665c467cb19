/*
 * Tests ordering: placing an in-store order from a product detail, moving orders through cancel,
 * pay and review in the order list, and listing news. Order rows are read by asking the list
 * adapter for a fresh row view at a position, so checks see the adapter's data without the list
 * being laid out. press clicks a button in such a row, waits for its toast and then for that row's
 * status text to match. The server's view of the newest order is read through GetOrder.aspx.
 */
package com.bradano;

import static com.bradano.BookingTest.*;
import static com.bradano.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.entity.Assess;
import com.bradano.keluoli.*;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Before
	public void setUp() {
		startServer();
	}

	@After
	public void after() {
		tearDown();
	}

	/** The lit stars of an assess row's "work" or "service" rating. */
	static int stars(View row, String rating) {
		// Stars 1 to 5 are found by built id names such as assess_list_work_star_3, and a star
		// counts as lit when its background was created from assess_list_star_2.
		int n = 0;
		for (int k = 1; k <= 5; k++) {
			View v = row.findViewById(app().getResources().getIdentifier("assess_list_" + rating + "_star_" + k, "id", app().getPackageName()));
			if (shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.assess_list_star_2) n++;
		}
		return n;
	}

	static JsonObject lastOrder(String token) {
		// Element 0 of the returned array is taken as the most recent order.
		return call("GetOrder.aspx", "token", token).getAsJsonArray().get(0).getAsJsonObject();
	}

	@Test
	public void inStoreOrderIsPlacedAndOpensTheOrders() {
		String token = login();
		ProductDetailActivity pd = firstProduct(ProductTest.open(ProductActivity.class, "id", "1", "title", "天河店"));
		pd.findViewById(R.id.product_detail_liji).performClick();
		OrderConfirmActivity o = next(OrderConfirmActivity.class);
		assertEquals("可萝莉美甲(天河店)", text(o, R.id.order_confirm_shop_name));
		assertEquals(text(pd, R.id.product_detail_name), text(o, R.id.order_confirm_product_title));
		// The confirm screen shows the detail price with a yuan sign and a space in front.
		assertEquals("¥ " + text(pd, R.id.product_detail_price), text(o, R.id.order_confirm_product_price));
		assertEquals(PHONE, text(o, R.id.order_confirm_phone));
		assertEquals("服务时间：09点 - 21点", text(o, R.id.order_confirm_time));
		assertEquals("店铺地址：广州市天河区天河路208号", text(o, R.id.order_confirm_address));
		o.findViewById(R.id.order_confirm_pay_submit).performClick();
		// Submitting must finish both the confirm and detail screens and open the order list. The
		// new order is stored with status "0" and no invoice, and it heads the list as awaiting
		// payment.
		assertTrue(waitFor(o::isFinishing));
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pd.isFinishing());
		JsonObject x = lastOrder(token);
		assertEquals("0", x.get("STATUSID").getAsString());
		assertEquals("0", x.get("IsInvoice").getAsString());
		OrderActivity list = next(OrderActivity.class);
		assertEquals("等待付款", row(list, 0, R.id.order_list_status));
	}

	static ListView orders(Activity a) {
		ListView l = a.findViewById(R.id.order_listview);
		assertTrue(waitFor(() -> l.getAdapter() != null));
		return l;
	}

	static String row(Activity a, int pos, int id) {
		ListView l = orders(a);
		// A new row view is built on every call, so the text always reflects the adapter's current
		// data.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	static void press(Activity a, int pos, int id, String toast, String status) {
		ListView l = orders(a);
		l.getAdapter().getView(pos, null, l).findViewById(id).performClick();
		waitToast(toast);
		// The status is re-read until it matches, because it can change only after the server
		// answers and the list reloads.
		assertTrue(waitFor(() -> status.equals(row(a, pos, R.id.order_list_status))));
	}

	@Test
	public void ordersAreCancelledPaidReviewedAndOpened() {
		String token = login();
		// The added order becomes row 0 of four, ahead of the member's three existing orders, so
		// rows 0 and 1 both start unpaid.
		call("AddOrder.aspx", "token", token, "ShopID", "1", "ProductId", "2", "IsInvoice", "0", "price", "128");
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		String[] states = { "等待付款", "等待付款", "已付款", "交易完成" };
		for (int k = 0; k < 4; k++)
			assertEquals(states[k], row(a, k, R.id.order_list_status));
		// Row 1 is cancelled. Paying row 0 then fails until the server is set to accept payment,
		// and succeeds after that.
		press(a, 1, R.id.order_list_cancel, "订单已取消", "已取消");
		press(a, 0, R.id.order_list_pay, "支付未完成", "等待付款");
		server().setPaymentAccepted(true);
		press(a, 0, R.id.order_list_pay, "支付成功", "已付款");
		// Once paid, the row's pay button leads to review and starts the comment screen for a
		// result.
		assertEquals("去评价", row(a, 0, R.id.order_list_pay));
		ListView l = orders(a);
		l.getAdapter().getView(0, null, l).findViewById(R.id.order_list_pay).performClick();
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		// The comment screen is built from the captured intent, and its result is fed back to the
		// order list by hand so the list can complete the order.
		PublishCommentActivity c = Robolectric.buildActivity(PublishCommentActivity.class, i).setup().get();
		assertEquals("我对可萝莉美甲(天河店)店面此次服务的评分", text(c, R.id.publish_comment_title));
		c.findViewById(R.id.publish_comment_work_star_2).performClick();
		c.findViewById(R.id.publish_comment_service_star_4).performClick();
		// With stars chosen but no text, submitting is refused with the content-required toast
		// that tap returns.
		assertEquals("内容（不能为空）", tap(c, R.id.publish_comment_button));
		((TextView) c.findViewById(R.id.publish_comment_content)).setText("樱花很精致");
		c.findViewById(R.id.publish_comment_button).performClick();
		assertTrue(waitFor(c::isFinishing));
		shadowOf(a).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(waitFor(() -> "交易完成".equals(row(a, 0, R.id.order_list_status))));
		// The product's assess list must now hold two reviews with the new one first, showing two
		// work stars and four service stars.
		ListView al = (ListView) ProductTest.loaded(ProductTest.open(AssessActivity.class, "id", "2"), R.id.assess_listview, 2);
		assertEquals("樱花很精致", ((Assess) al.getAdapter().getItem(0)).getContent());
		View r = al.getAdapter().getView(0, null, al);
		assertEquals("work 2 service 4", "work " + stars(r, "work") + " service " + stars(r, "service"));
		// Row 0 opens the order detail, which must show the coupon number the server holds for the
		// newest order.
		l.performItemClick(null, 0, 0);
		OrderDetailActivity d = next(OrderDetailActivity.class);
		assertEquals(lastOrder(token).get("CouponNumber").getAsString(), text(d, R.id.order_detail_couponnumber));
		// A member with no orders must see the no-data view.
		login("13900139000", "654321");
		OrderActivity none = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertTrue(waitFor(() -> none.findViewById(R.id.nodata_view).getVisibility() == View.VISIBLE));
	}

	@Test
	public void newsAreListedNewestFirst() {
		// Three news items are expected, and the title of row 0 must be the newest one.
		ListView l = (ListView) ProductTest.loaded(ProductTest.open(NewsActivity.class), R.id.news_listview, 3);
		assertEquals("上门服务覆盖更多城市", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.news_list_title)).getText().toString());
	}
}
