package com.bradano.keluoli;

import android.os.Bundle;

import com.bradano.fragment.OrderFragment;

/**
 * The member's orders: hosts OrderFragment in the container of layout main.
 */
public class OrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// On recreation the fragment manager restores OrderFragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, new OrderFragment(), "order").commit();
		}
	}
}
