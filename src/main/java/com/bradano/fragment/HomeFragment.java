/*
 * Shows a home screen with an auto-rotating banner pager above a paged grid of works, both filled
 * from one JSON response fetched per page and city. load_data sends the request, and its listener
 * caches the body in the application (except for page appends) and hands it to init_data.
 * init_data reads the page count, rebuilds the banner through init_banner on first load or
 * refresh, and merges or replaces works_list before init_works rebinds the grid. pageindex, total
 * and foot_contrl are shared by the pull-to-refresh callbacks and init_data to decide when the
 * footer shows. A single-thread scheduler advances currentItem and posts to a handler so the pager
 * moves on the main thread; it is shut down in onStop and recreated in onResume.
 */
package com.bradano.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.adapter.BannerAdapter;
import com.bradano.adapter.WorksAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.Banner;
import com.bradano.entity.Works;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.keluoli.LocationActivity;
import com.bradano.keluoli.NewsActivity;
import com.bradano.keluoli.ProductDetailActivity;
import com.bradano.keluoli.R;
import com.bradano.keluoli.ReservationActivity;
import com.bradano.utils.NetWorkHelper;
import com.bradano.widget.MyGridview;
import com.bradano.widget.PullToRefreshView;
import com.bradano.widget.ScrollViewExtend;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both header and footer refresh listener of the pull view, so onHeaderRefresh
 * and onFooterRefresh below are the pull callbacks.
 */
public class HomeFragment extends BaseFragment {

	/**
	 * Fields marked ViewInject are filled by FinalActivity.initInjectedView in onCreateView; those
	 * that name click route taps to clickEvent.
	 */
	@ViewInject(id = R.id.home_pull_refresh_view)
	PullToRefreshView home_pull_refresh_view;
	@ViewInject(id = R.id.home_scrollviewextend)
	ScrollViewExtend home_scrollviewextend;

	@ViewInject(click = "clickEvent", id = R.id.home_middle_button1)
	FrameLayout home_middle_button1;
	@ViewInject(click = "clickEvent", id = R.id.home_middle_button2)
	FrameLayout home_middle_button2;
	@ViewInject(click = "clickEvent", id = R.id.home_middle_button3)
	FrameLayout home_middle_button3;

	@ViewInject(id = R.id.home_gridview)
	MyGridview home_gridview;

	@ViewInject(click = "clickEvent", id = R.id.home_top_local_box)
	FrameLayout home_top_local_box;
	@ViewInject(id = R.id.home_top_local_name)
	TextView home_top_local_name;
	@ViewInject(id = R.id.home_top_local)
	ImageView home_top_local;
	View rootView;
	Activity activity;
	UILApplication application;

	/**
	 * These banner views live in the header layout, so they are injected from headView rather than
	 * from rootView.
	 */
	@ViewInject(id = R.id.home_viewpager)
	ViewPager home_viewpager;
	@ViewInject(id = R.id.home_viewgroup)
	LinearLayout home_viewgroup;
	@ViewInject(id = R.id.home_banner_box)
	FrameLayout home_banner_box;
	View headView;

	String TAG = "HOME";
	List<Banner> banners;
	/**
	 * images holds one indicator dot per banner; a nonzero images_length means dots exist that
	 * must be removed before rebuilding.
	 */
	ImageView[] images;
	int images_length = 0;

	/**
	 * Written by the scroll thread and the main thread, each time under the home_viewpager lock.
	 */
	int currentItem = 0;
	BannerAdapter bannerAdapter;
	ScheduledExecutorService scheduledExecutorService;
	WorksAdapter worksAdapter;

	/**
	 * After init or refresh pageindex is the page just loaded (1); after an append it is the next
	 * page to request. total is the page count read from the response.
	 */
	int pageindex = 1;
	int total = 0;
	/**
	 * False once the footer has been hidden after the last page, so a later refresh knows to show
	 * it again.
	 */
	Boolean foot_contrl = true;
	/**
	 * works holds only the page most recently parsed; works_list is the accumulated list the grid
	 * adapter reads.
	 */
	List<Works> works = new ArrayList<Works>();
	List<Works> works_list = new ArrayList<Works>();

	String city_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is reused across view recreations, so it is detached from any old parent first;
		// a view with a parent cannot be added to another.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home, null);
		}
		ViewGroup group = (ViewGroup) rootView.getParent();
		if (group != null) {
			group.removeView(rootView);
		}
		FinalActivity.initInjectedView(this, rootView);
		application = (UILApplication) this.getActivity()
				.getApplicationContext();
		// Falls back to a fixed default city when the application has none stored.
		if (!application.getCity_name().equals("")) {
			city_name = application.getCity_name();
		} else {
			city_name = "广州市";
		}

		// The header is inflated and added only once, so a reused rootView does not get a second
		// banner header.
		if(headView==null){
		     headView = inflater.inflate(R.layout.home_banner, null);
			FinalActivity.initInjectedView(this, headView);
			home_gridview.addHeaderView(headView);
		} 
		home_pull_refresh_view.setOnHeaderRefreshListener(this);
		home_pull_refresh_view.setOnFooterRefreshListener(this);

		// The label is set only while empty, so a reused view keeps its city; the default is also
		// written back to the application.
		if (home_top_local_name.getText().toString().length() == 0) {
			if (!application.getCity_name().equals("")) {
				home_top_local_name.setText(application.getCity_name());
			} else {
				home_top_local_name.setText("广州市");
				application.setCity_name("广州市");
			}
		}

		// Online, data loads only while no banner adapter exists yet; offline, the last cached
		// first-page response is rendered and a toast is shown.
		if (NetWorkHelper.isNetwork(getActivity())) {
			try {
				if (bannerAdapter == null) {
					load_data("init");
				}
			} catch (Exception e) {
				System.out.println("Exception-" + e.toString());
			}
		} else {
			if (!application.getHome_json().equals("")) {
				init_data(application.getHome_json(), "init");
			}
			showToast(getActivity(), getString(R.string.no_internet));
		}

		return rootView;
	}

	/**
	 * type is "init", "refresh" or "add". Init and refresh always request page 1; an append right
	 * after them jumps from 1 to 2, otherwise it requests the current pageindex.
	 */
	private void load_data(final String type) {

		onDialogStart();

		if (type.equals("init") || type.equals("refresh")) {
			pageindex = 1;
		} else if (type.equals("add")) {
			if (pageindex == 1) {
				pageindex = 2;
			}
		}

		// The single-argument URLEncoder.encode uses the platform default charset for the city
		// name.
		String url = "http://shop.example/Member/app/index.aspx?pageindex="
				+ pageindex + "&city=" + URLEncoder.encode(city_name);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {

						// Append responses are not cached, so the cache keeps a first-page
						// response that can rebuild the banner and list offline.
						if (!type.equals("add")) {
							application.setHome_json(json);
						}

						init_data(json, type);
						onDialogEnd();
						on_refresh(type, true);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("VolleyError-" + error);
						// On failure, init and refresh fall back to the cached response; an append
						// only closes the footer.
						if (!application.getHome_json().equals("")
								&& !type.equals("add")) {
							init_data(application.getHome_json(), type);
						}
						onDialogEnd();
						on_refresh(type, false);

					}
				});
		application.addToRequestQueue(stringRequest, TAG);

	}

	/**
	 * isChange is true on success: refresh passes an empty string to the header completion on
	 * success, init updates the last-updated time only on success, and add closes the footer
	 * either way.
	 */
	private void on_refresh(String type, Boolean isChange) {
		if (type.equals("refresh")) {
			if (isChange) {
				home_pull_refresh_view.onHeaderRefreshComplete("");
			} else {
				home_pull_refresh_view.onHeaderRefreshComplete();
			}
		} else if (type.equals("init")) {
			if (isChange) {
				home_pull_refresh_view.setLastUpdated();
			}
		} else if (type.equals("add")) {
			home_pull_refresh_view.onFooterRefreshComplete();
		}
	}

	/**
	 * If "pagesize" is missing or not JSON, the exception is only printed and total keeps its
	 * previous value.
	 */
	private void init_data(String json, String type) {

		try {
			JSONObject objTop = new JSONObject(json);
			total = Integer.parseInt(objTop.getString("pagesize"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The banner is rebuilt only for init and refresh; an empty banner array leaves the
		// previous dots and pager as they were.
		if (type.equals("init") || type.equals("refresh")) {
			banners = GsonHelper.getInstance().GetBanner(
					new JsonParser().parse(json).getAsJsonObject()
							.get("banner").getAsJsonArray().toString());
			if (banners.size() > 0) {
				init_banner();
			}
		}

		works = GsonHelper.getInstance().GetWorks(
				new JsonParser().parse(json).getAsJsonObject().get("prolist")
						.getAsJsonArray().toString());

		// When pageindex is past total the list is cleared and the grid emptied; for example a
		// response with total 0 clears it on init.
		if (pageindex <= total) {
			if (works.size() > 0) {
				if (type.equals("add")) {
					for (int i = 0; i < works.size(); i++) {
						works_list.add(works.get(i));
					}
					// After appending, pageindex points to the next page to request. Passing
					// total hides the footer; for example, with total 3, loading page 3 moves
					// pageindex to 4 and hides it.
					pageindex++;
					if (pageindex > total) {
						home_pull_refresh_view.HideOnFooter();
						foot_contrl = false;
					}
				} else if (type.equals("init") || type.equals("refresh")) {
					// Init and refresh replace the whole list and show the footer again if a
					// previous append had hidden it.
					if (works_list.size() > 0) {
						works_list.clear();
					}
					if (works.size() > 0) {
						for (int i = 0; i < works.size(); i++) {
							works_list.add(i, works.get(i));
						}
					}
					if (foot_contrl == false) {
						home_pull_refresh_view.ShowOnFooter();
						foot_contrl = true;
					}
				}
			}
		} else {
			works_list.clear();
		}

		// With no works the adapter is set to null, so the grid shows nothing below the header.
		if (works_list.size() > 0) {
			init_works();
		} else {
			worksAdapter = null;
			home_gridview.setAdapter(worksAdapter);
		}
	}

	/**
	 * Removes old dots and stops the previous scheduler before starting a new one, so one
	 * ScrollTask runs per rebuild.
	 */
	private void init_banner() {

		if (images_length != 0) {
			home_viewgroup.removeAllViews();
			images_length = 0;
		}

		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}

		int num = banners.size();
		images = new ImageView[num];
		for (int i = 0; i < num; i++) {
			images[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					10, 10);
			layout.setMargins(10, 0, 0, 0);
			images[i].setLayoutParams(layout);
			// The first dot gets the active drawable to match page 0, which the pager shows first.
			if (i == 0) {
				images[i].setImageResource(R.drawable.home_banner_ico_2);
			} else {
				images[i].setImageResource(R.drawable.home_banner_ico_1);
			}
			home_viewgroup.addView(images[i]);
			images_length = banners.size();
		}

		bannerAdapter = new BannerAdapter(getActivity(), banners);
		home_viewpager.setOnPageChangeListener(new pagerListener());
		home_viewpager.setAdapter(bannerAdapter);

		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First tick after 1 second, then one every 8 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 8,
				TimeUnit.SECONDS);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) home_banner_box
				.getLayoutParams();
		// Banner height scales with screen width by 130/480, times 1.5, rounded; a width of 480
		// gives 195.
		linearParams.height = (int) (application.getScreenWidth() * 130 / 480 * 1.5 + 0.5);
		home_banner_box.setLayoutParams(linearParams);

	}

	/**
	 * A new adapter is created over works_list each time; a tapped position indexes works_list to
	 * pass the item's short name and id to the detail screen.
	 */
	private void init_works() {
		worksAdapter = new WorksAdapter(getActivity(), works_list);
		home_gridview.setAdapter(worksAdapter);
		home_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", works_list.get(position).getShortname());
				bundle.putString("id", works_list.get(position).getId());
				bundle.putString("target", "home");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	/**
	 * Moves the active drawable from the previous dot to the selected one.
	 */
	private class pagerListener implements ViewPager.OnPageChangeListener {

		// 第一张图片为ViewPager的默认图片
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Keeps currentItem in step with manual swipes, so auto-scroll continues from the page
			// shown; under the scroll task's lock, so neither write is lost.
			synchronized (home_viewpager) {
				currentItem = position;
			}
			images[position].setImageResource(R.drawable.home_banner_ico_2);
			images[oldPosition].setImageResource(R.drawable.home_banner_ico_1);
			oldPosition = position;

		}

	}

	/**
	 * Created without a looper argument, so the handler is bound to the thread that creates the
	 * fragment, and handleMessage moves the pager there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			home_viewpager.setCurrentItem(currentItem);
		}
	};

	/**
	 * Runs on the scheduler thread and wraps with modulo; with 3 banners, item 2 advances to 0.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (home_viewpager) {
				currentItem = (currentItem + 1) % images.length;
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * Button 2 sets a store flag to "1" and broadcasts "change_tab" instead of starting an
	 * activity.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.home_middle_button1:
			startActivity(new Intent(getActivity(), ReservationActivity.class));
			break;
		case R.id.home_middle_button2: {
			application.setSotre_hot("1");
			Intent intent = new Intent();
			intent.setAction("change_tab");
			getActivity().sendBroadcast(intent);
			break;
		}
		case R.id.home_middle_button3:
			startActivity(new Intent(getActivity(), NewsActivity.class));
			break;
		case R.id.home_top_local_box:
			startActivity(new Intent(getActivity(), LocationActivity.class));
			break;
		}
	}

	@Override
	public void onStop() {
		// Cancels requests tagged HOME so no response arrives after stop, and halts
		// auto-scrolling.
		application.cancelPendingRequests(TAG);
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onStop();

	}

	@Override
	public void onResume() {
		// A scheduler is recreated only if one was built earlier and has since been shut down.
		if (scheduledExecutorService != null) {
			if (scheduledExecutorService.isShutdown()) {
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
						1, 8, TimeUnit.SECONDS);
			}
		}

		// When the city stored in the application differs from the label, the label and city_name
		// follow it and page 1 reloads.
		if (!application.getCity_name().equals("")
				&& !home_top_local_name.getText().equals(
						application.getCity_name())) {
			home_top_local_name.setText(application.getCity_name());
			city_name = application.getCity_name();
			load_data("init");
		}

		super.onResume();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 1-second delay, stops auto-scroll, removes dots, clears banners and the last
		// page, drops both adapters and reloads page 1.
		home_pull_refresh_view.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (scheduledExecutorService != null) {
					scheduledExecutorService.shutdown();
				}
				if (home_viewgroup.getChildCount() > 0) {
					home_viewgroup.removeAllViews();
				}
				if (banners != null && banners.size() > 0) {
					banners.clear();
				}
				if (works.size() > 0) {
					works.clear();
				}
				if (bannerAdapter != null) {
					bannerAdapter = null;
				}
				if (worksAdapter != null) {
					worksAdapter = null;
				}

				load_data("refresh");
			}
		}, 1000);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// More pages are requested only while pageindex has not passed total; otherwise the
		// footer indicator is closed at once.
		if (pageindex <= total && total > 1) {
			// Clears the last parsed page and drops the adapter before appending; works_list is
			// kept so the new page is added after it.
			home_pull_refresh_view.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (works.size() > 0) {
						works.clear();
					}
					if (worksAdapter != null) {
						worksAdapter = null;
					}
					load_data("add");
				}
			}, 1000);

		} else {
			home_pull_refresh_view.onFooterRefreshComplete();
		}
	}

}
