// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): an icon at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}

	public int getZIndex() {
		return zIndex;
	}

	public LatLng getPosition() {
		return position;
	}
}
