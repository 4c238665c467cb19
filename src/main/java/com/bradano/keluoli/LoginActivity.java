/*
 * Shows a phone-and-password login form and posts it to the shop's login endpoint through the
 * application's shared Volley queue, with a progress dialog open while the request runs. The JSON
 * reply is handled in return_data. Status "1" stores the token and name on the application object
 * and closes the screen. Status "0" shows the server's info text, and anything else shows a
 * generic failure toast. If the screen was opened with a non-empty "target" extra, init sets
 * isBack, and a successful login also hands the member name back to the caller as an OK result.
 */
package com.bradano.keluoli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradano.application.UILApplication;
import com.bradano.http.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Application object cast from the application context; the stored member phone is read from
	 * it and the login result is written back to it.
	 */
	UILApplication application;

	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(click="clickEvent",id = R.id.top_back)
	ImageView top_back;
	@ViewInject(click="clickEvent",id = R.id.top_button)
	TextView top_button;
	@ViewInject(id = R.id.login_phone_txt)
	EditText login_phone_txt;
	@ViewInject(id = R.id.login_password_txt)
	EditText login_password_txt;

	@ViewInject(click="clickEvent",id = R.id.login_button)
	TextView login_button;

	String TAG = "LOGIN";
	/**
	 * getParams reads these fields rather than copies of them, so the values sent are whatever the
	 * fields hold when the queue builds the request body.
	 */
	String phone = "", password = "";

	String status = "",info = "",token = "",name = "";
	
	/**
	 * Stays false unless the launching intent carries a non-empty "target" extra; return_data
	 * checks it to decide whether to set a result before finishing.
	 */
	Boolean isBack = false;// 用于相应activity的返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		init();
	}

	private void init() {

		application = (UILApplication) getApplicationContext();

		top_button.setText("注册");
		top_button.setVisibility(View.VISIBLE);
		top_text.setText("快捷登陆");

		// Prefills only when a phone is already stored, so an empty stored value leaves the hint
		// visible.
		if(!application.getMember_phone().equals("")) {
			login_phone_txt.setText(application.getMember_phone());
		}

		// 获得登陆后需要返回的目标页面
		Intent intent = getIntent();
		// For example, "target"="maps" sets isBack, while an empty or absent extra leaves it
		// false.
		if (intent.hasExtra("target")) {
			if (!intent.getStringExtra("target").equals("")) {
				isBack = true;
			}
		}

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		// Finishing after opening registration removes this screen from the back stack.
		case R.id.top_button:
			openActivity(RegisterActivity.class);
			this.finish();
			break;
		case R.id.login_button:
			check_inputbox();
			break;
		default:
			break;
		}
	}

	private void check_inputbox() {

		// Trimming makes whitespace-only input count as empty, so it is rejected before any
		// request is sent.
		phone = login_phone_txt.getText().toString().trim();
		password = login_password_txt.getText().toString().trim();

		if (phone.equals("")) {
			showToast(this, getString(R.string.login_phone));
		} else if (password.equals("")) {
			showToast(this, getString(R.string.login_phone));
		} else {
			post_login();
		}

	}

	private void post_login() {

		// Both response listeners end this dialog, so it closes on success and on failure.
		onDialogStart();

		StringRequest request = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/login.aspx" ,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						return_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(LoginActivity.this, "提交失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("phone", phone);
				params.put("pwd", password);
				
				return params;
			}
		};

		// The "LOGIN" tag lets the queue identify this screen's requests as a group.
		application.addToRequestQueue(request, TAG);

	}

	private void return_data(String response) {

		// Reset so that a reply that cannot be parsed falls through to the generic failure toast
		// instead of reusing an earlier status.
		status = "";
		try {
			status = new JSONObject(response).getString("status");
			info = new JSONObject(response).getString("info");
			token = new JSONObject(response).getString("token");
			name = new JSONObject(response).getString("name");
			
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		// For example, {"status":"0","info":"..."} shows that info text and keeps the form open.
		if (status.equals("0")) {
			
			showToast(this, info);
			
		} else if (status.equals("1")) {// 返回刚刚的页面
			
			application.setMember_status(status);
			application.setMember_token(token);
			application.setMember_name(name);
			// 如果从其他页面过来的话就需要返回
			if (isBack) {
				Intent data = new Intent();
				data.putExtra("name", name);
				// The caller receives the member name in the result intent under "name".
				setResult(Activity.RESULT_OK, data);
			}
			finish();
			
		} else {
			showToast(this, "提交失败");
		}

	}

}
