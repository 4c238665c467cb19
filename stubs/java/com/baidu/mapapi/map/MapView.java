// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): a plain View that draws the markers, my location
// and the info window of its BaiduMap; a tap on a marker's icon reaches OnMarkerClickListener, elsewhere OnMapClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8F0E0);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	private Rect bounds(Bitmap b, LatLng at) {
		Point p = map.getProjection().toScreenLocation(at);
		return new Rect(p.x - b.getWidth() / 2, p.y - b.getHeight(), p.x - b.getWidth() / 2 + b.getWidth(), p.y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (map.myLocationEnabled && map.myLocation != null) {
			Point p = map.getProjection().toScreenLocation(new LatLng(map.myLocation.latitude, map.myLocation.longitude));
			paint.setColor(0xFF3377FF);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
		for (Marker m : map.markers) {
			if (m.icon != null && m.icon.bitmap != null) {
				canvas.drawBitmap(m.icon.bitmap, null, bounds(m.icon.bitmap, m.position), null);
			}
		}
		InfoWindow w = map.infoWindow;
		if (w != null && w.bitmap != null && w.bitmap.bitmap != null) {
			canvas.drawBitmap(w.bitmap.bitmap, null, bounds(w.bitmap.bitmap, w.position), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int x = (int) event.getX(), y = (int) event.getY();
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker m = map.markers.get(i);
			if (m.icon != null && m.icon.bitmap != null && bounds(m.icon.bitmap, m.position).contains(x, y)) {
				if (map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick(m);
				}
				return true;
			}
		}
		if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point(x, y)));
		}
		return true;
	}
}
