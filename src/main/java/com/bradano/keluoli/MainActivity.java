package com.bradano.keluoli;

import android.os.Bundle;

import com.bradano.fragment.TabhostFragment;

/**
 * The tabs: hosts TabhostFragment, whose layout holds fragment_container above the tab bar.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// On recreation the fragment manager restores TabhostFragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, new TabhostFragment(), "tabhost").commit();
		}
	}
}
