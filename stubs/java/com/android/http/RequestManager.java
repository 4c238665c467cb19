// Stand-in for the RequestManager of the Volley wrapper library (com.android.http): holds its own Volley queue.
package com.android.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	private static final RequestManager INSTANCE = new RequestManager();
	private RequestQueue queue;

	public static RequestManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		if (queue != null) {
			queue.stop();
		}
		queue = Volley.newRequestQueue(context);
	}
}
