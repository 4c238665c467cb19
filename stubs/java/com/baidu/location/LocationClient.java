// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): start() hands its listeners,
// on the main thread, the device's last known location from Android's LocationManager (nothing when there is none,
// or when stop() came first).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location found = null;
		for (String p : lm.getAllProviders()) {
			if (found == null) {
				found = lm.getLastKnownLocation(p);
			}
		}
		if (found == null) {
			return;
		}
		final BDLocation location = new BDLocation(found.getLatitude(), found.getLongitude(), found.getAccuracy());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
