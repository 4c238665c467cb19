/*
 * Search screen: the user types a keyword, picks shops or works from a popup and one of three
 * tabs, and the results come back over the network into one grid. A search click stores the
 * trimmed keyword and calls load_data, which sends code, type, city and keyword as a GET query.
 * Its response goes to init_data, which parses a JSON array into stores or productList based on
 * code and either installs a new adapter or shows the empty view. The popup's handler sets code,
 * and each tab sets type and queries again. Requests carry TAG so onStop can cancel them, and
 * listItemClick checks the grid's current adapter to tell which list is showing.
 */
package com.bradano.keluoli;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.adapter.ProductAdapter;
import com.bradano.adapter.StoreAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.ProductList;
import com.bradano.entity.Store;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;
import com.bradano.widget.SelectTopPopuWindow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity extends BaseActivity{
	
	@ViewInject(click="clickEvent",id=R.id.top_back) ImageView top_back;
	@ViewInject(id=R.id.top_text) TextView top_text;
	
	@ViewInject(id=R.id.search_top_input) EditText search_top_input;
	@ViewInject(id=R.id.search_top_select) TextView search_top_select;
	@ViewInject(click="clickEvent",id=R.id.search_top_cancel) TextView search_top_cancel;
	@ViewInject(click="clickEvent",id=R.id.search_top_button) LinearLayout search_top_button;
	@ViewInject(click="clickEvent",id=R.id.search_top_box) LinearLayout search_top_box;
	
	@ViewInject(id=R.id.store_list_top_type_line) View store_list_top_type_line;
	@ViewInject(click="clickEvent",id=R.id.store_list_top_button1) TextView store_list_top_button1;
	@ViewInject(click="clickEvent",id=R.id.store_list_top_button2) TextView store_list_top_button2;
	@ViewInject(click="clickEvent",id=R.id.store_list_top_button3) TextView store_list_top_button3;
	
	@ViewInject(id=R.id.search_gridview,itemClick="listItemClick") GridView search_gridview;
	@ViewInject(id=R.id.nodata_view) LinearLayout nodata_view;
	
	
	String TAG="SEARCH";
	/**
	 * Result kind: "01" parses shops; init_data treats every other value, such as the handler's
	 * "02", as works.
	 */
	String code="01";
	/**
	 * Sent as the type query parameter; tabs 1, 2 and 3 set it to "01", "02" and "03".
	 */
	String type="01";
	/**
	 * Stays null until the first search click; tab clicks reuse this last submitted value, not the
	 * current input text.
	 */
	String keyword;
	
	/**
	 * Index of the highlighted tab, starting at 1 to match the initial type "01"; tapping the tab
	 * that is already highlighted does not query again.
	 */
	int current_index=1;
	UILApplication application;
	StoreAdapter storeAdapter;
	ProductAdapter productAdapter;
	List<ProductList> productList=new ArrayList<ProductList>();
	List<Store> stores=new ArrayList<Store>();
	List<String> select_list=new ArrayList<String>();
	String city_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		init();
	}
	int page=1;
	int count=0;
	private void init(){
		top_text.setTextSize(16);//设置topbar字体大小
		top_text.setText("搜索");
		search_top_input.addTextChangedListener(new EditChangedListener());
		application=(UILApplication) getApplicationContext();
		// An empty city name from the application falls back to the default city.
		if(!application.getCity_name().equals("")){
			city_name=application.getCity_name();
		}else{
			city_name="广州市";
		}
		select_list.add("店铺");
		select_list.add("作品");
		
		// The empty view shows until a search returns results.
		nodata_view.setVisibility(View.VISIBLE);
	}
	
 
	/**
	 * Every call opens the loading dialog, and both the success and error paths close it. City and
	 * keyword are URL-encoded with the single-argument URLEncoder.encode, which uses the platform
	 * default charset; code and type are fixed literals and are sent as they are.
	 */
	private void load_data(){
		onDialogStart();
		StringRequest stringRequest=new StringRequest("http://shop-server.example/Member/app/Search.aspx"+"?code="+code+"&type="+type+"&city="+URLEncoder.encode(city_name)+"&keyword="+URLEncoder.encode(keyword), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				 init_data(response);
				 onDialogEnd();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(SearchActivity.this, "加载失败");
				System.out.println("VolleyError-"+error);
				onDialogEnd();
			}
		});
		// The TAG lets onStop cancel this request with cancelPendingRequests.
		application.addToRequestQueue(stringRequest,TAG);//设置Tag标签
	}
	/**
	 * The response must be a top-level JSON array. It is parsed, turned back into a string, and
	 * then handed to GsonHelper, which returns a new list that replaces the field.
	 */
	private void init_data(String json){
		if(stores.size()>0){
			stores.clear();
		}
		if(productList.size()>0){
			productList.clear();
		}
		// With results, the grid shows and the empty view hides; with an empty array, the reverse
		// happens.
		if(code.equals("01")){
			stores=GsonHelper.getInstance().GetStore(new JsonParser().parse(json).getAsJsonArray().toString());
			
			if(stores.size()>0){
				nodata_view.setVisibility(View.GONE);
				search_gridview.setVisibility(View.VISIBLE);
				init_store_list();
			}else{
				nodata_view.setVisibility(View.VISIBLE);
				search_gridview.setVisibility(View.GONE);
			}
		}else{
			productList=GsonHelper.getInstance().GetProductLists(new JsonParser().parse(json).getAsJsonArray().toString());
			if(productList.size()>0){
				nodata_view.setVisibility(View.GONE);
				search_gridview.setVisibility(View.VISIBLE);
				init_product_list();
			}else{
				nodata_view.setVisibility(View.VISIBLE);
				search_gridview.setVisibility(View.GONE);
			}
			
		}
	}
	/**
	 * A new adapter is built on each load. Because setAdapter replaces whichever adapter the grid
	 * held before, listItemClick's identity check always matches the kind of result that is
	 * showing.
	 */
	private void init_store_list(){
		if(storeAdapter!=null){
			storeAdapter=null;
		}
		storeAdapter=new StoreAdapter(this,stores);
		search_gridview.setAdapter(storeAdapter);
	}
	private void init_product_list(){
		if(productAdapter!=null){
			productAdapter=null;
		}
		productAdapter=new ProductAdapter(this,productList);
		search_gridview.setAdapter(productAdapter);
	}
	/**
	 * Called by name through the click attributes of the ViewInject fields above.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back://back
			finish();
			break;
		case R.id.search_top_box://选择
			search_top_select_click();
			break;
		case R.id.search_top_cancel: //删除
			search_top_cancel_click();
			break;
		case R.id.search_top_button://搜索
			search_top_button_click();
			break;
		case R.id.store_list_top_button1:
			list_top_button_click(1);
			break;
		case R.id.store_list_top_button2:
			list_top_button_click(2);
			break;
		case R.id.store_list_top_button3:
			list_top_button_click(3);
			break;
		default:
			break;
		}
	}
	private void  search_top_select_click(){//选择搜索类型
		SelectTopPopuWindow select=new SelectTopPopuWindow(SearchActivity.this, select_list,handler);
		select.showAsDropDown(search_top_box, 0, 0);
	}
	private void  search_top_cancel_click(){
		search_top_input.setText("");
	}
	/**
	 * Trimming means input of only spaces counts as empty and shows the prompt. With no network,
	 * nothing happens and no message is shown. Exceptions thrown while building the request are
	 * caught and printed.
	 */
	private void  search_top_button_click(){
		
		keyword=search_top_input.getText().toString().trim();
		if(keyword.length()>0){
			if(NetWorkHelper.isNetwork(this)){//判断网络状态
				try {
					load_data();
				} catch (Exception e) {
					System.out.println("Exception-"+e.toString());
				}
			}
		}else{
			showToast(this, "请输入"+getString(R.string.search_top_tips));
		}
	}
	/**
	 * Tabs need a keyword from an earlier search. Each tab moves the underline by changing its
	 * LinearLayout gravity, colours the chosen tab, and sets type. For example, from tab 1,
	 * tapping 3 sets gravity RIGHT and type "03", queries, and then sets current_index to 3.
	 */
	private void  list_top_button_click(int index){
		if(keyword!=null&&keyword.length()>0){
			if(current_index!=index){//与当前按钮比较
				if(index==1){
					LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) store_list_top_type_line.getLayoutParams();
					linearParams.gravity =Gravity.LEFT;
					store_list_top_type_line.setLayoutParams(linearParams);
					
					// Color.parseColor needs each color resource to read back as a "#RRGGBB"-style
					// string.
					store_list_top_button1.setTextColor(Color.parseColor(getString(R.color.color_f57)));
					store_list_top_button2.setTextColor(Color.parseColor(getString(R.color.color_666)));
					store_list_top_button3.setTextColor(Color.parseColor(getString(R.color.color_666)));
					type="01";
				}else if(index==2){
					LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) store_list_top_type_line.getLayoutParams();
					linearParams.gravity =Gravity.CENTER_HORIZONTAL;
					store_list_top_type_line.setLayoutParams(linearParams);
					
					store_list_top_button1.setTextColor(Color.parseColor(getString(R.color.color_666)));
					store_list_top_button2.setTextColor(Color.parseColor(getString(R.color.color_f57)));
					store_list_top_button3.setTextColor(Color.parseColor(getString(R.color.color_666)));
					type="02";
				}else if(index==3){
					LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) store_list_top_type_line.getLayoutParams();
					linearParams.gravity =Gravity.RIGHT;
					store_list_top_type_line.setLayoutParams(linearParams);
					
					store_list_top_button1.setTextColor(Color.parseColor(getString(R.color.color_666)));
					store_list_top_button2.setTextColor(Color.parseColor(getString(R.color.color_666)));
					store_list_top_button3.setTextColor(Color.parseColor(getString(R.color.color_f57)));
					type="03";
				}
				// The query runs before current_index changes, so the new type is already in place
				// when the URL is built.
				load_data();//加载数据
				current_index=index;
			}
		}else{
			showToast(this, "请输入"+getString(R.string.search_top_tips));
		}
	}
	/**
	 * Choosing a kind only updates code and the label; the next search or tab click uses it. What
	 * values other than 0 and 1 are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
        	if(msg.what==0){
        		code="01";	//店铺
        		search_top_select.setText("店铺");
            }else if(msg.what==1){
            	code="02";	//作品
            	search_top_select.setText("作品");
            }
		};
	};
	/**
	 * Shows the clear button only while the trimmed input is non-empty.
	 */
	private class EditChangedListener implements TextWatcher {
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	        public void onTextChanged(CharSequence s, int start, int before,int count) {}
	        public void afterTextChanged(Editable s) {
				if(search_top_input.getText().toString().trim().length()>0){
					search_top_cancel.setVisibility(View.VISIBLE);
				}else{
					search_top_cancel.setVisibility(View.GONE);
				}
	        }
	}
	@Override
	protected void onStop() {
		// Volley does not deliver responses for cancelled requests, so init_data will not run
		// while the screen is stopped.
		application.cancelPendingRequests(TAG);//取消网络请求
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever BaseActivity's loading_dialog is non-null, using the current code, type
		// and keyword.
		if(loading_dialog!=null){//停止时取消了未完成的请求，回来时重新加载
			load_data();
		}
	}
	public void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid's adapter is compared by reference with the two fields, and position indexes
		// the list behind that adapter; shops open ProductActivity and works open
		// ProductDetailActivity.
		if(parent.getAdapter()==storeAdapter){//店铺
			Bundle bundle=new Bundle();
			bundle.putString("title",stores.get(position).getName());
			bundle.putString("id", stores.get(position).getId());
			openActivity(ProductActivity.class,bundle);
		}else if(parent.getAdapter()==productAdapter){//作品
			Bundle bundle=new Bundle();
			bundle.putString("title",productList.get(position).getName());
			bundle.putString("id", productList.get(position).getId());
			openActivity(ProductDetailActivity.class,bundle);
		}
	}
	
}
