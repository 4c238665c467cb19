/*
 * Single-field text editing dialog. The current value is prefilled, and confirm passes the trimmed
 * text to the listener if it is not empty, or shows a toast otherwise. Cancel dismisses; confirm
 * never does, so the listener decides when the dialog closes.
 */
package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradano.keluoli.R;

public class ModityTextDialog extends Dialog implements android.view.View.OnClickListener {

	Button modify_text_dialog_cancel , modify_text_dialog_confirm;
	TextView modify_text_dialog_title;
	EditText modify_text_dialog_input;
	String data;
	Context context;
	ModityTextListener moditytextListener;

	public ModityTextDialog(Context context, ModityTextListener moditytextListener, String title, String data) {

		super(context, R.style.dialog_loading);
		setContentView(R.layout.modify_text_dialog);
		modify_text_dialog_title = (TextView) findViewById(R.id.modify_text_dialog_title);
		modify_text_dialog_input = (EditText) findViewById(R.id.modify_text_dialog_input);
		modify_text_dialog_cancel = (Button) findViewById(R.id.modify_text_dialog_cancel);
		modify_text_dialog_confirm = (Button) findViewById(R.id.modify_text_dialog_confirm);
		this.moditytextListener = moditytextListener;
		this.context = context;
		modify_text_dialog_title.setText(title);
		modify_text_dialog_input.setText(data);
		modify_text_dialog_cancel.setOnClickListener(this);
		modify_text_dialog_confirm.setOnClickListener(this);
	}

	/**
	 * A touch-down is returned as unhandled without reaching Dialog's own onTouchEvent. Other
	 * actions go to the superclass as usual.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN ? false : super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modify_text_dialog_cancel) {
			this.dismiss();
		} else if (v.getId() == R.id.modify_text_dialog_confirm) {
			// After trimming, input made only of spaces such as "   " becomes empty and is refused
			// like a blank field.
			data = modify_text_dialog_input.getText().toString().trim();
			if (data.length() > 0) {
				// The listener gets the trimmed value, so " hi " arrives as "hi".
				moditytextListener.onClick(data);
			} else {
				Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public interface ModityTextListener {
		public void onClick(String data);

	}
}
