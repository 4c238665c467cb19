/*
 * Launch screen: it starts an update check, then shows either a first-run intro pager or a fade-in
 * that leads to MainActivity. onCreate starts the check without waiting for it and branches on the
 * application's first-start flag: "0" sets up a ViewPager with a page indicator, and "1" runs a
 * 3-second fade. The flag field ties the two paths together. When the server reports a version
 * string different from the installed one, showUpdateDialog clears flag so the fade's end no
 * longer navigates, and the dialog buttons open MainActivity instead. Any other first-start value
 * shows neither branch.
 */
package com.bradano.keluoli;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.adapter.StartAdapter;
import com.bradano.application.UILApplication;
import com.bradano.common.SystemHelper;
import com.bradano.service.AppUpgradeService;
import com.bradano.utils.Utils;
import com.bradano.widget.PageIndicator;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class StartActivity extends BaseActivity {
	@ViewInject(id=R.id.viewpager) ViewPager viewPager;                      //轮播图
	@ViewInject(id=R.id.indicator) PageIndicator indicator;
	@ViewInject(id=R.id.start_box) View start_box;                    //第一次显示区域
	@ViewInject(id=R.id.start_image_box) FrameLayout start_image_box;    //第二次显示区域
	UILApplication application;
	/**
	 * While true, the end of the fade opens MainActivity; showUpdateDialog sets it false.
	 */
	boolean flag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View startView = View.inflate(this, R.layout.start, null);
		setContentView(startView);
		application=(UILApplication) getApplicationContext();
		// Starts before the branch, so the request is in flight during either screen.
		update();
		
		if(application.getFirst_start_flag().equals("0")){
			first();
		}else if(application.getFirst_start_flag().equals("1")){
			second(startView);
		}
	}
	
	/**
	 * Only sets up the intro pager; this method opens no other activity.
	 */
	private void first(){
		start_box.setVisibility(View.VISIBLE);
		start_image_box.setVisibility(View.GONE);
		StartAdapter mAdapter = new StartAdapter(this);
		viewPager.setAdapter(mAdapter);
		indicator.setViewPager(viewPager);
		indicator.notifyDataSetChanged();
	}

	private void second(View startView){
		// Fades from half to full opacity over 3000 ms.
		AlphaAnimation aa = new AlphaAnimation(.5f, 1f);
		aa.setDuration(3000);
		startView.setAnimation(aa);
		
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {					
				if(flag){
					openActivity(MainActivity.class);
					finish();
				}
			}
		});
	}
	/**
	 * An empty body skips the check. Otherwise the body must be a JSON object with string fields
	 * version and download; any parse error is caught and printed, and flag stays true. A failed
	 * request shows a toast and does not stop the fade from navigating.
	 */
	private void update() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://shop-server.example/Member/app/update.aspx", new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (!t.toString().equals("")) {
					try {
						String version=new JsonParser().parse(t.toString()).getAsJsonObject().get("version").getAsString();
						String download=new JsonParser().parse(t.toString()).getAsJsonObject().get("download").getAsString();
						// The check is plain string inequality, so any difference from the
						// installed version name, older or newer, opens the dialog. Concatenating
						// "" turns the name into a String for the comparison.
						if(!version.equals(SystemHelper.getAppVersionName(StartActivity.this)+"")){
							showUpdateDialog(version,download);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast(StartActivity.this,getString(R.string.generic_server_down));
			}

		});

	}
	/**
	 * Uses a custom layout inside an AlertDialog. Every button path closes the dialog, opens
	 * MainActivity and finishes this screen.
	 */
	private void showUpdateDialog(String version_name,final String download){
		flag=false;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_down);
		TextView version =(TextView) window.findViewById(R.id.version);
		version.setText("有新的版本,建议在wifi环境下载");
		TextView ok =(TextView) window.findViewById(R.id.exit_confirm);

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				// The download service starts only when an SD card is present; otherwise a toast
				// asks for one and the app moves on without updating.
				if(Utils.sdCardExist()){
					Intent intent = new Intent(StartActivity.this,AppUpgradeService.class);
					intent.putExtra("download", download);
					startService(intent);
					openActivity(MainActivity.class);
					finish();
				}else{
					showToast(StartActivity.this, "请先插入SD卡，再更新");
					openActivity(MainActivity.class);
					finish();
				}
			}
		});

		TextView cancel =(TextView) window.findViewById(R.id.exit_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				openActivity(MainActivity.class);
				finish();
			}
		});
	}
}
