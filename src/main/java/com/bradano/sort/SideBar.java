/*
 * Custom view that draws the 27 index letters in equal horizontal bands and maps a touch position
 * to a band. A touch or move into a new band fires the listener once with that letter, highlights
 * the letter and shows it in the optional TextView. Lifting the finger or a cancel clears the
 * highlight and hides the TextView. The listener and the TextView may both be left unset.
 */
package com.bradano.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bradano.keluoli.R;

/**
 * Letter index bar A-Z and #; touching or dragging over a letter reports it and shows it in the
 * given TextView until the finger is lifted.
 */
public class SideBar extends View {

	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView textDialog;
	/**
	 * Index of the highlighted letter, or -1 while no finger is down.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int color, chooseColor;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		color = Color.parseColor(context.getString(R.color.color_666));
		chooseColor = Color.parseColor(context.getString(R.color.color_f57));
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float single = (float) getHeight() / letters.length;
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		// Text is 12sp unless the band is smaller: on a 270px bar each band is 10px high, so the
		// size is capped at 8px.
		paint.setTextSize(Math.min(size, single * 0.8f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? chooseColor : color);
			// The baseline is the band top plus half the band plus half the text size, which
			// places each glyph roughly at the centre of its band.
			canvas.drawText(letters[i], getWidth() / 2f, single * i + (single + paint.getTextSize()) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// On a 270px bar, y=95 gives 95/270*27 = 9.5, truncated to 9, the letter J; a finger
		// dragged above or below the view yields an index outside 0..26, which is ignored.
		int c = (int) (event.getY() / getHeight() * letters.length);
		// Comparing with choose fires the listener only when the finger enters a new band, not on
		// every move event.
		if (c != choose && c >= 0 && c < letters.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			if (textDialog != null) {
				textDialog.setText(letters[c]);
				textDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
			invalidate();
		}
		// Returning true for the down event keeps the move and up events coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
