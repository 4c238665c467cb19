/*
 * Walks a member through picking an address, then a nearby shop, then a time slot, and forwards
 * the choice either to order confirmation or to the shop's product list. Every picker first sends
 * a logged-out user to LoginActivity with request code 1. The shop list needs an address, and the
 * time list needs a chosen shop. The shop and time lists are fetched with GET requests and shown
 * in dialogs. The fields address, shop_index and time hold the current selection, which the submit
 * button checks and onActivityResult updates after login or an address change.
 */
package com.bradano.keluoli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bradano.application.UILApplication;
import com.bradano.entity.ProductDetail;
import com.bradano.entity.ShopPois;
import com.bradano.entity.TimeList;
import com.bradano.http.GsonHelper;
import com.bradano.http.StringRequest;
import com.bradano.widget.DatePickerDialog;
import com.bradano.widget.SelectListDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationDetailActivity extends BaseActivity{
	
	
	UILApplication application;
	
	
	@ViewInject(click = "clickEvent",id = R.id.reservation_detail_username)
	TextView reservation_detail_username;
	@ViewInject(click = "clickEvent",id = R.id.reservation_detail_address)
	TextView reservation_detail_address;
	@ViewInject(click = "clickEvent",id = R.id.reservation_detail_shop)
	TextView reservation_detail_shop;
	@ViewInject(click = "clickEvent",id = R.id.reservation_detail_time)
	TextView reservation_detail_time;
	
    @ViewInject(click = "clickEvent",id = R.id.reservation_detail_button)
    TextView reservation_detail_button;
	
	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(click = "clickEvent",id = R.id.top_back)
	ImageView top_back;
	
	String TAG = "RESERVATIONDETAIL";
	
	String address = "";
	String time = "";
	/**
	 * -1 means no shop is chosen; otherwise it is an index into shopPois.
	 */
	int shop_index = -1;
	String address_id = "";
	
	SelectListDialog selectListDialog;
	
	/**
	 * Shop count parsed from the shop lookup reply; 0 when the reply has no readable total.
	 */
	int total = 0;
	/**
	 * The last picked day and slot positions, passed back into the picker so it reopens on the
	 * previous choice.
	 */
	int Day_Position=0;
	int	Time_Position=0;
	int	Day=0;
	int	Hour=0;
	String Day_Time = "";
	DatePickerDialog datePickerDialog;
	List<TimeList> timeLists = new ArrayList<TimeList>();
	
	Bundle bundle;
	
	/**
	 * True only when the intent's target is "productdetail"; it decides whether submit goes to
	 * OrderConfirmActivity or ProductActivity.
	 */
	Boolean isYuyue = false;
	ProductDetail productDetail;
	
	String target = "reservationdetail";
	
	List<ShopPois> shopPois = new ArrayList<ShopPois>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_detail);
		init();
	}
	
	private void init(){
		application = (UILApplication) getApplicationContext();
		Intent intent = getIntent();
		// hasExtra is checked first so equals is never called on a missing extra.
		if (intent.hasExtra("target") && intent.getStringExtra("target").equals("productdetail")){
			productDetail = (ProductDetail) intent.getSerializableExtra("list");
			isYuyue = true;
		}
		
		top_text.setText("预约上门");
		// Prefills the name only for a logged-in member; the address and address id are prefilled
		// from the application when they are non-empty.
		if (application.getMember_status().equals("1")){
			reservation_detail_username.setText(application.getMember_name());
		}
		if (!application.getMember_address().equals("")){
			address = application.getMember_address();
			reservation_detail_address.setText(address);
		}
		
		if (!application.getMember_address_id().equals("")){
			address_id = application.getMember_address_id();
		}
		// Extras sent to the login and address screens, which are opened with request codes 1 and
		// 2.
		bundle = new Bundle();
		bundle.putString("target", "reservationdetail");
	}
	
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.reservation_detail_username:
			// Tapping the name only acts when the member is logged out.
			if (application.getMember_status().equals("0")) {
				openActivityForResult(LoginActivity.class,1,bundle);
			}
			break;
		case R.id.reservation_detail_address:
			if (application.getMember_status().equals("0")) {
				openActivityForResult(LoginActivity.class,1,bundle);
			}else{
				openActivityForResult(AddressActivity.class,2,bundle);
			}
			break;
		case R.id.reservation_detail_shop:
			if (application.getMember_status().equals("0")) {
				openActivityForResult(LoginActivity.class,1,bundle);
			}else{
				// An address is required because the shop lookup is keyed by it.
				if (address.equals("")){
					showToast(ReservationDetailActivity.this, "请选择地址");
				}else{
					load_shop_data();
				}
			}
			break;
		case R.id.reservation_detail_time:
			if (application.getMember_status().equals("0")) {
				openActivityForResult(LoginActivity.class,1,bundle);
			}else{
				if (address.equals("")){
					showToast(ReservationDetailActivity.this, "请选择地址");
				}else{
					if (shop_index==-1){
						showToast(ReservationDetailActivity.this, "请选择店铺");
					}else{
						load_shop_time(shopPois.get(shop_index).getShopid());
					}
				}
			}
			break;
		case R.id.reservation_detail_button:
			reservation_detail_button_click();
			break;
		default:
			break;
		}
	}
	
	
	private void load_shop_data(){
		onDialogStart();
        // The single-argument URLEncoder.encode uses the platform's default character encoding to
        // encode the address into the query.
        StringRequest stringRequest = new StringRequest("http://app.example/Member/app/getmaps.aspx?address=" + URLEncoder.encode(address), 
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        init_data(response);
                        onDialogEnd();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	showToast(ReservationDetailActivity.this, "加载失败");
                    	System.out.println("VolleyError-" + error);
                    	onDialogEnd();
                    }
        });
        application.addToRequestQueue(stringRequest,TAG);
	}
	
	
	
	private void init_data(String response){
		try {
			// Reads total as a string and converts it; a JSONException sets 0, so the no-shop
			// toast is shown.
			total = Integer.parseInt(new JSONObject(response).getString("total"));
		} catch (JSONException e) {
			total = 0;
			e.printStackTrace();
		}
		// When total is positive, the contents array is mapped to ShopPois objects, replacing the
		// previous list, and the list dialog is opened.
		if (total>0){
			if (shopPois !=null ){
				shopPois = null;
			}
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(response).getAsJsonObject();
			
	           shopPois =
	                    GsonHelper.getInstance().getShopPois(
			                    jsonObject.get("contents").getAsJsonArray().toString());
			
			selectListDialog = new SelectListDialog(ReservationDetailActivity.this, new SelectListDialog.SelectListListener() {
				
				@Override
				public void onItemClick(int position, String id) {
					// Picking the already selected shop leaves the label unchanged; the dialog is
					// dismissed in both cases.
					if (shop_index!=position){
						shop_index = position;
						reservation_detail_shop.setText(shopPois.get(position).getTitle());
					}
					selectListDialog.dismiss();				
				}
			}, shopPois);
			selectListDialog.show();
		}else{
			showToast(ReservationDetailActivity.this, "该地址周边暂未有服务店铺");
		}
	}
	
	private void load_shop_time(String shopid){
		onDialogStart();
        StringRequest stringRequest = new StringRequest("http://app.example/Member/app/getmaps.aspx?shopid=" + shopid, 
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        init_time_data(response);
                        onDialogEnd();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	showToast(ReservationDetailActivity.this, "加载失败");
                    	System.out.println("VolleyError-" + error);
                    	onDialogEnd();
                    }
        });
        application.addToRequestQueue(stringRequest,TAG);
	}
	
	
	private void init_time_data(String response){
		if (timeLists !=null ){
			timeLists = null;
		}
		 JsonParser parser = new JsonParser();
		 JsonObject jsonObject = parser.parse(response).getAsJsonObject();
			 
		 // Maps the timelist array to TimeList objects; an empty list shows the no-service-time
		 // toast instead of the picker.
		 timeLists = GsonHelper.getInstance().getTimeList(jsonObject.get("timelist").getAsJsonArray().toString());
		if (timeLists.size()>0){
			datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.DialogListener() {

				@Override
				public void onClick(View view,int day_position, int time_position, String day_time) {
					
					// Builds the slot text as day, "-", the picked time, then ":00"; for a day
					// value D and a picked time "14" this gives "D-14:00", and the same string is
					// kept in time for submission.
					reservation_detail_time.setText(timeLists.get(day_position).getDay()+"-"+day_time+":00");
					time = timeLists.get(day_position).getDay()+"-"+day_time+":00";
					Day_Position = day_position;
					Time_Position = time_position;
					datePickerDialog.dismiss();
				}
			},Day_Position, Time_Position, Day_Time,timeLists);
			datePickerDialog.show();
		}else{
			showToast(ReservationDetailActivity.this, "该店铺暂未有服务时间");
		}
	}
	
	
	
	/**
	 * Checks login, address, shop and time in that order, and only the first missing one shows a
	 * toast.
	 */
	private void reservation_detail_button_click(){
		if (application.getMember_status().equals("0")) {
			showToast(ReservationDetailActivity.this, "请登录");
		}else if (address.equals("")){
			showToast(ReservationDetailActivity.this, "请选择地址");
		}else if (shop_index==-1){
			showToast(ReservationDetailActivity.this, "请选择店铺");
		}else if (time.equals("")){
			showToast(ReservationDetailActivity.this, "请选择时间");
		}else{
			// When opened from a product, the product and the selection go to order confirmation.
			// Otherwise the chosen shop's id and title go to ProductActivity with the same time
			// and address.
			if(isYuyue){
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("list", productDetail);
				bundle2.putString("time", time);
				bundle2.putString("address", address);
				bundle2.putString("address_id", address_id);
				bundle2.putString("target", target);
				openActivity(OrderConfirmActivity.class, bundle2);
			}else{
				Bundle bundle2 = new Bundle();
				bundle2.putString("id", shopPois.get(shop_index).getShopid());
				bundle2.putString("title", shopPois.get(shop_index).getTitle());
				bundle2.putString("time", time);
				bundle2.putString("address", address);
				bundle2.putString("address_id", address_id);
				bundle2.putString("target", target);
				openActivity(ProductActivity.class, bundle2);
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled login or address pick leaves the current
		// selection unchanged.
		switch (resultCode) {
		case RESULT_OK:
			// Request code 1 is login; the name is shown only if the member is now logged in.
			if (requestCode==1){
				if (application.getMember_status().equals("1")){
					reservation_detail_username.setText(application.getMember_name());
				}
			}else if (requestCode==2){
				// Request code 2 is the address picker, which returns the address text in
				// "address" and its id in "id".
				if (application.getMember_status().equals("1")){
					reservation_detail_address.setText(data.getStringExtra("address"));
					address = data.getStringExtra("address");
					address_id = data.getStringExtra("id");
					shop_index = -1;// 换了地址，店铺需按新地址重新选择
					reservation_detail_shop.setText("");
				}
			}
			break;
		default:
			break;
		}
	}
}
