/*
 * Fetches the reviews for the item whose id arrives in the launching intent and shows them in a
 * list, with four tabs that filter that list by the average of each review's attitude and
 * consistency grades. Control runs from onCreate through init, which reads the id and the
 * application, to load_data, which queues a Volley request. The reply goes to init_data, which
 * parses it into the full list, and then to init_list, which either installs an adapter or shows
 * the empty view. Tab clicks go through change_list, which rebuilds the shared filtered list and
 * calls change_top to restyle the header. current_index records which of the two lists the adapter
 * was last built from.
 */
package com.bradano.keluoli;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.adapter.AssessAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.Assess;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AssessActivity extends BaseActivity {
	/**
	 * The click and itemClick attributes name the handler methods clickEvent and listItemClick by
	 * string, so those public methods must keep these names and signatures.
	 */
	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.top_text)
	TextView top_text;

	@ViewInject(id = R.id.assess_listview, itemClick = "listItemClick")
	ListView assess_listview;

	// ui
	@ViewInject(id = R.id.assess_top_type_line1)
	View assess_top_type_line1;
	/**
	 * The four line views sit under the four tab buttons, and change_top keeps exactly one of them
	 * visible, the one under the selected tab.
	 */
	@ViewInject(id = R.id.assess_top_type_line2)
	View assess_top_type_line2;
	@ViewInject(id = R.id.assess_top_type_line3)
	View assess_top_type_line3;
	@ViewInject(id = R.id.assess_top_type_line4)
	View assess_top_type_line4;
	@ViewInject(id = R.id.assess_top_button1, click = "clickEvent")
	TextView assess_top_button1;
	@ViewInject(id = R.id.assess_top_button2, click = "clickEvent")
	TextView assess_top_button2;
	@ViewInject(id = R.id.assess_top_button3, click = "clickEvent")
	TextView assess_top_button3;
	@ViewInject(id = R.id.assess_top_button4, click = "clickEvent")
	TextView assess_top_button4;
	/**
	 * Shown in place of the list whenever the list to display is empty, including when the server
	 * returns an empty array.
	 */
	@ViewInject(id = R.id.nodata_view)
	LinearLayout nodata_view;
	

	/**
	 * Set in init and used both to queue requests and to cancel them in onStop.
	 */
	UILApplication application;

	/**
	 * Every request from this screen is queued under this tag, so onStop can cancel all of them at
	 * once.
	 */
	String TAG = "ASSESS";
	/**
	 * Filled from the "id" intent extra and appended to the request query string; it stays "" when
	 * the activity starts with no extras.
	 */
	String id = "";
	
	/**
	 * Selected tab, 1 to 4, where 1 is the unfiltered list. It starts at 1 to match the initial
	 * display, and listItemClick relies on it to know which list the rows came from.
	 */
	int current_index = 1;
	
	AssessAdapter assessAdapter;
	/**
	 * Full list from the latest response; init_data replaces it wholesale rather than appending to
	 * it.
	 */
	List<Assess> assesses = new ArrayList<Assess>();
	/**
	 * One list shared by tabs 2, 3 and 4, cleared and refilled on every switch to one of them.
	 */
	List<Assess> part_assesses = new ArrayList<Assess>();

	// start
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assess);
		// init must run first because load_data reads both application and id.
		init();
		// With no network, no request is made and the screen keeps the layout's initial state.
		if (NetWorkHelper.isNetwork(this)) {
			try {
				load_data("init");
			} catch (Exception e) {
				System.out.println("Exception-" + e.toString());
			}
		}
	}

	private void init() {
		application = (UILApplication) getApplicationContext();
		top_text.setText("评论");
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			id = bundle.getString("id");
		}
	}

	private void load_data(String type) {
		onDialogStart();
		StringRequest stringRequest = new StringRequest(
				"http://api.shop.example/Member/app/GetEvaluation.aspx?id="
						+ id,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The parse runs before the dialog is closed, so the list or the empty
						// view is already in place when the dialog goes away.
						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(AssessActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				});
		// Queuing under TAG is what allows onStop's cancelPendingRequests(TAG) to drop this
		// request if the user leaves before it returns.
		application.addToRequestQueue(stringRequest, TAG);
	}

	private void init_data(String response) {
		// The response must be a top-level JSON array. It is serialised back to a string because
		// GsonHelper.getAssess takes JSON text.
		String assess_lists = new JsonParser().parse(response)
				.getAsJsonArray().toString();
		assesses = GsonHelper.getInstance().getAssess(assess_lists);
		if(assesses.size() > 0){
			init_list(assesses);
		}else{
			assess_listview.setVisibility(View.GONE);
			nodata_view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A new adapter is built over the given list on every call. Both branches set the list and the
	 * empty view to opposite visibilities, so only one of them is ever shown.
	 */
	private void init_list(List<Assess> assess){
		if(assess.size() > 0){
			assess_listview.setVisibility(View.VISIBLE);
			nodata_view.setVisibility(View.GONE);
			assessAdapter = new AssessAdapter(AssessActivity.this, assess);
			assess_listview.setAdapter(assessAdapter);
		}else{
			assess_listview.setVisibility(View.GONE);
			nodata_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tab buttons map to tab numbers 1 to 4, and the back arrow closes the screen.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.assess_top_button1:
			change_list(1);
			break;
		case R.id.assess_top_button2:
			change_list(2);
			break;
		case R.id.assess_top_button3:
			change_list(3);
			break;
		case R.id.assess_top_button4:
			change_list(4);
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	// tabs filter by the average of attitude and consistency grades
	private void change_list(int index){
		// Clicking the tab that is already selected does nothing, so the list is not rebuilt.
		if(current_index != index){
			if(index == 1){
				// Tab 1 passes the full list itself, with no copy, so the rows stay positioned by
				// index in assesses.
				init_list(assesses);
				change_top(1);
				current_index = 1;
			}else if(index == 2){
				// Clearing first means part_assesses holds only this tab's matches and none left
				// over from the previous tab.
				if(part_assesses.size() > 0){
					part_assesses.clear();
				}
				for(int i=0;i<assesses.size();i++){
					// Keeps reviews whose average is 4 or more. For example, attitude 5 and
					// consistency 3 give (5+3)/2 = 4, so that review appears here.
					if((assesses.get(i).getAttitudeGrade()+assesses.get(i).getConsistentGrade())/2 >= 4){
						part_assesses.add(assesses.get(i));
					}
				}
				init_list(part_assesses);
				change_top(2);
				current_index = 2;
			}else if(index == 3){
				if(part_assesses.size() > 0){
					part_assesses.clear();
				}
				for(int i=0;i<assesses.size();i++){
					// Keeps averages from 2 up to, but not including, 4. For example, 3 and 1 give
					// 4/2 = 2, so that review lands in tab 3 and not in tab 4.
					if((assesses.get(i).getAttitudeGrade()+assesses.get(i).getConsistentGrade())/2 >= 2
							&& (assesses.get(i).getAttitudeGrade()+assesses.get(i).getConsistentGrade())/2 < 4){
						part_assesses.add(assesses.get(i));
					}
				}
				init_list(part_assesses);
				change_top(3);
				current_index = 3;
			}else if(index == 4){
				if(part_assesses.size() > 0){
					part_assesses.clear();
				}
				for(int i=0;i<assesses.size();i++){
					// Keeps averages below 2, for example 1 and 1 giving 1. Tabs 2, 3 and 4
					// therefore split the full list into three non-overlapping bands.
					if((assesses.get(i).getAttitudeGrade()+assesses.get(i).getConsistentGrade())/2 < 2){
						part_assesses.add(assesses.get(i));
					}
				}
				init_list(part_assesses);
				change_top(4);
				current_index = 4;
			}
		}
	}
	
	/**
	 * The selected tab's text gets color_f57 and the other tabs get color_666. Each colour
	 * resource is read as a string and parsed, so those resources must hold values
	 * Color.parseColor accepts.
	 */
	private void change_top(int index) {
		if (index == 1) {
			assess_top_button1.setTextColor(Color
					.parseColor(getString(R.color.color_f57)));
			assess_top_button2.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button3.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button4.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_type_line1.setVisibility(View.VISIBLE);
			assess_top_type_line2.setVisibility(View.INVISIBLE);
			assess_top_type_line3.setVisibility(View.INVISIBLE);
			assess_top_type_line4.setVisibility(View.INVISIBLE);
		} else if (index == 2) {
			assess_top_button1.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button2.setTextColor(Color
					.parseColor(getString(R.color.color_f57)));
			assess_top_button3.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button4.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_type_line1.setVisibility(View.INVISIBLE);
			assess_top_type_line2.setVisibility(View.VISIBLE);
			assess_top_type_line3.setVisibility(View.INVISIBLE);
			assess_top_type_line4.setVisibility(View.INVISIBLE);
		} else if (index == 3) {
			assess_top_button1.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button2.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button3.setTextColor(Color
					.parseColor(getString(R.color.color_f57)));
			assess_top_button4.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_type_line1.setVisibility(View.INVISIBLE);
			assess_top_type_line2.setVisibility(View.INVISIBLE);
			assess_top_type_line3.setVisibility(View.VISIBLE);
			assess_top_type_line4.setVisibility(View.INVISIBLE);
		} else if (index == 4) {
			assess_top_button1.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button2.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button3.setTextColor(Color
					.parseColor(getString(R.color.color_666)));
			assess_top_button4.setTextColor(Color
					.parseColor(getString(R.color.color_f57)));
			assess_top_type_line1.setVisibility(View.INVISIBLE);
			assess_top_type_line2.setVisibility(View.INVISIBLE);
			assess_top_type_line3.setVisibility(View.INVISIBLE);
			assess_top_type_line4.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStop() {
		// Pending requests are cancelled before the activity stops, so no response arrives for a
		// screen that is no longer visible.
		application.cancelPendingRequests(TAG);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (loading_dialog != null) {// 停止时取消了未完成的请求，回来时重新加载
			load_data("init");
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		// The adapter position indexes whichever list init_list last received, so current_index
		// picks the same list to read the username from.
		List<Assess> shown = current_index == 1 ? assesses : part_assesses;
		showToast(AssessActivity.this, shown.get(position).getUsername());
	}
}
