package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bradano.keluoli.R;

/**
 * Spinner with a line of text, shown while a request is running.
 */
public class LoadingDialog extends Dialog {

	TextView loading_dialog_text;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_loading);
		setContentView(R.layout.loading_dialog);
		loading_dialog_text = (TextView) findViewById(R.id.loading_dialog_text);
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		loading_dialog_text.setText(text);
	}
}
