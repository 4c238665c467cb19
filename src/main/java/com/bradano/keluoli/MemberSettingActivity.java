/*
 * Settings screen that switches the member's push flag between "1" and "0" in UILApplication and
 * logs out by clearing the session fields there. Both actions are local to the application object;
 * no request is sent.
 */
package com.bradano.keluoli;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置: push on ("1") or off ("0"), and logging out.
 */
public class MemberSettingActivity extends BaseActivity {

	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.member_setting_push, click = "clickEvent")
	ImageView member_setting_push;
	@ViewInject(id = R.id.member_setting_logout, click = "clickEvent")
	TextView member_setting_logout;

	UILApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_setting);
		application = (UILApplication) getApplicationContext();
		top_text.setText("设置");
		show_push();
	}

	private void show_push() {
		// "1" shows setting_button_2, and every other value shows setting_button_1, so an
		// unexpected flag appears as off.
		member_setting_push.setBackgroundResource(application.getMember_push().equals("1")
				? R.drawable.setting_button_2 : R.drawable.setting_button_1);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.member_setting_push:
			application.setMember_push(application.getMember_push().equals("1") ? "0" : "1");
			show_push();
			break;
		case R.id.member_setting_logout:
			// Setting status to "0" and emptying the token ends the session locally; the server is
			// not told.
			application.setMember_status("0");
			application.setMember_token("");
			showToast(this, "已退出登录");
			finish();
			break;
		}
	}
}
