/*
 * News list screen. onCreate checks connectivity first, then load_data fetches the list with a
 * GET. init_data parses the reply through GsonHelper into title, date and content rows, and a
 * SimpleAdapter binds those rows to news_list_item. The loading dialog spans the request. An empty
 * or unparseable reply shows nodata_view in place of the list.
 */
package com.bradano.keluoli;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradano.application.UILApplication;
import com.bradano.entity.News;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 资讯: the news list (title, date, content).
 */
public class NewsActivity extends BaseActivity {

	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.news_listview)
	ListView news_listview;
	@ViewInject(id = R.id.nodata_view)
	LinearLayout nodata_view;

	UILApplication application;
	String TAG = "NEWS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		application = (UILApplication) getApplicationContext();
		top_text.setText("资讯");
		// Without a connection no request is made, so neither the list nor the empty view is
		// switched.
		if (NetWorkHelper.isNetwork(this)) {
			load_data();
		} else {
			showToast(this, getString(R.string.no_internet));
		}
	}

	private void load_data() {
		onDialogStart();
		StringRequest stringRequest = new StringRequest("http://shop.example/Member/app/GetNews.aspx",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Rows are bound before the dialog closes, so the list is ready when the
						// dialog disappears.
						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(NewsActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				});
		application.addToRequestQueue(stringRequest, TAG);
	}

	private void init_data(String data) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A parse failure keeps any rows gathered before it; when there are none, the empty view
		// is shown.
		try {
			for (News news : GsonHelper.getInstance().GetNews(data)) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("title", news.getTitle());
				row.put("date", news.getDate());
				row.put("content", news.getContent());
				rows.add(row);
			}
		} catch (Exception e) {
			System.out.println("Exception-" + e.toString());
		}
		// Exactly one of the list and the empty view is visible: a rows.size() of 0 shows
		// nodata_view.
		news_listview.setVisibility(rows.size() > 0 ? View.VISIBLE : View.GONE);
		nodata_view.setVisibility(rows.size() > 0 ? View.GONE : View.VISIBLE);
		// The from keys and to ids pair by position: title goes to news_list_title, date to
		// news_list_date and content to news_list_content.
		news_listview.setAdapter(new SimpleAdapter(this, rows, R.layout.news_list_item,
				new String[] { "title", "date", "content" },
				new int[] { R.id.news_list_title, R.id.news_list_date, R.id.news_list_content }));
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	protected void onStop() {
		// Cancels the list request if the screen stops before the reply arrives.
		application.cancelPendingRequests(TAG);
		super.onStop();
	}
}
