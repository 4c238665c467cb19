/*
 * Runs a four-tab bottom bar that swaps child fragments into R.id.fragment_container and recolours
 * each tab's icon and title to show which one is selected. onCreateView inflates the bar, binds
 * the annotated view fields, shows the home fragment and registers a receiver for "change_tab"
 * broadcasts, which jump to the store tab. Tab fragments are created on first use and kept in
 * fields, so later selections reuse the same instance; setRetainInstance keeps those fields when
 * the activity is recreated. The order box swaps no fragment: it starts an activity chosen by the
 * member status held in the application object.
 */
package com.bradano.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.keluoli.LoginActivity;
import com.bradano.keluoli.OrderActivity;
import com.bradano.keluoli.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TabhostFragment extends Fragment {
	
	/**
	 * Names clickEvent as the tap handler for this box; the image and title fields next to it are
	 * only recoloured by change_menu.
	 */
	@ViewInject(click = "clickEvent", id = R.id.guide_home_box)
	LinearLayout guide_home_box;
	@ViewInject(id = R.id.guide_home_image)
	ImageView guide_home_image;
	@ViewInject(id = R.id.guide_home_title)
	TextView guide_home_title;
	
	@ViewInject(click = "clickEvent", id = R.id.guide_store_box)
	LinearLayout guide_store_box;
	@ViewInject(id = R.id.guide_store_image)
	ImageView guide_store_image;
	@ViewInject(id = R.id.guide_store_titile)
	TextView guide_store_titile;
	
	@ViewInject(click = "clickEvent", id = R.id.guide_order_box)
	LinearLayout guide_order_box;
	@ViewInject(id = R.id.guide_order_image)
	ImageView guide_order_image;
	@ViewInject(id = R.id.guide_order_title)
	TextView guide_order_title;
	
	@ViewInject(click = "clickEvent", id = R.id.guide_member_box)
	LinearLayout guide_member_box;
	@ViewInject(id = R.id.guide_member_image)
	ImageView guide_member_image;
	@ViewInject(id = R.id.guide_member_title)
	TextView guide_member_title;
	/**
	 * Root of R.layout.bottom; the injected fields are only filled once onCreateView has bound
	 * them to this view.
	 */
	View mainView;
	/**
	 * Created lazily by the null checks below, so each tab keeps showing the same fragment
	 * instance on later selections.
	 */
	HomeFragment homeFragment;
	StoreFragment storeFragment;
	OrderFragment orderFragment;
	MemberFragment memberFragment;
	/**
	 * Read in clickEvent to decide whether the order box opens login or the order screen.
	 */
	UILApplication application;
	TabRevicer receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and its container attaches
		// it.
		mainView = inflater.inflate(R.layout.bottom, container, false);
		// Has to run before change_menu, which uses the injected image and title views and would
		// find them null otherwise.
		FinalActivity.initInjectedView(this, mainView);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Requires the app's application class to be UILApplication, or this cast throws.
		application = (UILApplication) getActivity().getApplicationContext();
		if (homeFragment == null)
			homeFragment = new HomeFragment();
		transaction.replace(R.id.fragment_container, homeFragment,"guide_home");
		transaction.commit();
		receiver = new TabRevicer();
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_tab");
		// Registered on the activity, not the fragment, so it must be unregistered in onDestroyView or
		// the activity leaks the receiver.
		getActivity().registerReceiver(receiver, filter);
		// Marks home as selected so the bar matches the fragment just placed in the container.
		change_menu(1);
		return mainView;
	}

	/**
	 * Accepts 1 home, 2 store, 3 order, 4 member; the selected tab gets its "_2" drawable and the
	 * check colour, every other tab its "_1" drawable and the uncheck colour, and any other value
	 * leaves the bar unchanged. getString returns each colour resource in text form, which
	 * parseColor turns back into an int.
	 */
	public void change_menu(int type) {
		switch (type) {
		case 1:
			guide_home_image.setBackgroundResource(R.drawable.foot_menu_ico_1_2);
			guide_home_title.setTextColor(Color.parseColor(getString(R.color.home_title_check)));
			
			guide_store_image.setBackgroundResource(R.drawable.foot_menu_ico_2_1);
			guide_store_titile.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			guide_order_image.setBackgroundResource(R.drawable.foot_menu_ico_3_1);
			guide_order_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			guide_member_image.setBackgroundResource(R.drawable.foot_menu_ico_4_1);
			guide_member_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			break;
		case 2:
			guide_home_image.setBackgroundResource(R.drawable.foot_menu_ico_1_1);
			guide_home_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			
			guide_store_image.setBackgroundResource(R.drawable.foot_menu_ico_2_2);
			guide_store_titile.setTextColor(Color.parseColor(getString(R.color.home_title_check)));
			
			
			guide_order_image.setBackgroundResource(R.drawable.foot_menu_ico_3_1);
			guide_order_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			
			guide_member_image.setBackgroundResource(R.drawable.foot_menu_ico_4_1);
			guide_member_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			break;
		case 3:
			guide_home_image.setBackgroundResource(R.drawable.foot_menu_ico_1_1);
			guide_home_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			
			guide_store_image.setBackgroundResource(R.drawable.foot_menu_ico_2_1);
			guide_store_titile.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			
			guide_order_image.setBackgroundResource(R.drawable.foot_menu_ico_3_2);
			guide_order_title.setTextColor(Color.parseColor(getString(R.color.home_title_check)));
			
			
			guide_member_image.setBackgroundResource(R.drawable.foot_menu_ico_4_1);
			guide_member_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));			
			
			break;
		case 4:
			guide_home_image.setBackgroundResource(R.drawable.foot_menu_ico_1_1);
			guide_home_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			
			guide_store_image.setBackgroundResource(R.drawable.foot_menu_ico_2_1);
			guide_store_titile.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			
			guide_order_image.setBackgroundResource(R.drawable.foot_menu_ico_3_1);
			guide_order_title.setTextColor(Color.parseColor(getString(R.color.home_title_uncheck)));
			
			
			guide_member_image.setBackgroundResource(R.drawable.foot_menu_ico_4_2);
			guide_member_title.setTextColor(Color.parseColor(getString(R.color.home_title_check)));			
			
			break;
		}
	}

	
	/**
	 * Begins one transaction per tap; the home, store and member branches replace the container
	 * content and commit, then update the bar to match.
	 */
	public void clickEvent(View v){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		switch(v.getId()){
		case R.id.guide_home_box:
			if (homeFragment == null)
				homeFragment = new HomeFragment();
			transaction.replace(R.id.fragment_container, homeFragment,"guide_home");
			transaction.commit();
			change_menu(1);
			break; 
		case R.id.guide_store_box: 
			if (storeFragment == null)
				storeFragment = new StoreFragment();
			transaction.replace(R.id.fragment_container, storeFragment,"guide_store");
			transaction.commit();
			change_menu(2);
			break;
		case R.id.guide_order_box:
			// When the member status is "0" the login screen opens and the member tab is marked;
			// otherwise the order screen opens and the bar is left as it was. In both cases the
			// transaction is never committed.
			if(application.getMember_status().equals("0")){
				startActivity(new Intent(getActivity(),LoginActivity.class));
				change_menu(4);
			}else{
				startActivity(new Intent(getActivity(),OrderActivity.class));
			}
			break;
		case R.id.guide_member_box:
			if (memberFragment == null)
				memberFragment = new MemberFragment();
			transaction.replace(R.id.fragment_container, memberFragment,"guide_member");
			transaction.commit();
			change_menu(4);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView: the retained instance makes a new view, and
		// registers again, on each new activity, so each view's receiver is released with it.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@TargetApi(11)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance, with its tab fragments and application reference, across
		// configuration changes; onCreateView then runs again for the new activity.
		setRetainInstance(true);

	}
	
	/**
	 * Non-static inner class so onReceive can reach the outer fragment's fields, fragment manager
	 * and change_menu.
	 */
	private class TabRevicer extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "change_tab" broadcast does the same as tapping the store box: the lazily
			// created store fragment is shown and tab 2 is marked.
			if(intent.getAction().equals("change_tab")){
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				if (storeFragment == null)
					storeFragment = new StoreFragment();
				transaction.replace(R.id.fragment_container, storeFragment,"guide_store");
				transaction.commit();
				change_menu(2);
			}
		}
	}

}
