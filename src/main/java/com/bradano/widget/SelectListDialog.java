/*
 * Shop chooser dialog with a fixed title. It lists ShopPois through SelectListDialogAdapter and
 * tells a listener which row was tapped, with that row's shop id. Tapping a row does not close the
 * dialog; only the cancel button does.
 */
package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.SelectListDialogAdapter;
import com.bradano.entity.ShopPois;
import com.bradano.keluoli.R;

import java.util.List;

public class SelectListDialog extends Dialog implements android.view.View.OnClickListener{

	Button select_list_dialog_cancel;
	TextView select_list_dialog_title;
	SelectListListener selectListListener;
	ListView select_list_dialog_listview;
	Context dialog_context;
	SelectListDialogAdapter selectListDialogAdapter;
	List<ShopPois> shop_list;
	
	public SelectListDialog(Context context,SelectListListener listener,List<ShopPois> list) {
		
		super(context,R.style.select_dialog);
		setContentView(R.layout.select_list_dialog);
		select_list_dialog_title = (TextView)findViewById(R.id.select_list_dialog_title);
		select_list_dialog_listview = (ListView)findViewById(R.id.select_list_dialog_listview);
		select_list_dialog_cancel = (Button)findViewById(R.id.select_list_dialog_cancel);
		this.dialog_context = context;
		this.selectListListener = listener;
		// Kept so the click handler can look up the shop id by position. It is the same list
		// object that is passed to the adapter.
		this.shop_list = list;
		select_list_dialog_title.setText("请选择店铺");
		selectListDialogAdapter = new SelectListDialogAdapter(dialog_context, list);
		select_list_dialog_listview.setAdapter(selectListDialogAdapter);
		select_list_dialog_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes shop_list directly, so the first row gives 0 and
				// shop_list.get(0).getShopid(). The dialog stays open afterwards.
				selectListListener.onItemClick(position,shop_list.get(position).getShopid());
				
			}
		});
		select_list_dialog_cancel.setOnClickListener(this);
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
		if (v.getId() == R.id.select_list_dialog_cancel) {
			this.dismiss();
		}
		
	}
	public interface SelectListListener {
		public void onItemClick(int position,String shopid);
	}
}
