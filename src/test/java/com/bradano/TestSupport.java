package com.bradano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.server.ShopServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Shared test helper: a fresh shop server reached through the JVM's proxy properties, waits on the main looper,
 * direct calls to the server and a real login stored in the app.
 */
public final class TestSupport {
	public static final String PHONE = "13800138000", PWD = "123456";
	private static ShopServer server;

	private TestSupport() {
	}

	/** Starts a new server with fresh data (stopping the previous one) and points the proxy properties at it. */
	public static ShopServer startServer() {
		stopServer();
		server = new ShopServer();
		try {
			System.setProperty("http.proxyPort", String.valueOf(server.start()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.clearProperty("http.nonProxyHosts");
		return server;
	}

	/** The running server. */
	public static ShopServer server() {
		return server;
	}

	public static void stopServer() {
		if (server != null) server.stop();
		server = null;
	}

	/** After a test: stops the app's Volley queue and the server. */
	public static void tearDown() {
		app().getRequestQueue().stop();
		stopServer();
	}

	public static UILApplication app() {
		return (UILApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; false when the timeout passed first. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > deadline) return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 10000);
	}

	/** Waits until the latest toast shows the text. */
	public static void waitToast(String text) {
		assertTrue(text + " / " + ShadowToast.getTextOfLatestToast(), waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Calls http://shop.example/Member/app/&lt;name&gt; through the proxy: a POST of the key/value pairs, or a GET without any. */
	public static JsonElement call(String name, String... kv) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/Member/app/" + name).openConnection();
			if (kv.length > 0) {
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < kv.length; i += 2)
					body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			return JsonParser.parseString(new String(buf.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs in the test member through the server and stores it in the app as the member screens would. */
	public static String login() {
		return login(PHONE, PWD);
	}

	public static String login(String phone, String pwd) {
		JsonObject r = call("login.aspx", "phone", phone, "pwd", pwd).getAsJsonObject();
		if (!"1".equals(r.get("status").getAsString())) throw new IllegalStateException(r.get("info").getAsString());
		String token = r.get("token").getAsString();
		JsonObject m = call("GetMember.aspx", "token", token).getAsJsonObject();
		UILApplication app = app();
		app.setMember_status("1");
		app.setMember_token(token);
		app.setMember_name(m.get("name").getAsString());
		app.setMember_phone(m.get("phone").getAsString());
		app.setMember_sex(m.get("sex").getAsString());
		app.setMember_pic(m.get("src").getAsString());
		app.setMember_address(m.get("address").getAsString());
		app.setMember_address_id(m.get("address_id").getAsString());
		return token;
	}

	/** Logs out as the settings screen does. */
	public static void logout() {
		app().setMember_status("0");
		app().setMember_token("");
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The intent of the screen started last, checked against the expected class. */
	public static Intent opened(Class<?> expected) {
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Builds the screen started last from its real intent. */
	public static <T extends Activity> T next(Class<T> expected) {
		return Robolectric.buildActivity(expected, opened(expected)).setup().get();
	}
}
