// Stand-in for afinal's FinalHttp (net.tsz.afinal): a GET on a background thread, callbacks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void get(final String url, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack cb = callBack;
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				cb.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						throw new IOException("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					conn.disconnect();
					final String body = new String(out.toByteArray(), "UTF-8");
					main.post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					main.post(new Runnable() {
						@Override
						public void run() {
							cb.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}, "FinalHttp").start();
	}
}
