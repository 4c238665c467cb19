// Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map): a linear mapping between LatLng and view pixels,
// the view's centre showing the map centre, 256 << zoom pixels for 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, map.zoom));
	}

	public Point toScreenLocation(LatLng p) {
		double d = degreesPerPixel();
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + (p.longitude - map.center.longitude) / d),
				(int) Math.round(map.view.getHeight() / 2.0 - (p.latitude - map.center.latitude) / d));
	}

	public LatLng fromScreenLocation(Point p) {
		double d = degreesPerPixel();
		return new LatLng(map.center.latitude - (p.y - map.view.getHeight() / 2.0) * d,
				map.center.longitude + (p.x - map.view.getWidth() / 2.0) * d);
	}
}
