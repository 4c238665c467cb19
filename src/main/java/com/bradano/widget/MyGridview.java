package com.bradano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that shows all its cells, for use inside a ScrollView. Its header view is placed right
 * above the grid in the grid's parent, so item positions stay indexes into the adapter. It takes no focus,
 * so the ScrollView does not jump down to it when its items arrive.
 */
public class MyGridview extends GridView {

	public MyGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	public void addHeaderView(View view) {
		ViewGroup parent = (ViewGroup) getParent();
		parent.addView(view, parent.indexOfChild(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
