/*
 * Shared base for the screens. Each instance registers with the ActivityManager singleton in
 * onCreate and unregisters in onDestroy. Annotated fields are bound right after either
 * setContentView overload. The activity also owns at most one LoadingDialog at a time. Subclasses
 * must call setContentView before touching injected views, and should pair onDialogStart with
 * onDialogEnd; onDestroy calls onDialogEnd as well, so a dialog still showing is closed with the
 * window.
 */
package com.bradano.keluoli;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.bradano.model.ActivityManager;
import com.bradano.widget.LoadingDialog;

import net.tsz.afinal.FinalActivity;

/**
 * Base of every screen: view injection after setContentView, registration with ActivityManager,
 * toasts, activity starts with extras and the loading dialog.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Current loading dialog, or null when none is shown; only onDialogStart sets it and only
	 * onDialogEnd clears it.
	 */
	LoadingDialog loading_dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		onDialogEnd();
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection needs the inflated views, so it runs after the layout is set; injected fields
		// are null before this call.
		FinalActivity.initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		FinalActivity.initInjectedView(this);
	}

	public static void showToast(Context context, String text) {
		if ((context != null) && (text != null))
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**加载对话框显示**/
	public void onDialogStart() {
		// Closing any earlier dialog first keeps a second start from leaving an unreachable dialog
		// on screen.
		onDialogEnd();
		loading_dialog = new LoadingDialog(this);
		loading_dialog.setText(getString(R.string.loading));
		loading_dialog.show();
	}

	public void onDialogEnd() {
		if (loading_dialog != null) {
			loading_dialog.dismiss();
			loading_dialog = null;
		}
	}
}
