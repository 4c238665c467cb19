package com.bradano.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.bradano.keluoli.R;

/**
 * A row of dots, one per page of a ViewPager, the current page's highlighted.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private int current;
	private final float radius, gap;
	private final int color, currentColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		gap = 12 * density;
		color = Color.parseColor("#CCCCCC");
		currentColor = Color.parseColor(context.getString(R.color.color_f57));
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		current = viewPager.getCurrentItem();
		invalidate();
	}

	public void notifyDataSetChanged() {
		if (viewPager != null) {
			current = viewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getCount() * (2 * radius + gap)) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float x = (getWidth() - count * 2 * radius - (count - 1) * gap) / 2 + radius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? currentColor : color);
			canvas.drawCircle(x + i * (2 * radius + gap), y, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
