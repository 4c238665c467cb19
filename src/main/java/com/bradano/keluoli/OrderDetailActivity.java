/*
 * Shows the coupon number passed in the launching Intent under a title bar whose back button
 * closes the screen.
 */
package com.bradano.keluoli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity {
	@ViewInject(id=R.id.top_text)TextView top_text;
	@ViewInject(id=R.id.order_detail_couponnumber)TextView order_detail_couponnumber;
	@ViewInject(click="clickEvent",id=R.id.top_back)ImageView top_back;

	String TAG = "ORDERDETAIL";
	UILApplication application ;
	String couponnumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_detail);

		init();
	}

	private void init() {
		application = (UILApplication) getApplicationContext();
		
		Intent intent = getIntent();
		// The view is filled only when the extra exists and is non-empty; otherwise it keeps its
		// layout text and couponnumber stays empty.
		if (intent.hasExtra("couponnumber")&&!intent.getStringExtra("couponnumber").equals("")) {
			couponnumber = intent.getStringExtra("couponnumber");
			order_detail_couponnumber.setText(couponnumber);
		}
		
		top_text.setText("订单详情");
		
	}
	
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}
}
