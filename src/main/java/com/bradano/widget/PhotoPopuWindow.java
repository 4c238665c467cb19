/*
 * Full-screen popup for picking an existing image or taking a new photo, launched through the
 * owning Activity with request code 1 or 2. Building the popup also prepares the camera's output
 * path in upload_image_url. That field is public and static, so the path stays readable after the
 * popup is gone. Each of the two options dismisses the popup before it launches anything.
 */
package com.bradano.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradano.keluoli.R;
import com.bradano.utils.Utils;

import java.io.File;

public class PhotoPopuWindow extends PopupWindow {

	/**
	 * Static, so each new popup overwrites the path, and it is null if no SD card is present.
	 */
	public static String upload_image_url = null;

	Activity context;

	private View mMenuView;

	@SuppressWarnings("deprecation")
	public PhotoPopuWindow(Activity mContext) {
		super(mContext);
		this.context = mContext;

		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.photo_select, null);

		this.setContentView(mMenuView);

		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);

		this.setFocusable(true);

		// The boolean result is ignored here; only the side effect on upload_image_url is used.
		getSDPath();

		LinearLayout photo_dialog_native = (LinearLayout) mMenuView
				.findViewById(R.id.photo_dialog_native);
		photo_dialog_native.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// The chosen image comes back to the Activity's onActivityResult with request code
				// 1.
				PhotoPopuWindow.this.context.startActivityForResult(intent, 1);
			}
		});
		LinearLayout photo_dialog_camera = (LinearLayout) mMenuView
				.findViewById(R.id.photo_dialog_camera);
		photo_dialog_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Without external storage there is no file for the camera to write to.
				if (upload_image_url == null) {
					Toast.makeText(context, "请先插入SD卡", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(upload_image_url)));
				// EXTRA_OUTPUT makes the camera write its image to the prepared file, and the
				// result reaches the Activity with request code 2.
				PhotoPopuWindow.this.context.startActivityForResult(intent, 2);
			}
		});
		TextView photo_dialog_cancle = (TextView) mMenuView
				.findViewById(R.id.photo_dialog_cancle);
		photo_dialog_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/***
	 *
	 * * 文件存储
	 *
	 */

	private boolean getSDPath() {
		boolean isSDPresent = Utils.sdCardExist();
		if (isSDPresent) {
			// mkdir creates only the final "keluoli" directory, directly under the external
			// storage root.
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + File.separator + "keluoli" + File.separator);
			if (!file.exists()) {
				file.mkdir();
			}
			// The name is Utils.getTimeStamp() plus ".png". If a file of that name already exists
			// it is deleted below, so the camera starts with no file at that path.
			upload_image_url = file.getPath() + File.separator
					+ Utils.getTimeStamp() + ".png";
			File f = new File(upload_image_url);
			if (f.exists()) {
				try {
					new File(upload_image_url).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return true;
		} else {
			// Cleared so that a path left by an earlier popup is not reused when storage is gone;
			// the camera click checks for this null.
			upload_image_url = null;
			return false;
		}
	}

}
