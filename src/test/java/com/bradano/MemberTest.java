/*
 * Covers the member tab of MainActivity and the screens it opens: the guest and logged-in views,
 * the profile editor for avatar, name, sex and phone, the password dialog, the input checks in the
 * edit dialogs, and the settings for push and logout. State is checked on both sides, in the
 * application's member fields and in the server's copy read through GetMember.aspx. Edit dialogs
 * are reached by clicking a box and taking the latest dialog, then filled and confirmed through a
 * helper that clears toasts first. The camera path of the avatar relies on MediaScanner being
 * registered under the "media" authority.
 */
package com.bradano;

import static org.junit.Assert.*;
import static com.bradano.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.keluoli.*;
import com.bradano.widget.PhotoPopuWindow;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	/**
	 * These bytes are served for the picked album uri and written to the camera output file, so
	 * both upload paths send real image data.
	 */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	@Before
	public void setUp() {
		startServer();
	}

	@After
	public void after() {
		tearDown();
	}

	static JsonObject member() {
		// Reads the server's record of the member through the token the application currently
		// holds.
		return call("GetMember.aspx", "token", app().getMember_token()).getAsJsonObject();
	}

	static Dialog dialog(Activity a, int box) {
		a.findViewById(box).performClick();
		// Returns whichever dialog was shown last, so the click must be the one that opens the
		// wanted dialog.
		return ShadowDialog.getLatestDialog();
	}

	static void confirm(Dialog d, int input, String value, int button) {
		// Toasts are reset before confirming so a following waitToast sees only what this confirm
		// produced.
		ShadowToast.reset();
		((TextView) d.findViewById(input)).setText(value);
		d.findViewById(button).performClick();
	}

	static void loginWith(LoginActivity login, String phone, String pwd) {
		LoginTest.submit(login, R.id.login_button, R.id.login_phone_txt, phone, R.id.login_password_txt, pwd);
	}

	@Test
	public void memberTabShowsGuestThenProfileAndMenu() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		main.findViewById(R.id.guide_member_box).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.member_listview);
		assertEquals(View.VISIBLE, main.findViewById(R.id.member_button).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.member_message_box).getVisibility());
		// As a guest, each of the four menu rows must open the login screen instead of its own
		// target.
		for (int i = 0; i < 4; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			opened(LoginActivity.class);
		}
		main.findViewById(R.id.member_button).performClick();
		loginWith(next(LoginActivity.class), PHONE, PWD);
		// Pausing and resuming after login lets the tab reload the member's profile.
		mc.pause().resume();
		assertTrue(waitFor(() -> text(main, R.id.member_name).equals("昵称： 小美")));
		// Each text is a label followed by the value; for this member that is 3 orders and 2
		// favourites.
		assertEquals("我的订单： 3", text(main, R.id.member_order_text));
		assertEquals("我的收藏： 2", text(main, R.id.member_collect_text));
		assertEquals(View.GONE, main.findViewById(R.id.member_button).getVisibility());
		assertEquals(member().get("src").getAsString(), app().getMember_pic());
		ImageView avatar = main.findViewById(R.id.member_image);
		// The avatar is shown through the image loader's rounded displayer once the picture path
		// matching the server's src has loaded.
		assertTrue(waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
		Class<?>[] rows = { OrderActivity.class, CollectActivity.class, MemberSettingActivity.class, MemberSecurityActivity.class };
		for (int i = 0; i < 4; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			opened(rows[i]);
		}
		main.findViewById(R.id.member_order_text).performClick();
		opened(OrderActivity.class);
		main.findViewById(R.id.member_collect_text).performClick();
		opened(CollectActivity.class);

		// Renaming on the server directly, then pulling down on the member view, checks that a
		// pull reloads from the server and copies the new name into the application.
		call("UpdateMember.aspx", "token", app().getMember_token(), "name", "新名");
		View pull = main.findViewById(R.id.member_pull_refresh_view);
		// Moving from y 10 to 400 over two moves makes a downward drag of the pull view.
		int[] ys = { 10, 60, 400, 400 }, actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, ys[i], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(waitFor(() -> text(main, R.id.member_name).equals("昵称： 新名")));
		assertEquals("新名", app().getMember_name());
		stopServer(); // a reload that fails leaves the next return free to reset the guest view
		mc.pause().resume();
		// Resuming with the server stopped shows a loading dialog, and waiting for it to close
		// makes sure the failed request has ended before the menu is used.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> !loading.isShowing()));

		list.performItemClick(list.getChildAt(2), 2, 2);
		// Logging out from settings, reached through row 2, and then resuming must bring back the
		// guest view with an empty name.
		next(MemberSettingActivity.class).findViewById(R.id.member_setting_logout).performClick();
		mc.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.member_button).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.member_message_box).getVisibility());
		assertEquals("", text(main, R.id.member_name));
	}

	@Test
	public void memberInformationEditsAvatarNameSexPhone() throws Exception {
		login();
		// Marking external storage as mounted lets the photo popup go on to the camera;
		// dialogsRefuseBadInput leaves it unset to get the no-SD-card toast.
		ShadowEnvironment.setExternalStorageState("mounted");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		main.findViewById(R.id.guide_member_box).performClick();
		assertTrue(waitFor(() -> text(main, R.id.member_name).equals("昵称： 小美")));
		main.findViewById(R.id.member_information_box).performClick();
		MemberInformationActivity info = next(MemberInformationActivity.class);
		assertEquals("小美", text(info, R.id.member_information_name));
		assertEquals("女", text(info, R.id.member_information_sex));
		assertEquals(PHONE, text(info, R.id.member_information_phone));
		assertEquals("广东省广州市天河区体育西路103号", text(info, R.id.member_information_address));

		info.findViewById(R.id.member_information_image_box).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.photo_dialog_native).performClick();
		// The album choice starts a pick intent with request code 1, and the camera below uses
		// code 2.
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1, pick.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves the image bytes for the picked uri, so the activity
		// can read them when the result arrives.
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Each upload gets a new server path: the album upload ends in 1_1.png and the camera one
		// in 1_2.png. The application's picture must match the server's src.
		assertTrue(waitFor(() -> app().getMember_pic().endsWith("/Upload/avatar/1_1.png")));
		assertEquals(app().getMember_pic(), member().get("src").getAsString());

		// camera: the system media provider turns the file:// output into a content uri on a device
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		info.findViewById(R.id.member_information_image_box).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.photo_dialog_camera).performClick();
		IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(2, shot.requestCode);
		// The camera result carries no data, so the image must already be in the file named by
		// PhotoPopuWindow.upload_image_url, and the test writes it there before delivering the
		// result.
		try (FileOutputStream out = new FileOutputStream(PhotoPopuWindow.upload_image_url)) {
			out.write(PNG);
		}
		shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> app().getMember_pic().endsWith("/Upload/avatar/1_2.png")));
		ImageView avatar = info.findViewById(R.id.member_information_image);
		// The wait ends only once the avatar view holds a bitmap drawable decoded from the
		// uploaded bytes.
		assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 1));

		// The name is typed with spaces around it and must come back trimmed on screen and on the
		// server.
		confirm(dialog(info, R.id.member_information_name_box), R.id.modify_text_dialog_input, " 新昵称 ", R.id.modify_text_dialog_confirm);
		assertTrue(waitFor(() -> text(info, R.id.member_information_name).equals("新昵称")));
		Dialog sex = dialog(info, R.id.member_information_sex_box);
		// Selecting the first option and confirming must store sex code 0, as checked on both
		// sides below.
		sex.findViewById(R.id.modify_select_dialog_one_box).performClick();
		sex.findViewById(R.id.modify_radio_dialog_confirm).performClick();
		assertTrue(waitFor(() -> text(info, R.id.member_information_sex).equals("男")));
		// An eight-digit number passes the phone check; dialogsRefuseBadInput shows that seven,
		// nine and twelve digits fail.
		confirm(dialog(info, R.id.member_information_phone_box), R.id.modify_phone_dialog_input, "02012345", R.id.modify_phone_dialog_confirm);
		assertTrue(waitFor(() -> text(info, R.id.member_information_phone).equals("02012345")));
		JsonObject m = member();
		// The server and the application must hold the same name, sex code and phone after the
		// three edits.
		assertEquals("新昵称/0/02012345", m.get("name").getAsString() + "/" + m.get("sex").getAsString() + "/" + m.get("phone").getAsString());
		assertEquals("新昵称/0/02012345", app().getMember_name() + "/" + app().getMember_sex() + "/" + app().getMember_phone());

		info.findViewById(R.id.member_information_address_box).performClick();
		opened(AddressActivity.class);
		// Resuming MainActivity must show the edited name on the member tab.
		mc.pause().resume();
		assertTrue(waitFor(() -> text(main, R.id.member_name).equals("昵称： 新昵称")));
	}

	@Test
	public void passwordChangeThenLoginWithNewOnly() {
		login();
		MemberSecurityActivity security = Robolectric.buildActivity(MemberSecurityActivity.class).setup().get();
		Dialog d = dialog(security, R.id.member_security_password_box);
		((TextView) d.findViewById(R.id.modify_password_dialog_input)).setText("abc789");
		confirm(d, R.id.modify_password_dialog_input_confirm, "abc789", R.id.modify_password_dialog_confirm);
		waitToast("密码修改成功");
		// A successful change closes the dialog. After logout, the old password must fail and
		// leave status 0, while the new one logs in.
		assertFalse(d.isShowing());
		logout();
		loginWith(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE, PWD);
		waitToast("手机号或密码错误");
		assertEquals("0", app().getMember_status());
		loginWith(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE, "abc789");
		assertEquals("1", app().getMember_status());
		assertEquals("小美", member().get("name").getAsString());
	}

	@Test
	public void dialogsRefuseBadInput() {
		login();
		MemberInformationActivity info = Robolectric.buildActivity(MemberInformationActivity.class).setup().get();
		info.findViewById(R.id.member_information_image_box).performClick(); // no external storage for a photo
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_dialog_camera).performClick();
		waitToast("请先插入SD卡");
		// Without mounted storage, the camera choice only toasts and starts no activity.
		assertNull(shadowOf(info).getNextStartedActivityForResult());
		Dialog d = dialog(info, R.id.member_information_name_box);
		// The name dialog opens already filled with the current name, and spaces alone are
		// refused.
		assertEquals("小美", ((TextView) d.findViewById(R.id.modify_text_dialog_input)).getText().toString());
		confirm(d, R.id.modify_text_dialog_input, "  ", R.id.modify_text_dialog_confirm);
		waitToast("请输入内容");
		d = dialog(info, R.id.member_information_phone_box);
		confirm(d, R.id.modify_phone_dialog_input, "", R.id.modify_phone_dialog_confirm);
		waitToast("请输入号码");
		// The same dialog is reused for each value, and all three lengths are refused with the
		// same toast.
		for (String bad : new String[] { "1234567", "123456789", "138001380001" }) {
			confirm(d, R.id.modify_phone_dialog_input, bad, R.id.modify_phone_dialog_confirm);
			waitToast("请输入正确的号码");
		}
		MemberSecurityActivity security = Robolectric.buildActivity(MemberSecurityActivity.class).setup().get();
		d = dialog(security, R.id.member_security_password_box);
		// Fields keep their text between confirms. A blank first field is refused, and so is a
		// blank first field with the second set. Then "abc780" against "abc789" gets the mismatch
		// toast.
		confirm(d, R.id.modify_password_dialog_input, " ", R.id.modify_password_dialog_confirm);
		waitToast("请输入密码");
		confirm(d, R.id.modify_password_dialog_input_confirm, "abc789", R.id.modify_password_dialog_confirm);
		waitToast("请输入密码");
		confirm(d, R.id.modify_password_dialog_input, "abc780", R.id.modify_password_dialog_confirm);
		waitToast("密码输入不一致");
		// Idling the main looper lets any request the dialogs might have started finish before the
		// server's record is read.
		shadowOf(Looper.getMainLooper()).idle();
		JsonObject m = member();
		assertEquals("小美/" + PHONE, m.get("name").getAsString() + "/" + m.get("phone").getAsString());
		login(); // the password is unchanged
	}

	@Test
	public void settingsKeepPushAndLogOut() {
		login();
		MemberSettingActivity settings = Robolectric.buildActivity(MemberSettingActivity.class).setup().get();
		View push = settings.findViewById(R.id.member_setting_push);
		// The toggle's state shows in the drawable its background was created from, and
		// setting_button_2 goes with the stored value "1".
		assertEquals(R.drawable.setting_button_1, shadowOf(push.getBackground()).getCreatedFromResId());
		push.performClick();
		assertEquals(R.drawable.setting_button_2, shadowOf(push.getBackground()).getCreatedFromResId());
		// The choice is written to the shared preferences file read here, so it outlasts the
		// activity.
		assertEquals("1", app().getSharedPreferences("keluoli_sysini", Context.MODE_PRIVATE).getString("member_push", ""));
		// A new settings screen must read the saved value back, and a second click turns push off,
		// shown by the application as "0".
		settings = Robolectric.buildActivity(MemberSettingActivity.class).setup().get();
		assertEquals(R.drawable.setting_button_2, shadowOf(settings.findViewById(R.id.member_setting_push).getBackground()).getCreatedFromResId());
		settings.findViewById(R.id.member_setting_push).performClick();
		assertEquals("0", app().getMember_push());

		// Logout clears the status and the token, so the order tab of a new MainActivity must send
		// the user to login.
		settings.findViewById(R.id.member_setting_logout).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("0", app().getMember_status());
		assertEquals("", app().getMember_token());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.guide_order_box).performClick();
		opened(LoginActivity.class);
	}

	/** Stand-in for the device's media provider, which answers MediaStore.scanFile. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Every call, whatever its method, is answered with a bundle holding one content uri under
		 * EXTRA_STREAM. This covers the media scan the camera path makes once the photo file is
		 * written.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return b;
		}

		/**
		 * Only creation reports success, and every other method returns null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
