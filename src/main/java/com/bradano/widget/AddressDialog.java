/*
 * Dialog that lists the given strings under a title. On a tap it closes itself and then reports
 * the tapped row's position and id to the AddressListener.
 */
package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.keluoli.R;

import java.util.List;

/**
 * List picker (provinces, cities); a tap reports the row and closes the dialog.
 */
public class AddressDialog extends Dialog {

	TextView address_dialog_title;
	ListView address_dialog_listview;
	AddressListener addressListener;

	public AddressDialog(Context context, AddressListener listener, String title, List<String> items) {
		super(context, R.style.select_dialog);
		setContentView(R.layout.address_dialog);
		address_dialog_title = (TextView) findViewById(R.id.address_dialog_title);
		address_dialog_listview = (ListView) findViewById(R.id.address_dialog_listview);
		this.addressListener = listener;
		address_dialog_title.setText(title);
		// Items are shown in list order, so a reported position indexes the same list that was
		// passed in.
		address_dialog_listview.setAdapter(new ArrayAdapter<String>(context, R.layout.address_dialog_item, items));
		address_dialog_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing before the callback lets the listener open another dialog without
				// this one still on top.
				dismiss();
				addressListener.onItemClick(position, id);
			}
		});
	}

	public interface AddressListener {
		/**
		 * viewID is the adapter's row id; ArrayAdapter returns the position as the id, so the two
		 * values are equal here.
		 */
		public void onItemClick(int position, long viewID);
	}
}
