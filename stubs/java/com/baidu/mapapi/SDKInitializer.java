// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi): keeps the context the map stand-ins load resources from.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}
}
