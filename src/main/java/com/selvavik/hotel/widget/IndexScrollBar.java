/*
 * Vertical index strip that draws a hot-entry mark and A to Z in equal rows. On touch it finds the
 * row under the finger, shows that letter in a centred toast and reports it to the MyScroller
 * callback. onDraw computes cellHeight, which onTouchEvent then uses to map a y position to a row,
 * so row geometry comes from the last draw.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jyinns.hotel.view.R;

/**
 * 右侧的滚动索引条
 */
public class IndexScrollBar extends View {

	private static final String[] sections = { "热", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	Paint mPaint = new Paint();
	MyScroller mScroller;
	public interface MyScroller {
		public void scroll(String str);
	}

	public IndexScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(context.getResources().getColor(R.color.toastview_textcolor));
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View sectionView = layoutInflater.inflate(R.layout.scroll_toastview, null);
		tv = (TextView) sectionView.findViewById(android.support.v4.R.id.text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(sectionView);
	}

	public void setScroller(MyScroller scroller) {
		mScroller = scroller;
	}

	Toast toast;
	TextView tv;

	protected void onDraw(Canvas canvas) {
		viewHeight = getMeasuredHeight();
		int viewWidth = getMeasuredWidth();
		// viewHeight / sections.length is integer division. A height of 540 gives 540 / 27 = 20
		// per row, with text size 15 and the i-th baseline at 15 + 20 * i.
		cellHeight = viewHeight / sections.length;

		textSize = cellHeight / 4.0f * 3;
		mPaint.setTextSize(textSize);

		for (int i = 0; i < sections.length; i++) {

			float xPos = viewWidth / 2;
			float yPos = textSize + (cellHeight * i);


			canvas.drawText(sections[i], xPos, yPos, mPaint);
		}
	}

	int viewHeight;
	float cellHeight;
	float textSize;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			setBackgroundResource(R.drawable.scrollbarbackground);
			float y = event.getY();
			// With 20-pixel rows, a touch at y = 45 gives floor(2.25) = 2, which is "B". The
			// clamps keep drags above or below the strip on the first or last entry.
			int index = (int) Math.floor(y / cellHeight);
			index = Math.min(index, sections.length - 1);
			index = Math.max(index, 0);
			String section = sections[index];
			tv.setText(section);
			toast.show();
			if (mScroller != null) {
				mScroller.scroll(section);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundResource(android.R.color.transparent);
			toast.cancel();
		}
		// Always consuming the event keeps the move and up events coming to this view.
		return true;
	}
}
