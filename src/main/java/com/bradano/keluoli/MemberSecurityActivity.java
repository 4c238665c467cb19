/*
 * Account security screen whose single action changes the password. A ModityPasswordDialog
 * collects the new value, post_password sends it together with the member token, and the server's
 * info message is shown as a toast. Nothing in the UILApplication cache is changed by this screen.
 * Requests carry this screen's tag, so onStop can cancel any that are still in flight.
 */
package com.bradano.keluoli;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradano.application.UILApplication;
import com.bradano.http.StringRequest;
import com.bradano.widget.ModityPasswordDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 账户安全: changes the password.
 */
public class MemberSecurityActivity extends BaseActivity {

	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.member_security_password_box, click = "clickEvent")
	LinearLayout member_security_password_box;

	UILApplication application;
	String TAG = "MEMBER_SECURITY";
	/**
	 * Kept as a field so its listener can dismiss the dialog it belongs to.
	 */
	ModityPasswordDialog passwordDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_security);
		application = (UILApplication) getApplicationContext();
		top_text.setText("账户安全");
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.member_security_password_box:
			passwordDialog = new ModityPasswordDialog(this, new ModityPasswordDialog.ModityPasswordListener() {
				@Override
				public void onClick(String data) {
					passwordDialog.dismiss();
					// Dismissing before posting leaves only the loading dialog on screen during
					// the request.
					post_password(data);
				}
			}, "修改密码");
			passwordDialog.show();
			break;
		}
	}

	private void post_password(final String pwd) {
		onDialogStart();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/UpdatePassword.aspx", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The loading dialog is closed before parsing, so a malformed reply cannot
						// leave it showing.
						onDialogEnd();
						try {
							// The toast shows the server's info text for success and failure
							// alike; the status field is never read.
							showToast(MemberSecurityActivity.this, new JSONObject(response).getString("info"));
						} catch (Exception e) {
							System.out.println("Exception-" + e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(MemberSecurityActivity.this, "提交失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", application.getMember_token());
				// Sent as the POST form fields token and pwd.
				params.put("pwd", pwd);
				return params;
			}
		};
		application.addToRequestQueue(stringRequest, TAG);
	}

	@Override
	protected void onStop() {
		application.cancelPendingRequests(TAG);
		super.onStop();
	}
}
