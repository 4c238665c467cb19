/*
 * Two-option picker dialog that tracks the choice as the string "0" or "1" and hands it to a
 * listener on confirm. The constructor sets the indicator images to match the initial value. Each
 * tap on an option box swaps the two images and updates Data. Confirm reports Data without
 * dismissing; only cancel dismisses.
 */
package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.keluoli.R;

public class ModitySelectDialog extends Dialog implements
		android.view.View.OnClickListener {

	Button modify_radio_dialog_cancel, modify_radio_dialog_confirm;
	FrameLayout modify_select_dialog_one_box, modify_select_dialog_two_box;
	TextView modify_select_dialog_title;
	ImageView modify_select_dialog_one_image, modify_select_dialog_two_image;
	/**
	 * Holds the current choice. It starts as the constructor's data and changes only when an
	 * option box is tapped, so confirming without a tap returns the initial value unchanged, even
	 * if it is neither "0" nor "1".
	 */
	String Data;
	Context context;
	ModitySelectListener modityselectListener;

	public ModitySelectDialog(Context context,
			ModitySelectListener moditySelectListener, String title, String data) {

		super(context, R.style.dialog_loading);
		setContentView(R.layout.modify_select_dialog);
		modify_select_dialog_title = (TextView) findViewById(R.id.modify_select_dialog_title);
		modify_select_dialog_one_box = (FrameLayout) findViewById(R.id.modify_select_dialog_one_box);
		modify_select_dialog_one_image = (ImageView) findViewById(R.id.modify_select_dialog_one_image);
		modify_select_dialog_two_box = (FrameLayout) findViewById(R.id.modify_select_dialog_two_box);
		modify_select_dialog_two_image = (ImageView) findViewById(R.id.modify_select_dialog_two_image);
		modify_radio_dialog_cancel = (Button) findViewById(R.id.modify_radio_dialog_cancel);
		modify_radio_dialog_confirm = (Button) findViewById(R.id.modify_radio_dialog_confirm);
		this.modityselectListener = moditySelectListener;
		this.context = context;
		this.Data = data;
		modify_select_dialog_title.setText(title);
		// data must not be null, because equals is called on it. Any value other than "0" or "1"
		// sets neither image and leaves the layout's own backgrounds in place.
		if (Data.equals("0")) {
			modify_select_dialog_one_image
					.setBackgroundResource(R.drawable.address_list_right_image);
			modify_select_dialog_two_image
					.setBackgroundResource(R.drawable.address_list_right_image_2);
		} else if (Data.equals("1")) {
			modify_select_dialog_one_image
					.setBackgroundResource(R.drawable.address_list_right_image_2);
			modify_select_dialog_two_image
					.setBackgroundResource(R.drawable.address_list_right_image);
		}
		modify_select_dialog_one_box.setOnClickListener(this);
		modify_select_dialog_two_box.setOnClickListener(this);
		modify_radio_dialog_cancel.setOnClickListener(this);
		modify_radio_dialog_confirm.setOnClickListener(this);
	}

	/**
	 * A touch-down is returned as unhandled without reaching Dialog's own onTouchEvent. Other
	 * actions go to the superclass as usual.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN ? false : super
				.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Each box tap sets both images, one to address_list_right_image and the other to
		// address_list_right_image_2, so the two always show opposite images. Tapping the box
		// already chosen just repeats the same state.
		if (v.getId() == R.id.modify_select_dialog_one_box) {
			modify_select_dialog_one_image
					.setBackgroundResource(R.drawable.address_list_right_image);
			modify_select_dialog_two_image
					.setBackgroundResource(R.drawable.address_list_right_image_2);
			Data = "0";
		} else if (v.getId() == R.id.modify_select_dialog_two_box) {
			modify_select_dialog_one_image
					.setBackgroundResource(R.drawable.address_list_right_image_2);
			modify_select_dialog_two_image
					.setBackgroundResource(R.drawable.address_list_right_image);
			Data = "1";
		} else if (v.getId() == R.id.modify_radio_dialog_cancel) {
			this.dismiss();
		} else if (v.getId() == R.id.modify_radio_dialog_confirm) {
			// Reports whatever Data holds now, and the dialog stays showing afterwards.
			modityselectListener.onClick(Data);
		}
	}

	public interface ModitySelectListener {
		public void onClick(String data);

	}
}
