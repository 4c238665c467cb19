/*
 * Started service that downloads an apk on a background thread and then, back on the main thread,
 * launches the system installer for it. onStartCommand reads the URL from the "download" extra.
 * download writes the file under a name taken from the URL's last path segment. The posted
 * runnable calls stopSelf with this start's id whether or not a file was produced.
 */
package com.bradano.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk named by the "download" extra into the keluoli folder on external
 * storage, then asks the system to install it.
 */
public class AppUpgradeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String download = intent.getStringExtra("download");
		new Thread(new Runnable() {

			@Override
			public void run() {
				final File file = download(download);
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (file != null) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// FLAG_ACTIVITY_NEW_TASK is required because the installer is started
							// from a service, not from an activity.
							startActivity(install);
						}
						// stopSelf(startId) stops the service only if no later start has arrived,
						// so an overlapping download is not cut short.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// START_NOT_STICKY means a killed service is not restarted, so onStartCommand is not
		// called again with a null intent.
		return START_NOT_STICKY;
	}

	private File download(String download) {
		File dir = new File(Environment.getExternalStorageDirectory(), "keluoli");
		// A URL ending in /files/app.apk is saved as keluoli/app.apk; a URL with no slash keeps
		// its whole text as the name, because lastIndexOf returns -1.
		File file = new File(dir, download.substring(download.lastIndexOf('/') + 1));
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(download).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns null, so no install is attempted.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so that a failed download leaves nothing behind to
			// install.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
