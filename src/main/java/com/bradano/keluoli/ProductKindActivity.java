/*
 * Lists the product categories passed in the intent's list extra as an expandable list and returns
 * the picked category id to the caller. Groups without children act as selectable choices, while
 * groups with children expand and their children are selectable. Either pick sets RESULT_OK with a
 * kind extra and finishes. An empty list shows the no-data view, and without the extra nothing is
 * shown.
 */
package com.bradano.keluoli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradano.adapter.ProductKindAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.ProductKind;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProductKindActivity extends BaseActivity {

	@ViewInject(id = R.id.nodata_view)
	LinearLayout nodata_view;
	@ViewInject(id = R.id.top_back, click = "clickEvent")
	ImageView top_back;
	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(id = R.id.product_kind_listview)
	ExpandableListView product_kind_listview;

	ProductKindAdapter productKindAdapter;

	UILApplication application;
	String TAG = "PRODUCTKIND";
	/**
	 * Becomes true only when a list extra was supplied; the click listeners return a result only
	 * then.
	 */
	Boolean isBack = false;
	List<ProductKind> productKinds = new ArrayList<ProductKind>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_kind);
		init();
	}

	private void init() {
		application = (UILApplication) getApplicationContext();
		top_text.setText("分类");
		product_kind_listview.setGroupIndicator(null);
		Intent intent = getIntent();
		if (intent.hasExtra("list")) {
			productKinds = (List<ProductKind>) intent.getExtras()
					.getSerializable("list");
			if (productKinds.size() > 0) {
				productKindAdapter = new ProductKindAdapter(
						ProductKindActivity.this, productKinds);
				product_kind_listview.setAdapter(productKindAdapter);

				product_kind_listview
						.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								// A group whose child list prints as "[]" has no children, so it
								// is treated as a choice itself. Returning true consumes the
								// click, so the group does not expand. Groups with children return
								// false and expand normally.
								if (productKinds.get(groupPosition)
										.getProductKindLists().toString()
										.equals("[]")) {
									if (isBack) {
										Intent intent = new Intent();
										// 把返回数据存入Intent
										intent.putExtra(
												"kind",
												productKinds.get(groupPosition)
														.getId());
										// 设置返回数据
										setResult(RESULT_OK, intent);
										finish();
									}
									return true;
								}
								return false;
							}
						});

				product_kind_listview
						.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, int childPosition,
									long id) {
								// Returns the child's own id, not the group's; for example, group
								// 1, child 2 returns the id of the third entry in the second
								// group's list.
								if (isBack) {
									Intent intent = new Intent();
									// 把返回数据存入Intent
									intent.putExtra(
											"kind",
											productKinds
													.get(groupPosition)
													.getProductKindLists()
													.get(childPosition).getId());
									// 设置返回数据
									setResult(RESULT_OK, intent);
									finish();
								}
								return true;
							}
						});
			} else {
				nodata_view.setVisibility(View.VISIBLE);
			}
			// Set after the listeners are attached. They read it at click time, so it is already
			// true when any pick happens.
			isBack = true;
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}
}
