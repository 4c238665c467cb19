/*
 * Shows a reservation menu with a title and two tiles: the first opens ReservationDetailActivity,
 * the second opens MapsActivity, and the back arrow closes the screen.
 */
package com.bradano.keluoli;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class ReservationActivity extends BaseActivity{
	
	@ViewInject(click = "clickEvent",id = R.id.reservation_button1)
	FrameLayout reservation_button1;
	@ViewInject(click = "clickEvent",id = R.id.reservation_button2)
	FrameLayout reservation_button2;
	
	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(click = "clickEvent",id = R.id.top_back)
	ImageView top_back;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation);
		init();
	}
	
	private void init(){
		top_text.setText("美甲预约");
	}
	
	/**
	 * Bound through the ViewInject click attribute on the back arrow and both tiles; any other
	 * view id does nothing.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.reservation_button1:
			openActivity(ReservationDetailActivity.class);
			break;
		case R.id.reservation_button2:
			openActivity(MapsActivity.class);
			break;
		default:
			break;
		}
	}

}
