/*
 * Checks the login and register screens against the test server through submit, which fills
 * EditTexts, taps a button and reads back the toast. Client-side checks and server refusals are
 * told apart only by their toast text. A successful submit shows no toast and finishes the
 * activity. After that, the application's member fields and the server's record fetched by token
 * must agree.
 */
package com.bradano;

import static com.bradano.ProductTest.open;
import static com.bradano.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.bradano.application.UILApplication;
import com.bradano.keluoli.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		startServer();
	}

	@After
	public void after() {
		tearDown();
	}

	/** Types the values into the EditTexts, presses the button and returns the toast shown (after the server's answer). */
	static String submit(Activity a, int button, Object... idText) {
		// idText holds pairs of view id and text: even indices are ids and odd ones are the
		// strings to type. An odd length throws on the last index.
		for (int i = 0; i < idText.length; i += 2)
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		// Resetting first means a toast from an earlier submit can't be mistaken for this one, and
		// a submit that succeeds returns null.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// The wait's result is ignored, so a press that neither toasts nor finishes still returns,
		// with null.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void login() {
		LoginActivity a = open(LoginActivity.class);
		String both = a.getString(R.string.login_phone);
		// An empty phone and a blank password both bring the same login_phone message.
		assertEquals(both, submit(a, R.id.login_button, R.id.login_phone_txt, "", R.id.login_password_txt, "123456"));
		assertEquals(both, submit(a, R.id.login_button, R.id.login_phone_txt, PHONE, R.id.login_password_txt, " "));
		// Only the password is retyped, and the phone entered by the previous call stays in its
		// field.
		assertEquals("手机号或密码错误", submit(a, R.id.login_button, R.id.login_password_txt, "000000"));
		assertEquals("0", app().getMember_status());
		assertNull(submit(a, R.id.login_button, R.id.login_password_txt, PWD));
		assertTrue(a.isFinishing());
		assertEquals("1", app().getMember_status());
		assertEquals("小美", app().getMember_name());
		assertEquals("小美", call("GetMember.aspx", "token", app().getMember_token()).getAsJsonObject().get("name").getAsString());
		// With no target extra, a successful login sets no result intent.
		assertNull(shadowOf(a).getResultIntent());
	}

	@Test
	public void loginAskedByAnotherScreen() {
		// With the target "reservationdetail", the screen must finish with RESULT_OK and an intent
		// carrying the member's name.
		LoginActivity a = open(LoginActivity.class, "target", "reservationdetail");
		submit(a, R.id.login_button, R.id.login_phone_txt, "13900139000", R.id.login_password_txt, "654321");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("阿琳", shadowOf(a).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void register() {
		LoginActivity l = open(LoginActivity.class);
		l.findViewById(R.id.top_button).performClick();
		assertTrue(l.isFinishing());
		RegisterActivity a = next(RegisterActivity.class);
		int b = R.id.register_button, name = R.id.register_name_txt, phone = R.id.register_phone_txt,
				pwd = R.id.register_password_txt, pwd2 = R.id.register_password_confirm_txt;
		// Each call types only the fields it lists, and earlier entries stay. The form therefore
		// fills one field per step, and each step must show the next missing or invalid field's
		// message.
		assertEquals(a.getString(R.string.register_name), submit(a, b));
		assertEquals(a.getString(R.string.register_phone), submit(a, b, name, "小新"));
		assertEquals("请输入正确电话号码", submit(a, b, phone, "1370013700"));
		assertEquals(a.getString(R.string.register_password), submit(a, b, phone, "13700137000"));
		assertEquals(a.getString(R.string.register_password_confirm), submit(a, b, pwd, "111111"));
		assertEquals("密码不一致", submit(a, b, pwd2, "111112"));
		// The server refuses a phone that is already registered. The last step switches to a new
		// number and must succeed with no toast.
		assertEquals("该手机号已注册", submit(a, b, phone, PHONE, pwd2, "111111"));
		assertNull(submit(a, b, phone, "87654321"));
		assertTrue(a.isFinishing());
		UILApplication app = app();
		assertEquals("1", app.getMember_status());
		assertEquals("小新", app.getMember_name());
		assertEquals("87654321", call("GetMember.aspx", "token", app.getMember_token()).getAsJsonObject().get("phone").getAsString());
	}
}
