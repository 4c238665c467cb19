/*
 * Shows a list of strings in a small dropdown popup and reports the tapped row to the caller's
 * Handler. The constructor inflates the layout and fills its ListView through SelectTopAdapter. A
 * tap sends the row index and then closes the popup, so the caller only shows it and handles the
 * message.
 */
package com.bradano.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradano.adapter.SelectTopAdapter;
import com.bradano.keluoli.R;

import java.util.List;

public class MapAreaWindow extends PopupWindow {
	
	Activity context;
	View view;
	
	@SuppressWarnings({ "deprecation", "unchecked" })
	public MapAreaWindow(final Activity mContext, List<String> mList,final Handler handler) {
		super(mContext);
		this.context = mContext;
		
		
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.maps_area, null);
		
		this.setContentView(view);
		
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		// ARGB colour: black with alpha 0x20 out of 0xFF, giving a faint translucent backdrop
		// behind the list.
		ColorDrawable dw = new ColorDrawable(0X20000000);
		this.setBackgroundDrawable(dw);
		
		ListView listview = (ListView) view.findViewById(R.id.maps_area_listview);
		
		SelectTopAdapter adapter = new SelectTopAdapter(context, mList);
		
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int postion, long id) {
				// The row index becomes Message.what, so tapping the third row sends what = 2. The
				// Handler's looper delivers it later, after this popup has been dismissed.
				handler.sendEmptyMessage(postion);
				MapAreaWindow.this.dismiss();
			}
		});

	}

}
