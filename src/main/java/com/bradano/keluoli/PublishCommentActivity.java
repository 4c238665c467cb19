/*
 * Collects a two-part star rating and a text review for the order passed in the list extra, and
 * posts them to the evaluation endpoint. init copies the order's number, product, shop ids and
 * names into strings and groups the star views into two arrays. Star clicks update PGrade and
 * SGrade, and the submit button runs check_data, then update_data, then return_data. On success
 * the screen returns RESULT_OK to its caller and closes.
 */
package com.bradano.keluoli;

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
import com.bradano.entity.Order;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCommentActivity extends BaseActivity {

	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(id = R.id.publish_comment_title)
	TextView publish_comment_title;
	@ViewInject(id = R.id.publish_comment_button, click = "clickEvent")
	TextView publish_comment_button;
	@ViewInject(id = R.id.publish_comment_content)
	EditText publish_comment_content;

	@ViewInject(id = R.id.publish_comment_work_star_1, click = "clickEvent")
	ImageView publish_comment_work_star_1;
	@ViewInject(id = R.id.publish_comment_work_star_2, click = "clickEvent")
	ImageView publish_comment_work_star_2;
	@ViewInject(id = R.id.publish_comment_work_star_3, click = "clickEvent")
	ImageView publish_comment_work_star_3;
	@ViewInject(id = R.id.publish_comment_work_star_4, click = "clickEvent")
	ImageView publish_comment_work_star_4;
	@ViewInject(id = R.id.publish_comment_work_star_5, click = "clickEvent")
	ImageView publish_comment_work_star_5;
	@ViewInject(id = R.id.publish_comment_service_star_1, click = "clickEvent")
	ImageView publish_comment_service_star_1;
	@ViewInject(id = R.id.publish_comment_service_star_2, click = "clickEvent")
	ImageView publish_comment_service_star_2;
	@ViewInject(id = R.id.publish_comment_service_star_3, click = "clickEvent")
	ImageView publish_comment_service_star_3;
	@ViewInject(id = R.id.publish_comment_service_star_4, click = "clickEvent")
	ImageView publish_comment_service_star_4;
	@ViewInject(id = R.id.publish_comment_service_star_5, click = "clickEvent")
	ImageView publish_comment_service_star_5;

	/**
	 * Indexes 0 to 4 hold stars 1 to 5, and the star methods rely on this when filling by
	 * position.
	 */
	ImageView[] work_list;
	ImageView[] service_list;

	Order order;
	UILApplication application;
	String TAG = "PUBLISHCOMMENT";
	ImageLoader imageLoader = ImageLoader.getInstance();
	String status, info;
	/**
	 * Both grades start at "5", so a review sent without touching the stars rates 5 and 5. Every
	 * value is kept as a string because it is posted as a form field.
	 */
	String numberid = "", proudctid = "", shopid = "", shopname = "",
			productname = "", PGrade = "5", SGrade = "5", content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishcomment);
		init();
	}

	private void init() {
		application = (UILApplication) getApplicationContext();
		top_text.setText("店面评价");
		Intent intent = getIntent();
		if (intent.hasExtra("list")) {
			order = (Order) intent.getSerializableExtra("list");
		}
		// update_data posts these copies; the order object itself is not read again.
		numberid = order.getNumber();
		proudctid = order.getProductId();
		shopid = order.getShopId();
		shopname = order.getShopName();
		productname = order.getProname();
		publish_comment_title.setText("我对" + order.getShopName() + "店面此次服务的评分");
		work_list = new ImageView[] { publish_comment_work_star_1,
				publish_comment_work_star_2, publish_comment_work_star_3,
				publish_comment_work_star_4, publish_comment_work_star_5 };
		service_list = new ImageView[] { publish_comment_service_star_1,
				publish_comment_service_star_2, publish_comment_service_star_3,
				publish_comment_service_star_4, publish_comment_service_star_5 };
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.publish_comment_work_star_1:
			publish_comment_work_star(1);
			break;
		case R.id.publish_comment_work_star_2:
			publish_comment_work_star(2);
			break;
		case R.id.publish_comment_work_star_3:
			publish_comment_work_star(3);
			break;
		case R.id.publish_comment_work_star_4:
			publish_comment_work_star(4);
			break;
		case R.id.publish_comment_work_star_5:
			publish_comment_work_star(5);
			break;
		case R.id.publish_comment_service_star_1:
			publish_comment_service_star(1);
			break;
		case R.id.publish_comment_service_star_2:
			publish_comment_service_star(2);
			break;
		case R.id.publish_comment_service_star_3:
			publish_comment_service_star(3);
			break;
		case R.id.publish_comment_service_star_4:
			publish_comment_service_star(4);
			break;
		case R.id.publish_comment_service_star_5:
			publish_comment_service_star(5);
			break;

		case R.id.publish_comment_button:
			check_data();
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the first i stars and empties the rest. For example, i = 3 sets indexes 0 to 2 to
	 * star_2 and indexes 3 and 4 to star_1, then stores "3" in PGrade. The click handler passes
	 * only 1 to 5.
	 */
	private void publish_comment_work_star(int i) {
		for (int j = 0; j < work_list.length; j++) {
			if (j < i) {
				work_list[j]
						.setBackgroundResource(R.drawable.assess_list_star_2);
			} else {
				work_list[j]
						.setBackgroundResource(R.drawable.assess_list_star_1);
			}
		}
		PGrade = i + "";
	}

	/**
	 * Applies the same fill rule as the work stars to the service row and stores the result in
	 * SGrade.
	 */
	private void publish_comment_service_star(int i) {
		for (int j = 0; j < service_list.length; j++) {
			if (j < i) {
				service_list[j]
						.setBackgroundResource(R.drawable.assess_list_star_2);
			} else {
				service_list[j]
						.setBackgroundResource(R.drawable.assess_list_star_1);
			}
		}
		SGrade = i + "";
	}

	/**
	 * The trimmed text must be non-empty, otherwise a hint toast is shown. Without a network, a
	 * no-internet toast appears and nothing is sent.
	 */
	private void check_data() {
		content = publish_comment_content.getText().toString().trim();
		if (content.length() > 0) {
			if (NetWorkHelper.isNetwork(this)) {
				try {
					update_data();
				} catch (Exception e) {
					System.out.println("Exception-" + e.toString());
				}
			} else {
				showToast(this, getString(R.string.no_internet));
			}
		} else {
			showToast(this, getString(R.string.search_top_tips));
		}
	}

	/**
	 * getParams builds the form from the fields as they stand when the request is sent: the member
	 * token, the copied order values, both grades and the trimmed content.
	 */
	private void update_data() {
		onDialogStart();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://shop-api.example/Member/app/SetEvaluation.aspx", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						return_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						showToast(PublishCommentActivity.this, "提交失败");
						System.out.println("VolleyError-" + volleyError);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", application.getMember_token());
				map.put("numberid", numberid);
				map.put("shopid", shopid);
				map.put("proudctid", proudctid);
				map.put("shopname", shopname);
				map.put("productname", productname);
				map.put("PGrade", PGrade);
				map.put("SGrade", SGrade);
				map.put("content", content);
				return map;
			}
		};
		application.addToRequestQueue(stringRequest, TAG);
	}

	/**
	 * Status "0" only shows the server's message. Status "1" shows it, sets RESULT_OK and closes
	 * the screen. Any other status, or malformed JSON, leaves the screen as it is.
	 */
	private void return_data(String response) {
		try {
			status = new JSONObject(response).getString("status");
			info = new JSONObject(response).getString("info");
			if (status.equals("0")) {
				showToast(PublishCommentActivity.this, info);
			} else if (status.equals("1")) {
				showToast(PublishCommentActivity.this, info);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
