/*
 * Draws the index entries from top to bottom in equal-height cells and maps the y position of a
 * touch to the cell under it. While the finger is down, the touched entry is drawn in orange and
 * the listener hears of each new entry. Lifting or cancelling clears the highlight.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引：当前、热门、A-Z，按下或滑动时把触到的项交给监听者。
 */
public class SideCityList extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] letters = { "当前", "热门", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into letters of the highlighted entry; -1 while nothing is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideCityList(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets an equal share of the height: 560 px over 28 entries is 20 px per cell,
		// with 12 px text.
		float cellHeight = getHeight() / (float) letters.length;
		paint.setTextSize(cellHeight * 0.6f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0xE6, 0x5A, 0x00) : Color.DKGRAY);
			// The baseline sits at 0.8 of the cell so the text stays inside its cell; the CENTER
			// alignment centres it on the given x.
			canvas.drawText(letters[i], getWidth() / 2f, cellHeight * i + cellHeight * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// y 45 in a 560 px view gives 45/560*28 = 2.25, so index 2, "A". A finger dragged
			// above or below the view is clamped to the first or last entry.
			int index = (int) (event.getY() / getHeight() * letters.length);
			index = Math.max(0, Math.min(index, letters.length - 1));
			// Only changes are reported, so sliding within one cell does not call the listener
			// again.
			if (index != choose) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
				}
				invalidate();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
		}
		// Consuming every event, including DOWN, keeps the MOVE and UP events coming to this view.
		return true;
	}
}
