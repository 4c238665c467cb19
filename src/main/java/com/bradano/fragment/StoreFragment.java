/*
 * Shows a grid of stores for one city and one of three categories chosen by tabs. onCreateView
 * reuses the inflated view and sets the title and city. It then either switches to the second tab
 * when the application's hot flag is set, or loads the first category once; offline it renders the
 * application's cached JSON. load_data fetches the list for city_name and the type field and
 * caches the response. init_data parses the response into list and rebinds the grid, or shows the
 * empty view. Tab clicks change type and reload, and grid item clicks open the product screen for
 * the store at that position.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.adapter.StoreAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.Store;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.keluoli.ProductActivity;
import com.bradano.keluoli.R;
import com.bradano.keluoli.SearchActivity;
import com.bradano.utils.NetWorkHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class StoreFragment extends BaseFragment{
	
	// Root view, kept across view recreation
	View rootView;
	
	/**
	 * Supplies the city, the hot-store flag and the cached store JSON.
	 */
	UILApplication application;
	
	Activity activity;
	
	@ViewInject(id = R.id.top_search,click = "clickEvent")
	ImageView top_search;
	
	@ViewInject(id = R.id.top_back)
	ImageView top_back;
	
	@ViewInject(id = R.id.top_text)
	TextView top_text;
	
	@ViewInject(id = R.id.store_list_top_button1,click = "clickEvent")
	TextView store_list_top_button1;
	
	@ViewInject(id = R.id.store_list_top_button2,click = "clickEvent")
	TextView store_list_top_button2;
	
	@ViewInject(id = R.id.store_list_top_button3,click = "clickEvent")
	TextView store_list_top_button3;
	
	@ViewInject(id = R.id.store_list_top_type_line)
	View store_list_top_type_line;
	
	@ViewInject(id = R.id.store_shop_gridview, itemClick = "listItemClick")
	GridView store_shop_gridview;
	
	@ViewInject(id = R.id.nodata_view)
	LinearLayout nodata_view;
	
	/**
	 * Tag for the requests this fragment queues.
	 */
	String TAG = "STORE";
	
	/**
	 * Null until the first list is bound; onCreateView uses this to load the first category only
	 * once per instance.
	 */
	StoreAdapter storeAdapter;
	
	// Store category sent to the server
	String type = "01";
	
	// Selected category tab
	int current_index = 1;
	
	int pageindex = 1;
	
	int total = 0;
	
	Boolean foot_contrl = true;
	
	String city_name;
	
	// Stores shown in the grid
	List<Store> list = new ArrayList<Store>();
	
	List<Store> stores = new ArrayList<Store>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{		
		// Inflated once and reused; a reused root is detached from its old parent before being
		// returned again.
		if (rootView == null) {	
			rootView = inflater.inflate(R.layout.store, null);
		}
		
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		FinalActivity.initInjectedView(this,rootView);
		
		application = (UILApplication)getActivity().getApplicationContext();
		
		// init() runs on every view creation, but it only sets the title bar and city, so
		// repeating it has no added effect.
		init();
		
		if(NetWorkHelper.isNetwork(getActivity()))
		{
			try {
				
				// Hot stores were requested elsewhere: switch to the second tab
				if(application.getSotre_hot().equals("1"))
				{
					// Switches to the second tab, which loads its data; if that tab is already
					// selected, the call does nothing and no request is made. The flag is reset
					// either way, so later views open normally.
					list_top_button_click(2);
					
					application.setSotre_hot("0");
				}else if(storeAdapter == null)
				{
					// The first category is requested only while no list has been bound; a reused
					// view keeps its grid.
					load_data("init");	
				}
				
			} catch (Exception e) {

				System.out.println("Exception-"+e.toString());
			}
				
		}else{		
			// Offline: show the cached list if there is one
			if(!application.getStore_json().equals(""))
			{
				init_data(application.getStore_json());
			}
			
			showToast(getActivity(), getString(R.string.no_internet));	
		}
		
		return rootView;
	}

	/**
	 * Sets up the title bar and the city.
	 */
	private void init() {
		
		top_back.setVisibility(View.GONE);
		top_text.setText("\u95e8\u5e97");
		top_search.setVisibility(View.VISIBLE);
		
		// An empty stored city falls back to a fixed default city name.
		if(!application.getCity_name().equals(""))
		{
			city_name = application.getCity_name();
			
		}else{
			city_name = "\u5e7f\u5dde\u5e02";
		}
		
	}
	
	/**
	 * Loads the store list for the current city and category.
	 */
	private void load_data(final String string) 
	{
		onDialogStart();
		
		// The encoded city and the type field select the list. The parameter named string is not
		// read; the listeners read the type field when the response arrives.
		StringRequest stringRequest = new StringRequest(
				"http://shop-backend.example/Member/app/GetShoplist.aspx?city="+ URLEncoder.encode(city_name) +"&type="+type, new Response.Listener<String>() 
				{

					@Override
					public void onResponse(String response) 
					{
						// Cache the store list
						if(!type.equals("add"))
						{
							// The cached JSON is replaced unless the type field equals "add", so
							// an offline start or a failed request can render the last list.
							application.setStore_json(response);
						}
						
						init_data(response);
						
						onDialogEnd();
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) 
					{
						showToast(getActivity(), "\u52a0\u8f7d\u5931\u8d25");
						System.out.println("VolleyError-"+error);
						
						// Fall back to the cached list
						if(!application.getStore_json().equals("") && !type.equals("add"))
						{
							// On failure the last cached list is shown again, which can belong to
							// a different category than the selected tab.
							init_data(application.getStore_json());
						}
						
						onDialogEnd();
						
					}
				});
			
			application.addToRequestQueue(stringRequest,TAG);
	}
	
	private void init_data(String response)
	{	
		// The response must be a JSON array at the top level, because Gson's getAsJsonArray throws
		// otherwise. The array is serialized again and handed to GsonHelper, whose result replaces
		// list.
		list = GsonHelper.getInstance().GetStore(new JsonParser().parse(response).getAsJsonArray().toString());
		
		// An empty array shows nodata_view and hides the grid, which keeps its old adapter.
		if(list.size() > 0)
		{
			nodata_view.setVisibility(View.GONE);
			store_shop_gridview.setVisibility(View.VISIBLE);
			
			init_list();
					
		}else{
			
			// Show the empty view
			nodata_view.setVisibility(View.VISIBLE);
			store_shop_gridview.setVisibility(View.GONE);
		}

		
	}
	
	/**
	 * Binds the store list to the grid.
	 */
	private void init_list() {
		
		// The root view's context stays set when the answer arrives after another tab replaced this one.
		storeAdapter = new StoreAdapter(rootView.getContext(), list);
		
		// A new adapter is bound each time, so the grid always shows the current list.
		store_shop_gridview.setAdapter(storeAdapter);
	}

	
	/**
	 * Wired through ViewInject click attributes; the three tab buttons map to indexes 1, 2 and 3.
	 */
	public void clickEvent(View v) {
		
		switch (v.getId()) {
			case R.id.top_search: startActivity(new Intent(getActivity(),SearchActivity.class));break;
			case R.id.store_list_top_button1: list_top_button_click(1);break;
			case R.id.store_list_top_button2: list_top_button_click(2);break;
			case R.id.store_list_top_button3: list_top_button_click(3);break;
			default: break;
		}
	}
	
	
	/**
	 * Switches the store category tab and reloads.
	 * @param index tab 1 to 3
	 */
	private void list_top_button_click(int index) {
		
		// Ignore a click on the tab already selected
		if(current_index != index)
		{
			
			// Each tab moves the underline to the left, centre or right, colours its own text
			// color_f57 and the others color_666, and sets type to "01", "02" or "03". The cast
			// requires the underline's layout params to be LinearLayout's.
			if(index == 1)
			{
				LayoutParams linearParams = store_list_top_type_line.getLayoutParams(); 
				((LinearLayout.LayoutParams) linearParams).gravity = Gravity.LEFT;
				store_list_top_type_line.setLayoutParams(linearParams); 
				
				store_list_top_button1.setTextColor(Color.parseColor(getString(R.color.color_f57)));
				store_list_top_button2.setTextColor(Color.parseColor(getString(R.color.color_666)));
				store_list_top_button3.setTextColor(Color.parseColor(getString(R.color.color_666)));
				
				type = "01";
				
			}else if(index == 2)
			{
				LayoutParams linearParams = store_list_top_type_line.getLayoutParams(); 
				((LinearLayout.LayoutParams) linearParams).gravity = Gravity.CENTER_HORIZONTAL;
				store_list_top_type_line.setLayoutParams(linearParams); 
				
				store_list_top_button1.setTextColor(Color.parseColor(getString(R.color.color_666)));
				store_list_top_button2.setTextColor(Color.parseColor(getString(R.color.color_f57)));
				store_list_top_button3.setTextColor(Color.parseColor(getString(R.color.color_666)));
				
				type = "02";
				
			}else if(index == 3)
			{
				LayoutParams linearParams = store_list_top_type_line.getLayoutParams(); 
				((LinearLayout.LayoutParams) linearParams).gravity = Gravity.RIGHT;
				store_list_top_type_line.setLayoutParams(linearParams); 
				
				store_list_top_button1.setTextColor(Color.parseColor(getString(R.color.color_666)));
				store_list_top_button2.setTextColor(Color.parseColor(getString(R.color.color_666)));
				store_list_top_button3.setTextColor(Color.parseColor(getString(R.color.color_f57)));
				
				type = "03";
			}
			
			// The list reloads with the new type; current_index is updated afterwards, so the next
			// click on this tab is ignored.
			load_data("other");
			
			current_index = index;
		}
	}
	
	
	public void listItemClick(AdapterView<?> lisView, View view, int position, long id) {
		
		// position indexes list, the same list bound to storeAdapter, so the tapped item and the
		// store passed match; its name and id go to ProductActivity as "title" and "id".
		Intent intent = new Intent(getActivity(),ProductActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("title", list.get(position).getName());
		bundle.putString("id", list.get(position).getId());
		intent.putExtras(bundle);
		
		startActivity(intent);
		
	}
}
