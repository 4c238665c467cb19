/*
 * Bottom-sheet popup for one map point of interest with three actions: navigate from a given start
 * point, dial the shop's phone, or open its product page. The Pois and start LatLng are captured
 * at construction. The click listeners read them only when tapped, and nothing is recomputed in
 * between.
 */
package com.bradano.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bradano.entity.Pois;
import com.bradano.keluoli.ProductActivity;
import com.bradano.keluoli.R;

public class MapPopuWindow extends PopupWindow {

	Activity context;

	private View mMenuView;
	Pois pois;

	@SuppressWarnings("deprecation")
	public MapPopuWindow(final Activity mContext, Pois pois,
			final LatLng startLatLng) {
		super(mContext);
		this.context = mContext;

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.maps_bottom, null);
		this.pois = pois;
		this.setContentView(mMenuView);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		// ARGB black with alpha 0xB0 out of 0xFF, a mostly opaque dark backdrop across the full
		// width.
		ColorDrawable dw = new ColorDrawable(0XB0000000);
		this.setBackgroundDrawable(dw);
		TextView ico_map_nav = (TextView) mMenuView
				.findViewById(R.id.maps_bottom_navigation);
		// Builds the destination from the stored strings. Double.parseDouble throws if either
		// entry is null or not a number, and getLocation() must hold at least two entries.
		ico_map_nav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// location is stored as [longitude, latitude]
				startNavi(
						startLatLng,
						new LatLng(Double.parseDouble(MapPopuWindow.this.pois
								.getLocation()[1]), Double
								.parseDouble(MapPopuWindow.this.pois
										.getLocation()[0])));
			}
		});

		TextView ico_map_call = (TextView) mMenuView
				.findViewById(R.id.maps_bottom_phone);
		ico_map_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null phone the tap does nothing. Hyphens are removed, so "010-1234" dials
				// tel:0101234. ACTION_CALL places the call directly and needs the CALL_PHONE
				// permission.
				if (MapPopuWindow.this.pois.getPhone() != null) {
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL", Uri
									.parse("tel:"
											+ MapPopuWindow.this.pois.getPhone().replace("-",
													"")));
					context.startActivity(phoneIntent);
				}
			}
		});
		TextView ico_map_detail = (TextView) mMenuView
				.findViewById(R.id.maps_bottom_detail);
		ico_map_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				open(MapPopuWindow.this.pois);
				
			}
		});

	}

	public void startNavi(LatLng pt1, LatLng pt2) {
	}
	private void open(Pois pois) {
		// ProductActivity receives the title, the shop id and the fixed "maps" target as string
		// extras. A null title or id is stored as null.
		Bundle bundle = new Bundle();
		bundle.putString("title", pois.getTitle());
		bundle.putString("id", pois.getShopid());
		bundle.putString("target", "maps");
		Intent intent = new Intent(context, ProductActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
		
	}

}
