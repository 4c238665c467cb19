/*
 * Profile screen that shows the member's fields from the UILApplication cache and changes them
 * through server round trips. onResume redraws from the cache and fetches the address again, since
 * it can change while AddressActivity is open. Name, sex and phone are edited in dialogs and sent
 * by post_data. An avatar arrives in onActivityResult, is Base64-encoded and is posted the same
 * way. return_data writes a change back to the cache only when the server's status is "1", then
 * redraws. All requests share one tag, so onStop can cancel those still pending.
 */
package com.bradano.keluoli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradano.application.UILApplication;
import com.bradano.http.StringRequest;
import com.bradano.widget.ModityPhoneDialog;
import com.bradano.widget.ModitySelectDialog;
import com.bradano.widget.ModityTextDialog;
import com.bradano.widget.PhotoPopuWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 个人信息: avatar, nickname, sex ("0" 男, "1" 女), phone and addresses; each edit is sent to the
 * server and then kept in the application.
 */
public class MemberInformationActivity extends BaseActivity {

	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.member_information_image_box, click = "clickEvent")
	LinearLayout member_information_image_box;
	@ViewInject(id = R.id.member_information_image)
	ImageView member_information_image;
	@ViewInject(id = R.id.member_information_name_box, click = "clickEvent")
	LinearLayout member_information_name_box;
	@ViewInject(id = R.id.member_information_name)
	TextView member_information_name;
	@ViewInject(id = R.id.member_information_sex_box, click = "clickEvent")
	LinearLayout member_information_sex_box;
	@ViewInject(id = R.id.member_information_sex)
	TextView member_information_sex;
	@ViewInject(id = R.id.member_information_phone_box, click = "clickEvent")
	LinearLayout member_information_phone_box;
	@ViewInject(id = R.id.member_information_phone)
	TextView member_information_phone;
	@ViewInject(id = R.id.member_information_address_box, click = "clickEvent")
	LinearLayout member_information_address_box;
	@ViewInject(id = R.id.member_information_address)
	TextView member_information_address;

	/**
	 * Process-wide store for the token and profile fields; every draw and request reads it, so
	 * onCreate sets it before anything else uses it.
	 */
	UILApplication application;
	/**
	 * Tag put on every request queued here so onStop can cancel them as a group.
	 */
	String TAG = "MEMBER_INFORMATION";
	/**
	 * The dialogs are kept in fields so each listener can dismiss the instance that called it.
	 */
	ModityTextDialog textDialog;
	ModitySelectDialog selectDialog;
	ModityPhoneDialog phoneDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_information);
		application = (UILApplication) getApplicationContext();
		top_text.setText("个人信息");
		// The avatar is drawn once here and again only after a successful upload, while the text
		// fields are redrawn on every resume.
		show_image();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the cache at once; load_address may then replace the address and redraw
		// again when its reply arrives.
		show_data();
		load_address();
	}

	/**
	 * The addresses are edited in AddressActivity: reads the member's address again from the server.
	 */
	private void load_address() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/GetMember.aspx", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// getString throws on a missing key; because the address is stored
							// first, a reply with address but no address_id still updates the
							// address before the exception is logged.
							application.setMember_address(json.getString("address"));
							application.setMember_address_id(json.getString("address_id"));
							show_data();
						} catch (Exception e) {
							System.out.println("Exception-" + e.toString());
						}
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The token is the only field this request sends.
				params.put("token", application.getMember_token());
				return params;
			}
		};
		application.addToRequestQueue(stringRequest, TAG);
	}

	private void show_data() {
		member_information_name.setText(application.getMember_name());
		// Any stored value other than "1" is shown as 男.
		member_information_sex.setText(application.getMember_sex().equals("1") ? "女" : "男");
		member_information_phone.setText(application.getMember_phone());
		member_information_address.setText(application.getMember_address());
	}

	private void show_image() {
		// An empty picture URL selects the bundled placeholder instead of loading through
		// ImageLoader.
		if (application.getMember_pic().equals("")) {
			member_information_image.setImageResource(R.drawable.member_image_ico);
		} else {
			ImageLoader.getInstance().displayImage(application.getMember_pic(), member_information_image,
					UILApplication.options);
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.member_information_image_box:
			// The chosen image is handled in onActivityResult, which reads it for request codes 1
			// and 2.
			new PhotoPopuWindow(this).showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.member_information_name_box:
			textDialog = new ModityTextDialog(this, new ModityTextDialog.ModityTextListener() {
				@Override
				public void onClick(String data) {
					textDialog.dismiss();
					// The edit dialog is dismissed before posting, so the loading dialog from
					// post_data is the only one showing.
					post_data("UpdateMember.aspx", "name", data);
				}
			}, "修改昵称", application.getMember_name());
			textDialog.show();
			break;
		case R.id.member_information_sex_box:
			selectDialog = new ModitySelectDialog(this, new ModitySelectDialog.ModitySelectListener() {
				@Override
				public void onClick(String data) {
					selectDialog.dismiss();
					post_data("UpdateMember.aspx", "sex", data);
				}
			}, "修改性别", application.getMember_sex().equals("1") ? "1" : "0");
			selectDialog.show();
			break;
		case R.id.member_information_phone_box:
			phoneDialog = new ModityPhoneDialog(this, new ModityPhoneDialog.ModityPhoneListener() {
				@Override
				public void onClick(String data) {
					phoneDialog.dismiss();
					post_data("UpdateMember.aspx", "phone", data);
				}
			}, "修改手机号码", application.getMember_phone());
			phoneDialog.show();
			break;
		case R.id.member_information_address_box:
			// No result is awaited; onResume reloads the address when this screen returns.
			openActivity(AddressActivity.class);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick ends here and sends nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			InputStream in = null;
			// Request code 1 opens the content URI carried by the result intent; code 2 opens the
			// file path held in PhotoPopuWindow.upload_image_url; any other case leaves in null
			// and returns.
			if (requestCode == 1 && data != null && data.getData() != null) {
				in = getContentResolver().openInputStream(data.getData());
			} else if (requestCode == 2 && PhotoPopuWindow.upload_image_url != null) {
				in = new FileInputStream(new File(PhotoPopuWindow.upload_image_url));
			}
			if (in == null) {
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the whole image into memory; the loop stops as soon as read returns 0 or -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// NO_WRAP keeps the Base64 text on one line, so it travels as a single form value.
			post_data("UploadAvatar.aspx", "image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			// Any failure while opening or reading the stream shows this toast and posts nothing.
			showToast(this, "读取图片失败");
			System.out.println("Exception-" + e.toString());
		}
	}

	/**
	 * Sends one change (name, sex, phone or the avatar image) and keeps it when the server agrees.
	 */
	private void post_data(String url, final String key, final String value) {
		// The loading dialog stays up until one of the two listeners runs.
		onDialogStart();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop.example/Member/app/" + url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onDialogEnd();
						return_data(response, key, value);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(MemberInformationActivity.this, "提交失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", application.getMember_token());
				// key names the form field sent beside the token, for example name with the new
				// nickname or image with the Base64 text.
				params.put(key, value);
				return params;
			}
		};
		application.addToRequestQueue(stringRequest, TAG);
	}

	private void return_data(String response, String key, String value) {
		try {
			JSONObject json = new JSONObject(response);
			// The server's info message is shown whatever the status turns out to be.
			showToast(this, json.getString("info"));
			// Only status "1" changes the cache; any other status leaves the shown values as they
			// were.
			if (!json.getString("status").equals("1")) {
				return;
			}
			if (key.equals("image")) {
				// For the avatar, the cache stores the URL returned in src rather than the
				// uploaded data, and the image is reloaded from that URL.
				application.setMember_pic(json.getString("src"));
				show_image();
			} else if (key.equals("name")) {
				// Text fields store the value that was sent, not anything read from the reply.
				application.setMember_name(value);
			} else if (key.equals("sex")) {
				application.setMember_sex(value);
			} else if (key.equals("phone")) {
				application.setMember_phone(value);
			}
			show_data();
		} catch (Exception e) {
			System.out.println("Exception-" + e.toString());
		}
	}

	@Override
	protected void onStop() {
		// Cancelling here drops replies meant for a screen that is no longer visible; onResume
		// fetches the address again when the screen returns.
		application.cancelPendingRequests(TAG);
		super.onStop();
	}
}
