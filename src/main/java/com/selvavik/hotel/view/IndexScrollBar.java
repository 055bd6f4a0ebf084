/*
 * Draws a vertical strip of section labels (two fixed labels followed by A to Z) and turns touches
 * on it into section indices. onDraw divides the measured height into equal cells and stores
 * cellHeight, which the touch handler then uses to map the finger's Y position to a cell. The
 * chosen label is shown in a centred custom toast and passed to the MyScroller registered through
 * setScroller.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 右侧索引栏scrollview
 * 
 */
public class IndexScrollBar extends View {
	private static final String[] sections = { "当前", "热门", "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	Paint mPaint = new Paint();
	float textSize;
	float cellHeight;
	int viewHeight;
	MyScroller mScroller;
	Toast toast;
	TextView tv;

	public IndexScrollBar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mPaint.setColor(Color.parseColor("#0aaad2"));
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.scroll_toastview, null);
		tv = (TextView) v.findViewById(R.id.text);
		toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(v);
	}

	public void setScroller(MyScroller scroller) {
		this.mScroller = scroller;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewHeight = getMeasuredHeight();
		int viewWidth = getMeasuredWidth();
		// Integer division: with 28 sections a 570-pixel view gives 570 / 28 = 20, so each cell is
		// 20 pixels, the last 10 pixels stay empty, and the text size becomes 15.
		cellHeight = viewHeight / sections.length;
		textSize = cellHeight * 3 / 4;
		mPaint.setTextSize(textSize);
		for (int i = 0; i < sections.length; i++) {
			// The baseline sits textSize below the top of cell i, so cell 2 ("A") has its top at
			// 40 and its baseline at 40 + 15 = 55.
			float textY = cellHeight * i + textSize;
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(sections[i], viewWidth / 2, textY, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			setBackgroundResource(R.drawable.scrollbarbackground);
			// The cell index is clamped to 0..27. For example, y = 45 with 20-pixel cells gives 2,
			// which is "A", and drags above or below the strip snap to the first or last label.
			int index = Math.max(Math.min((int) (event.getY() / cellHeight),
					sections.length - 1), 0);
			String tip = sections[index];
			tv.setText(tip);
			toast.show();
			if (mScroller != null) {
				mScroller.scroll(index);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundResource(android.R.color.transparent);
			toast.cancel();
		}

		// Returning true for every action keeps the whole gesture on this view, so MOVE and UP
		// keep arriving here.
		return true;
	}

	public interface MyScroller {

		public void scroll(int index);

	}
}
