/*
 * Draws 27 index letters in equal-height slots down the view and maps touch positions back to
 * slots. Each newly touched letter is reported to the listener and highlighted until the finger
 * lifts or the touch is cancelled.
 */
package com.calrezo.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the friends list: "A".."Z" and "#" from top to bottom; touching a letter
 * tells the listener, which scrolls the list to it.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;	// the touched letter, -1 for none
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Text is 80% of a slot but at most 12 dp, so a tall bar keeps its letters small.
		paint.setTextSize(Math.min(singleHeight * 0.8f, getResources().getDisplayMetrics().density * 12));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff198de0 : Color.GRAY);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits at the slot bottom, raised by half the spare space, which roughly
			// centres the letter vertically.
			float y = singleHeight * (i + 1) - (singleHeight - paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		// Slot from y: on a 540 px bar each slot is 20 px, so y = 105 gives 105×27/540 = 5, the
		// letter F. A slot below 0 or past 26 is ignored.
		int c = (int) (event.getY() * LETTERS.length / getHeight());
		// Only a change of letter notifies, so dragging within one slot reports it once.
		if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
			}
			invalidate();
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
