/*
 * Password-change dialog with two inputs that hands the new password to a listener only when both
 * entries agree. Cancel dismisses the dialog. Confirm validates and then either calls the listener
 * or shows a toast, and it never dismisses the dialog, so the listener must close it if it should
 * go away.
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

@SuppressWarnings("unused")
public class ModityPasswordDialog extends Dialog implements android.view.View.OnClickListener {

	Button modify_password_dialog_cancel, modify_password_dialog_confirm;
	TextView modify_password_dialog_title;
	EditText modify_password_dialog_input, modify_password_dialog_input_confirm;
	String data, password, password_confirm;
	Context context;
	ModityPasswordListener moditypasswordListener;

	public ModityPasswordDialog(Context context, ModityPasswordListener moditypasswordListener, String title) {

		super(context, R.style.dialog_loading);
		setContentView(R.layout.modify_password_dialog);
		modify_password_dialog_title = (TextView) findViewById(R.id.modify_password_dialog_title);
		modify_password_dialog_input = (EditText) findViewById(R.id.modify_password_dialog_input);
		modify_password_dialog_input_confirm = (EditText) findViewById(R.id.modify_password_dialog_input_confirm);
		modify_password_dialog_cancel = (Button) findViewById(R.id.modify_password_dialog_cancel);
		modify_password_dialog_confirm = (Button) findViewById(R.id.modify_password_dialog_confirm);
		this.moditypasswordListener = moditypasswordListener;
		this.context = context;
		modify_password_dialog_title.setText(title);
		modify_password_dialog_cancel.setOnClickListener(this);
		modify_password_dialog_confirm.setOnClickListener(this);
	}

	/**
	 * A touch-down is returned as unhandled without reaching Dialog's own onTouchEvent. Every
	 * other action goes to the superclass as usual.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN ? false : super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modify_password_dialog_cancel) {
			this.dismiss();
		} else if (v.getId() == R.id.modify_password_dialog_confirm) {
			// Both inputs are trimmed before comparing, so "abc " and "abc" count as equal and the
			// listener receives "abc".
			password = modify_password_dialog_input.getText().toString().trim();
			password_confirm = modify_password_dialog_input_confirm.getText().toString().trim();
			// Emptiness is checked before equality, so two blank fields give the empty-input toast
			// rather than counting as a match.
			if (password.length() > 0) {
				if (password.equals(password_confirm)) {
					data = password;
					moditypasswordListener.onClick(data);
				} else {
					Toast.makeText(context, "密码输入不一致", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public interface ModityPasswordListener {
		public void onClick(String data);

	}
}
