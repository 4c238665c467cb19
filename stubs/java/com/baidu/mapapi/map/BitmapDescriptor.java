// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): holds a Bitmap (and the View it was drawn from).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {

	final Bitmap bitmap;
	View view;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
