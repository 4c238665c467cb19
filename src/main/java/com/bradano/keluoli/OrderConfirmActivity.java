/*
 * Shows an order summary built from a ProductDetail passed in the launching Intent, and submits it
 * as a POST form. init reads the extras, fills the views and copies the product's fields into the
 * string fields that order_submit later puts in the request body, so init must run before any
 * submit. When the target extra is "reservationdetail", the reservation time and address from the
 * extras replace the shop's hours and address, and IsInvoice becomes "1". The server reply goes to
 * init_data, which on status "1" leaves for the order list.
 */
package com.bradano.keluoli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bradano.application.UILApplication;
import com.bradano.entity.ProductDetail;
import com.bradano.http.StringRequest;
import com.bradano.model.ActivityManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认购买页
 */

public class OrderConfirmActivity extends BaseActivity {
	@ViewInject(id=R.id.top_text)TextView top_text;
	@ViewInject(id=R.id.order_confirm_shop_name)TextView order_confirm_shop_name;
	@ViewInject(id=R.id.order_confirm_product_image)ImageView order_confirm_product_image;
	@ViewInject(id=R.id.order_confirm_product_title)TextView order_confirm_product_title;
	@ViewInject(id=R.id.order_confirm_product_price)TextView order_confirm_product_price;
	@ViewInject(id=R.id.order_confirm_time)TextView order_confirm_time;
	@ViewInject(id=R.id.order_confirm_phone)TextView order_confirm_phone;
	@ViewInject(id=R.id.order_confirm_address)TextView order_confirm_address;
	@ViewInject(id=R.id.order_confirm_total_price)TextView order_confirm_total_price;
	@ViewInject(click="clickEvent",id=R.id.top_back)ImageView top_back;
	@ViewInject(click="clickEvent",id=R.id.order_confirm_pay_weixin)ImageView order_confirm_pay_weixin;
	@ViewInject(click="clickEvent",id=R.id.order_confirm_pay_zhifubao)ImageView order_confirm_pay_zhifubao;
	@ViewInject(click="clickEvent",id=R.id.order_confirm_pay_submit)TextView order_confirm_pay_submit;

	UILApplication application;
	ProductDetail productDetail;
	ImageLoader imageLoader = ImageLoader.getInstance();
	String TAG = "ORDERCONFIRM";
	/**
	 * Set only by init when the launch came with target "reservationdetail"; it selects which time
	 * and address lines are shown and which IsInvoice value is sent.
	 */
	Boolean isYuyue = false;
	
	/**
	 * Request fields for order_submit; they keep these empty defaults unless init overwrites them,
	 * so UserAddressID and ytime stay empty for a non-reservation order.
	 */
	String UserAddressID = "";
	String ytime = "";
	String IsInvoice = "";
	String price = "";
	String ShopID = "";
	String ProductId = "";
	String CategoryId = "";
	String src = "";
	/**
	 * Sent as the zhifu parameter; no code here reassigns it, so each submit sends this value.
	 */
	String zhifu = "Alipay_Across";
	
	String  reservation_time,reservation_address;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		init();
	}

	private void init() {
		application = (UILApplication) getApplicationContext();
		
		Intent intent = getIntent();
		if (intent.hasExtra("target")) {
			if (intent.getStringExtra("target").equals("reservationdetail")) {
				reservation_time = intent.getStringExtra("time");
				reservation_address = intent.getStringExtra("address");
				UserAddressID = intent.getStringExtra("address_id");
				isYuyue = true;
			}
			// The product is read under "list" for any target value, but only when a target extra
			// exists at all.
			productDetail = (ProductDetail) intent.getSerializableExtra("list");
		}

		
		top_text.setText("订单确认");
	
		// Falls back to the member name when the stored phone is the empty string.
		if (!application.getMember_phone().equals("")) {
			order_confirm_phone.setText(application.getMember_phone());
		}else{
			order_confirm_phone.setText(application.getMember_name());
		}
		
		if (isYuyue) {
			order_confirm_time.setText("预约时间：" + reservation_time);
			ytime = reservation_time;
			order_confirm_address.setText("服务地址：" + reservation_address);
			IsInvoice = "1";
		}else{
			order_confirm_time.setText("服务时间：" + productDetail.getStarttime() + "点 - " + productDetail.getEndtime() + "点" );
			order_confirm_address.setText("店铺地址：" + productDetail.getAddress());
			IsInvoice = "0";
		}
		order_confirm_shop_name.setText(productDetail.getSname());
		imageLoader.displayImage(productDetail.getSrcdetail(),
				order_confirm_product_image, UILApplication.options);
		order_confirm_product_title.setText(productDetail.getName());
		order_confirm_product_price.setText("¥ " + productDetail.getMemberprice());
		order_confirm_total_price.setText("¥ " + productDetail.getMemberprice());
		
		// Keeps the image URL from one character before "Upload" to the end; for example
		// ".../img/Upload/a.jpg" becomes "/Upload/a.jpg", which is sent as src.
		src = productDetail.getSrcdetail().substring(productDetail.getSrcdetail().indexOf("Upload")-1, productDetail.getSrcdetail().length());
		price = productDetail.getMemberprice();
		ShopID = productDetail.getShopid();
		ProductId = productDetail.getId();
		CategoryId = productDetail.getCategoryid();
	}
	/**
	 * 提交
	 */
	private void order_submit(){
		// Both callbacks close the dialog, so it stays up until the server answers or the request
		// fails.
		onDialogStart();
		StringRequest stringRequest = new StringRequest(Method.POST,"http://shop.example/Member/app/AddOrder.aspx",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						init_data(response);
						onDialogEnd();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(OrderConfirmActivity.this, "加载失败");
						System.out.println("VolleyError-" + error);
						onDialogEnd();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserAddressID", UserAddressID);
				params.put("IsInvoice",IsInvoice);//到店：0，上门：1
				params.put("price",price);
				params.put("ShopID",ShopID);
				params.put("ProductId",ProductId);
				params.put("ytime",ytime);
				params.put("CategoryId",CategoryId);
				params.put("src",src);
				params.put("zhifu",zhifu);
				params.put("token",application.getMember_token());
				return params;
			}
		};
		// Tagged with TAG so this screen's requests can be addressed as a group in the shared
		// queue.
		application.addToRequestQueue(stringRequest,TAG);
	}
	
	/**
	 * Parsed from the latest submit reply; kept as fields but read only inside init_data.
	 */
	String status,info;
	/**
	 * 解析数据
	 * @param response
	 */
	private void init_data(String response){
		try {
			status = new JSONObject(response).getString("status");
			info = new JSONObject(response).getString("info");
			// Status "0" shows the server's message and leaves the screen open; a status other
			// than "0" or "1" causes no action at all.
			if (status.equals("0")) {
				showToast(this, info);
				
			}else if(status.equals("1")){
				showToast(this, info);
				// Removes the other activities tracked by ActivityManager and finishes this one
				// before OrderActivity is opened.
				ActivityManager.getInstance().removeotherActivity();
				finish();
				openActivity(OrderActivity.class);
			}
		} catch (JSONException e) {
			showToast(this, "加载失败");
			e.printStackTrace();
		}
	}

	
	/**
	 * Receives clicks from the four views injected with click="clickEvent"; only back and submit
	 * have cases in the switch.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			ActivityManager.getInstance().removeotherActivity();
			finish();
			break;
		case R.id.order_confirm_pay_submit:
			order_submit();
			break;
		}
	}

}
