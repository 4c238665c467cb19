/*
 * Dialog for editing a phone number. The current value is prefilled, and confirm passes the
 * trimmed text to the listener only if its length is accepted. Cancel dismisses; confirm leaves
 * the dialog open, whether it succeeds or shows a toast, so the listener decides when it closes.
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

public class ModityPhoneDialog extends Dialog implements android.view.View.OnClickListener {

	Button modify_phone_dialog_cancel , modify_phone_dialog_confirm;
	TextView modify_phone_dialog_title;
	EditText modify_phone_dialog_input;
	String data;
	Context context;
	ModityPhoneListener modityphoneListener;

	public ModityPhoneDialog(Context context, ModityPhoneListener modityphoneListener, String title, String data) {

		super(context, R.style.dialog_loading);
		setContentView(R.layout.modify_phone_dialog);
		modify_phone_dialog_title = (TextView) findViewById(R.id.modify_phone_dialog_title);
		modify_phone_dialog_input = (EditText) findViewById(R.id.modify_phone_dialog_input);
		modify_phone_dialog_cancel = (Button) findViewById(R.id.modify_phone_dialog_cancel);
		modify_phone_dialog_confirm = (Button) findViewById(R.id.modify_phone_dialog_confirm);
		this.modityphoneListener = modityphoneListener;
		this.context = context;
		modify_phone_dialog_title.setText(title);
		// A null data leaves the input empty, since TextView shows null text as empty.
		modify_phone_dialog_input.setText(data);
		modify_phone_dialog_cancel.setOnClickListener(this);
		modify_phone_dialog_confirm.setOnClickListener(this);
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
		if (v.getId() == R.id.modify_phone_dialog_cancel) {
			this.dismiss();
		} else if (v.getId() == R.id.modify_phone_dialog_confirm) {
			// Only the length of the trimmed text is checked, not its characters. "138 0000 0000"
			// keeps its inner spaces and is 13 characters, so it is rejected, while any
			// 11-character text passes.
			data = modify_phone_dialog_input.getText().toString().trim();
			if (data.length() > 0) {
				// accepts 8-digit landline or 11-digit mobile numbers
				if (data.length() == 8 || data.length() == 11) {
					modityphoneListener.onClick(data);
				} else {
					Toast.makeText(context, "请输入正确的号码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请输入号码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public interface ModityPhoneListener {
		public void onClick(String data);

	}
}
