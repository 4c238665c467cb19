/*
 * Turns a Volley error into a user-facing message taken from the app's string resources. Timeouts
 * give the server-down text, server and auth failures are handed to handleServerError, network
 * failures give the no-internet text, and anything else gives the generic text. handleServerError
 * reads the "error" value from the response body for statuses 401, 404 and 422.
 */
package com.bradano.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradano.keluoli.R;

import java.util.Map;

public class VolleyErrorHelper {
	/**
	 * Determines the type of error and returns the appropriate message
	 * 
	 * @param error
	 * @param context
	 * @return
	 */
	public static String getMessage(Object error, Context context) {
		// Since the parameter is an Object, any value is accepted; anything that matches none of
		// the checks, null included, gets the generic text.
		if (error instanceof TimeoutError) {
			return context.getResources().getString(
					R.string.generic_server_down);
		} else if (isServerProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.no_internet);
		}
		return context.getResources().getString(R.string.generic_error);
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	private static String handleServerError(Object err, Context context) {
		// Only reached after isServerProblem matched, so the value is a VolleyError subclass and
		// the cast holds.
		VolleyError error = (VolleyError) err;
		NetworkResponse response = error.networkResponse;
		String message = null;
		// A null response means no HTTP status was received, so the generic text is used.
		if (response != null) {
			switch (response.statusCode) {
			// For 401, 404 and 422 the body is expected to be a flat string map. Its "error" value
			// is used, otherwise the Volley message, or the generic text when that is null.
			case 401:
			case 404:
			case 422:
				try {
					// The body bytes are decoded with the platform default charset before Gson
					// parses them.
					Map<String, String> result = new Gson().fromJson(
							new String(response.data),
							new TypeToken<Map<String, String>>() {
							}.getType());
					if (result != null && result.containsKey("error")) {
						message = result.get("error");
					} else {
						message = error.getMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = error.getMessage();
				}
				break;
			// Other statuses, such as 500, give the server-down text whatever the body holds.
			default:
				message = context.getResources().getString(
						R.string.generic_server_down);
				break;
			}
		} else {
			message = context.getResources().getString(R.string.generic_error);
		}
		// Last guard: a null "error" value or a null Volley message becomes the generic text.
		return message != null ? message : context.getResources().getString(R.string.generic_error);
	}
}
