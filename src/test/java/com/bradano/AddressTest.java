package com.bradano;

import static org.junit.Assert.*;
import static com.bradano.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.keluoli.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	@Before
	public void setUp() {
		startServer();
	}

	@After
	public void after() {
		tearDown();
	}

	static void set(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static void submit(AddAddressActivity a, String toast) {
		ShadowToast.reset();
		a.findViewById(R.id.add_address_button).performClick();
		waitToast(toast);
	}

	static ListView list(AddressActivity a, int rows) {
		ListView lv = a.findViewById(R.id.address_listview);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() == rows));
		return lv;
	}

	/** Opens the picker behind the view and taps the named row. */
	static void pick(AddAddressActivity a, int box, String title, String item) {
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(box).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.address_dialog_listview) != null));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.address_dialog_title)).getText().toString());
		ListView lv = d.findViewById(R.id.address_dialog_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (item.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				assertFalse(d.isShowing());
				return;
			}
		fail(item);
	}

	/** Opens the editor the list started for result, and returns it. */
	static AddAddressActivity editor(AddressActivity from) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		return Robolectric.buildActivity(AddAddressActivity.class, r.intent).setup().get();
	}

	static void finishInto(AddAddressActivity editor, AddressActivity list) {
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		shadowOf(list).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	static int tick(ListView lv, int i) {
		return lv.getChildAt(i).findViewById(R.id.address_list_image).getVisibility();
	}

	static String row(ListView lv, int i, int id) {
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void addEditDefaultAndDelete() {
		login();
		ActivityController<MemberInformationActivity> ic = Robolectric.buildActivity(MemberInformationActivity.class).setup();
		MemberInformationActivity info = ic.get();
		info.findViewById(R.id.member_information_address_box).performClick();
		AddressActivity addresses = next(AddressActivity.class);
		ListView lv = list(addresses, 2);
		assertEquals("广东省广州市天河区体育西路103号", row(lv, 0, R.id.address_list_address));
		assertEquals(View.VISIBLE, tick(lv, 0));
		assertEquals(View.GONE, tick(lv, 1));

		addresses.findViewById(R.id.top_button).performClick();
		AddAddressActivity add = editor(addresses);
		submit(add, "请输入收货人姓名");
		set(add, R.id.add_address_name, "王小丽");
		submit(add, "请选择省份");
		ShadowToast.reset();
		add.findViewById(R.id.add_address_city).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.add_address_province, "请选择省份", "浙江省");
		submit(add, "请选择城市");
		pick(add, R.id.add_address_city, "请选择城市", "杭州市");
		submit(add, "请输入详细地址");
		set(add, R.id.add_address_address, "西湖区文三路1号");
		submit(add, "请输入电话号码");
		set(add, R.id.add_address_mobile, "13700137000");
		add.findViewById(R.id.add_address_iscommon).performClick();
		submit(add, "添加成功");
		finishInto(add, addresses);
		lv = list(addresses, 3);
		assertEquals("浙江省杭州市西湖区文三路1号", row(lv, 2, R.id.address_list_address));
		assertEquals(View.VISIBLE, tick(lv, 2));
		assertEquals(View.GONE, tick(lv, 0));
		ic.pause().resume();
		assertTrue(waitFor(() -> text(info, R.id.member_information_address).equals("浙江省杭州市西湖区文三路1号")));
		assertEquals("3", app().getMember_address_id());

		lv.performItemClick(lv.getChildAt(2), 2, 2);
		AddAddressActivity edit = editor(addresses);
		assertTrue(waitFor(() -> text(edit, R.id.add_address_city).equals("杭州市")));
		assertEquals("王小丽/浙江省/西湖区文三路1号/13700137000", text(edit, R.id.add_address_name) + "/" + text(edit, R.id.add_address_province)
				+ "/" + text(edit, R.id.add_address_address) + "/" + text(edit, R.id.add_address_mobile));
		assertEquals("修改", text(edit, R.id.add_address_button));
		assertEquals("删除", text(edit, R.id.top_button));
		assertEquals(R.drawable.setting_button_2, shadowOf(edit.findViewById(R.id.add_address_iscommon).getBackground()).getCreatedFromResId());
		ShadowToast.reset();
		edit.findViewById(R.id.add_address_city).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		pick(edit, R.id.add_address_province, "请选择省份", "广东省");
		pick(edit, R.id.add_address_city, "请选择城市", "深圳市");
		set(edit, R.id.add_address_address, "南山区科技园2号");
		edit.findViewById(R.id.add_address_iscommon).performClick();
		submit(edit, "修改成功");
		finishInto(edit, addresses);
		ListView rows = lv;
		assertTrue(waitFor(() -> row(rows, 2, R.id.address_list_address).equals("广东省深圳市南山区科技园2号")));
		assertEquals(View.GONE, tick(lv, 2));

		lv.performItemClick(lv.getChildAt(2), 2, 2);
		AddAddressActivity del = editor(addresses);
		assertTrue(waitFor(() -> text(del, R.id.add_address_city).equals("深圳市")));
		del.findViewById(R.id.top_button).performClick();
		waitToast("删除成功");
		finishInto(del, addresses);
		list(addresses, 2);
	}

	@Test
	public void memberWithoutAddressesSeesTheEmptyList() {
		login("13900139000", "654321");
		View empty = Robolectric.buildActivity(AddressActivity.class).setup().get().findViewById(R.id.nodata_view);
		assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));
	}
}
