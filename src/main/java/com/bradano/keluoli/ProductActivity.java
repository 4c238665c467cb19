/*
 * Lists a shop's products in a grid and lets the member toggle the shop as a favourite, call the
 * shop, and narrow the list by product kind. load_data fetches the shop record; init_data replaces
 * productList and productKinds from its prolist and kindlist arrays and reads the shop's phone and
 * favourite flag, which the call dialog and the top button later use. Choosing a kind goes through
 * ProductKindActivity and onActivityResult, which stores the kind and reloads. Reservation extras
 * received at launch are carried unchanged into ProductDetailActivity when a product is tapped.
 */
package com.bradano.keluoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.bradano.adapter.ProductAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.ProductKind;
import com.bradano.entity.ProductList;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.utils.NetWorkHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美容店产品列表
 */

public class ProductActivity extends BaseActivity {
	@ViewInject(id=R.id.top_text)TextView top_text;
	@ViewInject(click="clickEvent",id=R.id.top_back)ImageView top_back;
	@ViewInject(click="clickEvent",id=R.id.top_button)TextView top_button;
	@ViewInject(id=R.id.product_gridview,itemClick="listItemClick")GridView product_gridview;
	@ViewInject(id=R.id.nodata_view)LinearLayout nodata_view;
	@ViewInject(click="clickEvent",id=R.id.product_foot_button1)LinearLayout product_foot_button1;
	@ViewInject(click="clickEvent",id=R.id.product_foot_button2)LinearLayout product_foot_button2;
	ProductAdapter productAdapter;
	UILApplication application;
	ImageLoader imageLoader = ImageLoader.getInstance();
	String TAG = "PRODUCT";
	/**
	 * Mirrors the shop's favourite state: set from the shop record on load and flipped by
	 * return_data after each successful toggle.
	 */
	Boolean isCollect = false;
	/**
	 * Defaults to "product" and is replaced by any target extra; forwarded to
	 * ProductDetailActivity on every item tap.
	 */
	String target = "product";
	Boolean isYuyue = false;
	
	/**
	 * id is the shop id from the Intent; kind is the product-kind filter sent as sid, empty until
	 * a kind is chosen; phone is filled from the shop record.
	 */
	String  title = "",id = "",phone = "",kind = "";
	String  reservation_address = ""; String reservation_time = "";String address_id = "";
	Boolean isDaodian = false;
	String status = "",info = "";
	
	List<ProductList> productList = new ArrayList<ProductList>();
	List<ProductKind> productKinds = new ArrayList<ProductKind>();
	int page = 1,count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		init();
		// The network check guards only this first load; onActivityResult and onRestart call
		// load_data without it.
		if (NetWorkHelper.isNetwork(this)) {
			try {
				load_data("init");
			} catch (Exception e) {
				System.out.println("Exception-"+e.toString());
			}
		}
	}
	
	private void init(){
		Intent intent = getIntent();
		if (intent.hasExtra("target")) {
			if (intent.getStringExtra("target").equals("reservationdetail")) {
				reservation_time = intent.getStringExtra("time");
				reservation_address = intent.getStringExtra("address");
				address_id = intent.getStringExtra("address_id");
				isYuyue = true;
			}
			// target takes the raw extra for any value, not only "reservationdetail".
			target = intent.getStringExtra("target");
		}
		
		title = intent.getStringExtra("title");
		id = intent.getStringExtra("id");
		
		top_text.setTextSize(16);
		top_text.setText(title);
		top_button.setVisibility(View.VISIBLE);
		top_button.setText("收藏");
		// application is assigned here, before onCreate calls load_data, which reads the member
		// token from it.
		application = (UILApplication) getApplicationContext();
	}
	/**
	 * 加载数据
	 * @param type
	 */
	private void load_data(final String type){
		onDialogStart();
		// Without a token the shop is fetched with a plain request and no body; with one, the same
		// URL is posted with the token as a form field. With id "12" and no kind chosen, the URL
		// ends in "?id=12&sid=".
		if (application.getMember_token().equals("")) {
				StringRequest stringRequest = new StringRequest("http://shop.example/Member/app/GetShop.aspx"+"?id="+id+"&sid="+kind,
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								init_data(response);
								onDialogEnd();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								showToast(ProductActivity.this, "加载失败");
								System.out.println("VolleyError-" + error);
								onDialogEnd();
							}
						});
				application.addToRequestQueue(stringRequest,TAG);
		}else{
			StringRequest stringRequest = new StringRequest(Method.POST,"http://shop.example/Member/app/GetShop.aspx"+"?id="+id+"&sid="+kind,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							init_data(response);
							onDialogEnd();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							showToast(ProductActivity.this, "加载失败");
							System.out.println("VolleyError-" + error);
							onDialogEnd();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token",application.getMember_token());
					return params;
				}
			};
			application.addToRequestQueue(stringRequest,TAG);
		}
	}
	/**
	 * 解析美容院数据
	 * @param response
	 */
	private void init_data(String response){
		// Both lists are emptied and then replaced by fresh lists from the parser, so no entries
		// from an earlier load or kind filter survive.
		if (productList.size() > 0) {
			productList.clear();
		}
		if (productKinds.size() > 0) {
			productKinds.clear();
		}
		JsonParser parser  = new JsonParser();
		// Parses prolist from the top-level response object and hands its JSON text to GsonHelper
		// for conversion.
		productList = GsonHelper.getInstance().GetProductLists(parser.parse(response).getAsJsonObject().get("prolist").getAsJsonArray().toString());

		// An empty product list hides the grid and shows nodata_view; otherwise a new adapter is
		// built over the fresh list.
		if (productList.size() > 0) {
			product_gridview.setVisibility(View.VISIBLE);
			nodata_view.setVisibility(View.GONE);
			init_list();
		}else{
			product_gridview.setVisibility(View.GONE);
			nodata_view.setVisibility(View.VISIBLE);
		}
		productKinds = GsonHelper.getInstance().GetProductKind(parser.parse(response).getAsJsonObject().get("kindlist").getAsJsonArray().toString());
		try {
			// Only the value "1" marks the shop as favourited; any other value leaves isCollect
			// and the button text as they were, including a true from an earlier load.
			phone = new JSONObject(response).getJSONObject("shop").getString("tel");
			if (new JSONObject(response).getJSONObject("shop").getString("isCollect").equals("1")) {
				isCollect = true;
				top_button.setText("已收藏");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void init_list() {
		 productAdapter = new ProductAdapter(this, productList);
		 product_gridview.setAdapter(productAdapter);	
	}
	
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.top_button:
			// Member status "0" gets a login prompt instead, so the toggle request is only sent
			// for other status values.
			if (application.getMember_status().equals("0")) {
				showToast(this, "请先登录");
			}else{
				collect_shop();
			}
			break;
		case R.id.product_foot_button1:
			creat_alert("确认现在打电话?", "确定", "取消");
			break;
		case R.id.product_foot_button2:
			Bundle bundle = new Bundle();
			// The kind list is passed as Serializable; request code 1 is the one onActivityResult
			// checks before reading the chosen kind.
			bundle.putSerializable("list", (Serializable)productKinds);
			openActivityForResult(ProductKindActivity.class,1,bundle);
			break;
		}
	}
	
	/**
	 * 收藏店铺
	 */
	private void collect_shop(){
		onDialogStart();
		// The same post is sent whether adding or removing the favourite; return_data picks the
		// new state from isCollect, not from the reply.
		StringRequest stringRequest = new StringRequest(Method.POST,"http://shop.example/Member/app/GetPro.aspx"+"?shopid="+id,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						return_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(ProductActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token",application.getMember_token());
				return params;
			}
		};
		application.addToRequestQueue(stringRequest,TAG);
	}
	/**
	 * 解析收藏返回信息
	 * @param response
	 */
	private void return_data(String response){
		try {
			status = new JSONObject(response).getString("status");
			info = new JSONObject(response).getString("info");
			showToast(this, info);
			// Only status "1" flips the state: true becomes false with the button reading 收藏,
			// false becomes true with 已收藏; any other status only shows the message.
			if (status.equals("1") && isCollect) {
				top_button.setText("收藏");
				isCollect = false;
			}else if (status.equals("1")) {
				top_button.setText("已收藏");
				isCollect = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request 1 changes the filter; a cancelled pick keeps the current
		// kind and list.
		switch (resultCode) {
        case Activity.RESULT_OK:
            if (requestCode == 1) {
				kind = data.getStringExtra("kind");
				load_data("init");
			}
            break;
        }
	}
	
	@Override
	protected void onStop() {
		// Drops the requests tagged TAG through the application's queue, so a load or toggle still
		// in flight when the screen stops is abandoned.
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
	
	/**
	 * The grid position indexes productList directly; reservation time, address and address id are
	 * added only for a reservation launch, while target is sent in both branches.
	 */
	public void listItemClick(AdapterView<?> listView,View view, int position, long rowId) {
		Bundle bundle = new Bundle();
		bundle.putString("title", productList.get(position).getName());
		bundle.putString("id", productList.get(position).getId());
		if (isYuyue) {
			bundle.putString("target", target);
			bundle.putString("time", reservation_time);
			bundle.putString("address", reservation_address);
			bundle.putString("address_id", address_id);
		}else{
			bundle.putString("target", target);
		}
		openActivity(ProductDetailActivity.class,bundle);
	}
	
	/**
	 * 拨打电话
	 */
	private void creat_alert(String message, String button1,String button2){
		AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
		alertdialog.setMessage(message);
		alertdialog.setPositiveButton(button1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hyphens are removed before the number goes into the tel: URI, e.g.
						// "010-8888" becomes "tel:0108888"; the CALL action dials at once rather
						// than opening the dialer, and needs the call-phone permission.
						Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone.replace("-", "")));
						startActivity(phoneIntent);
						dialog.cancel();
					}
				});
		alertdialog.setNegativeButton(button2,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertdialog.show();	
	}
}
