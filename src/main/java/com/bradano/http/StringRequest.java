/*
 * Volley string request whose parser ignores any charset named in the response headers and decodes
 * the body bytes as UTF-8, while the cache entry is still built from those headers.
 */
package com.bradano.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * Volley string request that always decodes the body as UTF-8, whatever the Content-Type says.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

	public StringRequest(String url, Listener<String> listener, ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	public StringRequest(int method, String url, Listener<String> listener, ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Volley's own parser takes the charset from Content-Type, so a reply that omits or
		// misstates it could garble Chinese text; here the bytes are always read as UTF-8.
		String parsed = new String(response.data, Charset.forName("UTF-8"));
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
