// Stand-in for the Baidu map SDK's InfoWindow (com.baidu.mapapi.map): a bitmap shown at a position (taps on it are not passed on).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmap;
	final LatLng position;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.position = position;
	}
}
