/*
 * Shows the member tab: a header with avatar, nickname, order and favourite counts, above a fixed
 * four-entry menu. The view is inflated once and reused. onCreateView detaches it from any old
 * parent and re-injects its views; it builds the menu and requests member data only on first
 * creation. load_data posts the stored token, and its response runs init_data, which fills the
 * header and copies changed profile fields into the application, then on_refresh, which ends the
 * pull-to-refresh state. The load_complete flag, set by these paths and read by onResume, lets
 * onResume reload a logged-in member or reset to the guest view only after the previous load has
 * settled.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradano.adapter.MemberAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.Member;
import com.bradano.http.StringRequest;
import com.bradano.keluoli.CollectActivity;
import com.bradano.keluoli.LoginActivity;
import com.bradano.keluoli.MemberInformationActivity;
import com.bradano.keluoli.MemberSecurityActivity;
import com.bradano.keluoli.MemberSettingActivity;
import com.bradano.keluoli.OrderActivity;
import com.bradano.keluoli.R;
import com.bradano.utils.NetWorkHelper;
import com.bradano.widget.MyListView;
import com.bradano.widget.PullToRefreshView;
import com.bradano.widget.ScrollViewExtend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFragment extends BaseFragment{
	
	
	// Root view, kept across view recreation
	View rootView;
	
	/**
	 * Cast from the application context in onCreateView; it holds the login status, token and
	 * profile fields that this fragment reads and writes.
	 */
	UILApplication application;
	
	Activity activity;
	
	@ViewInject(id = R.id.member_pull_refresh_view)
	PullToRefreshView member_pull_refresh_view;
	
	@ViewInject(id = R.id.member_scrollviewextend)
	ScrollViewExtend member_scrollviewextend;
	
	@ViewInject(id = R.id.top_back)
	ImageView top_back;
	
	@ViewInject(id = R.id.top_text)
	TextView top_text;
	
	@ViewInject(id  = R.id.member_image)
	ImageView member_image;
	
	@ViewInject(id = R.id.member_bg)
	ImageView member_bg;
	
	@ViewInject(id = R.id.member_name)
	TextView member_name;
	
	@ViewInject(click = "clickEvent",id = R.id.member_order_text)
	TextView member_order_text;
	
	@ViewInject(click = "clickEvent",id = R.id.member_collect_text)
	TextView member_collect_text;
	
	@ViewInject(click = "clickEvent",id = R.id.member_button)
	TextView member_button;
	
	@ViewInject(click = "clickEvent",id = R.id.member_information_box)
	FrameLayout member_information_box;
	
	@ViewInject(id = R.id.member_message_box)
	FrameLayout member_message_box;
	
	@ViewInject(id = R.id.member_listview)
	MyListView member_listview;
	
	// Menu titles
		String[] name_array = {"\u6211\u7684\u8ba2\u5355","\u6211\u7684\u6536\u85cf","\u8bbe\u7f6e","\u5e10\u53f7\u5b89\u5168"};
		
		// Menu icons, same order as the titles
		int[] image_array = {R.drawable.member_list_ico_1,R.drawable.member_list_ico_2,R.drawable.member_list_ico_3,R.drawable.member_list_ico_4};
	
	// Menu entries
	List<Member> members = new ArrayList<Member>();
	
	// Menu list adapter
		MemberAdapter memberAdapter;
		
	/**
	 * Tag passed with each request this fragment adds to the application's queue.
	 */
	String TAG = "MEMBER";
	
	/**
	 * Shared ImageLoader singleton used by init_data to fetch the avatar.
	 */
	ImageLoader imageLoader  = ImageLoader.getInstance();

	// Avatar display options
	DisplayImageOptions options;
	
	// Whether the last load has finished
	Boolean load_complete = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{		
		// The layout is inflated only on the first call and reused afterwards, so injected views
		// and their text survive when the fragment's view is recreated.
		if (rootView == null) {	
			rootView = inflater.inflate(R.layout.member, null);
		}
		
		// A reused root may still be attached to the container of an earlier view, and a view that
		// already has a parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		// Injection runs on every call, binding the annotated fields and their clickEvent handlers
		// to views inside rootView.
		FinalActivity.initInjectedView(this,rootView);
		
		application = (UILApplication)getActivity().getApplicationContext();
		
		member_pull_refresh_view.setOnHeaderRefreshListener(this);
		member_pull_refresh_view.setOnFooterRefreshListener(this);
		// The footer is hidden, so only the header pull triggers reloads here.
		member_pull_refresh_view.HideOnFooter();
		
		// Already logged in
		if(application.getMember_status().equals("1"))
		{
			member_message_box.setVisibility(View.VISIBLE);
			member_button.setVisibility(View.GONE);
		}
		
		// memberAdapter is null only before the first init(). Because init() appends to members,
		// running it again would duplicate the four menu entries, so the menu is built and data
		// requested once per fragment instance.
		if(memberAdapter == null)
		{
			init();
			
			if(NetWorkHelper.isNetwork(getActivity()))
			{
				try {
					if(application.getMember_status().equals("1"))
					{
						// load_complete stays false while this request runs, so the onResume that
						// follows does not start a second load.
						load_data("init");
					}else{
						// A guest has nothing to load; marking the load complete lets onResume
						// apply the guest view.
						load_complete = true;
					}
					
				} catch (Exception e) {

					System.out.println("Exception-"+e.toString());
				}
			}else{
				showToast(getActivity(), getString(R.string.no_internet));	
				
				// The flag is set even offline, so a later onResume can reload or reset.
				load_complete = true;
			}
		}
		
		return rootView;
	}

	
	/**
	 * Sets up the title bar, the menu list and the avatar options.
	 */
	private void init() {
		
		top_text.setText("\u6211\u7684");
		top_back.setVisibility(View.GONE);
		
		// name_array and image_array are read with the same index, so they must keep the same
		// length and order; entry i becomes menu position i in member_list_click.
		for (int i = 0; i < name_array.length; i++) {
			
			Member member = new Member();
			
			member.setTitle(name_array[i]);
			member.setImage(image_array[i]);
			
			members.add(member);
			
		}
		
		memberAdapter = new MemberAdapter(getActivity(), members);	
		
		member_listview.setAdapter(memberAdapter);
		
		member_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> lisView, View view, int postion, long id) 
			{
				// Not logged in: go to login first
				if(application.getMember_status().equals("0"))
				{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}else{
					// Positions map as 0 to orders, 1 to favourites, 2 to settings and 3 to
					// account security.
					member_list_click(postion);
				}
			}		
		});
		
		// Avatar options: cached in memory and on disk, decoded as RGB_565, with the nopic
		// drawable used while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .displayer(new FadeInBitmapDisplayer(500))
	    .showStubImage(R.drawable.nopic)          				// placeholder
	    .showImageForEmptyUri(R.drawable.nopic)    			// empty uri
	    .showImageOnFail(R.drawable.nopic)         			// load failed
	    .displayer(new RoundedBitmapDisplayer(60))           // rounded corners
	    .imageScaleType(ImageScaleType.EXACTLY)
	    .build();	
	}
	
	/**
	 * Opens the screen for menu entry 0 to 3.
	 */
	private void member_list_click(int postion) {
		
		// A position outside 0 to 3 matches no case and does nothing.
		switch (postion) 
		{
			case 0:startActivity(new Intent(getActivity(),OrderActivity.class));
			break;
			
			case 1:startActivity(new Intent(getActivity(),CollectActivity.class));
			break;
			
			case 2:startActivity(new Intent(getActivity(),MemberSettingActivity.class));
			break;
			
			case 3:startActivity(new Intent(getActivity(),MemberSecurityActivity.class));
			break;
		
		}
		
	}


	/**
	 * Loads the member data.
	 * @param type "init" or "refresh"
	 */
	private void load_data(final String type) 
	{	
		// The dialog opened here is closed in both listeners, so it ends whether the request
		// succeeds or fails.
		onDialogStart();
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				"http://shop-backend.example/Member/app/GetMember.aspx",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) 
					{
						System.out.println("onResponse-"+response);	
						
						// init_data sets load_complete before on_refresh closes the refresh
						// header.
						init_data(response);
						
						onDialogEnd();
						
						on_refresh(type,true);
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) 
					{
						System.out.println("VolleyError-"+error);
						
						onDialogEnd();
						
						// A failed request still marks the load finished, so the next onResume
						// tries again.
						load_complete = true;
						
						// false tells on_refresh that no data arrived. In refresh mode the header
						// closes with the no-argument call; in init mode no update time is
						// recorded.
						on_refresh(type,false);
						
					}
				})
			{
			    @Override
			    protected Map<String, String> getParams() 
			    {
			    	// Login token
			        Map<String, String> params = new HashMap<String, String>();
			        // The token is read from the application when the request builds its
			        // parameters, not when load_data is called.
			        params.put("token", application.getMember_token());
			        return params;
			    }
			};
			
			// Queued under TAG, so requests from this fragment share one tag.
			application.addToRequestQueue(stringRequest,TAG);	
	}
	
	private void init_data(String response) {
		try 
		{
			// Each lookup parses the whole response again. The response must be a JSON object with
			// name, ordercount, favcount, src, phone, sex, address and address_id. getString on a
			// missing key throws JSONException, which skips every later line in the block.
			member_name.setText("\u6635\u79f0\uff1a " + new JSONObject(response).getString("name"));
			member_order_text.setText("\u6211\u7684\u8ba2\u5355\uff1a " + new JSONObject(response).getString("ordercount"));
			member_collect_text.setText("\u6211\u7684\u6536\u85cf\uff1a " + new JSONObject(response).getString("favcount"));		
			
			// Avatar
			imageLoader.displayImage( new JSONObject(response).getString("src"), member_image, options);	
			
			// Store changed values in the application
			
			if(!application.getMember_name().equals(new JSONObject(response).getString("name")))
			{
				// Each stored profile field is replaced only when the server value differs; if the
				// stored name already equals the response name, the application is left untouched.
				application.setMember_name(new JSONObject(response).getString("name"));
			}
			
			if(!application.getMember_pic().equals(new JSONObject(response).getString("src")))
			{
				application.setMember_pic(new JSONObject(response).getString("src"));
			}

			if(!application.getMember_phone().equals(new JSONObject(response).getString("phone")))
			{
				application.setMember_phone(new JSONObject(response).getString("phone"));
			}
			
			if(!application.getMember_sex().equals(new JSONObject(response).getString("sex")))
			{
				application.setMember_sex(new JSONObject(response).getString("sex"));
			}

			if(!application.getMember_address().equals(new JSONObject(response).getString("address")))
			{
				application.setMember_address(new JSONObject(response).getString("address"));
			}
			
			if(!application.getMember_address_id().equals(new JSONObject(response).getString("address_id")))
			{
				application.setMember_address_id(new JSONObject(response).getString("address_id"));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// These steps run after the catch as well, so even a response with a missing key switches
		// to the logged-in header and marks the load complete.
		member_bg.setBackgroundResource(R.drawable.member_top_image_in);
		
		member_message_box.setVisibility(View.VISIBLE);
		member_name.setVisibility(View.VISIBLE);
		member_button.setVisibility(View.GONE);
		
		load_complete = true;

	}
	
	private void on_refresh(String type,Boolean isChange)
	{
		
		// Matches the literal mode passed to load_data: "refresh" from onHeaderRefresh, "init"
		// from onCreateView and onResume.
		if(type == "refresh")
		{
			if(isChange)
			{
				// On success the header closes through the overload that takes a string; on
				// failure it uses the no-argument form.
				member_pull_refresh_view.onHeaderRefreshComplete("");
				
			}else{
				member_pull_refresh_view.onHeaderRefreshComplete();
			}
			
		}else if(type == "init"){
			// Record the refresh time
			if(isChange)
			{
				// Only a successful initial load records the last update time; a failed one leaves
				// the time unchanged.
				member_pull_refresh_view.setLastUpdated();
			}
			
			
		}
		
	}


	/**
	 * Bound through ViewInject click attributes. Orders, favourites and the information box act
	 * only for status "1", so a guest's taps on them do nothing; the login button always opens the
	 * login screen.
	 */
	public void clickEvent(View v) {
		
		switch (v.getId()) {
		
			// Member information
			case R.id.member_information_box : 
				
				if(application.getMember_status().equals("1"))
				{
					startActivity(new Intent(getActivity(),MemberInformationActivity.class));
				}
				
				break;
			
			// Login
			case R.id.member_button : 
				
				startActivity(new Intent(getActivity(),LoginActivity.class));
				
				break;
			
			// Orders
			case R.id.member_order_text : 
				
				if(application.getMember_status().equals("1"))
				{
					startActivity(new Intent(getActivity(),OrderActivity.class));
				}
				
				break;
			
			// Favourites
			case R.id.member_collect_text : 
				
				if(application.getMember_status().equals("1"))
				{
					startActivity(new Intent(getActivity(),CollectActivity.class));
				}
				
				break;
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// The reload starts one second after the pull. If the member is logged out, no request
		// will close the header, so it is closed here straight away.
		member_pull_refresh_view.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Only reload when logged in; the reload's answer closes the header
				if(application.getMember_status().equals("1"))
				{
					load_data("refresh");	
				}else{
					member_pull_refresh_view.onHeaderRefreshComplete();
				}
						
			}
		
		}, 1000);
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// The footer listener is registered but the footer is hidden, so this only ends any footer
		// refresh at once.
		member_pull_refresh_view.onFooterRefreshComplete();
		
	}
	
	@Override
	public void onResume() 
	{	
		// Runs after onCreateView each time the fragment resumes, including on return from the
		// login or settings screens. load_complete guards it, so a resume during a pending request
		// starts nothing.
		if(application.getMember_status().equals("1") && load_complete)
		{
			if(NetWorkHelper.isNetwork(getActivity()))
			{
				// The flag is cleared before the request, so repeated resumes wait for this one to
				// finish; offline the flag stays true and no load starts.
				load_complete= false;
				
				load_data("init");
			}	
			
		}else if(application.getMember_status().equals("0") && load_complete)
		{
			// Logged out: reset to the guest view
			member_message_box.setVisibility(View.GONE);
			member_button.setVisibility(View.VISIBLE);
			member_name.setText("");
			member_order_text.setText("");
			member_collect_text.setText("");
			// The avatar returns to the guest icon and the background to the guest image, undoing
			// what init_data set.
			member_image.setImageResource(R.drawable.member_image_ico);
			
			member_bg.setBackgroundResource(R.drawable.member_top_image);
		}
		
		super.onResume();
	}
}
