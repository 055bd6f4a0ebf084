/*
 * HorizontalScrollView that can nudge its content once, 200 ms after autoScroll is called, through
 * a Handler bound to the creating thread.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class InnHorizonScrollView extends HorizontalScrollView {
	static final int HANDLER_AUTO_SCROLL = 1;
	public InnHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnHorizonScrollView(Context context) {
		super(context);
	}

	public InnHorizonScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void autoScroll() {
		handler.sendEmptyMessageDelayed(HANDLER_AUTO_SCROLL, 200);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_AUTO_SCROLL) {
				int currentX = getScrollX();
				// Moves 10 pixels back toward the start from the current offset.
				// HorizontalScrollView clamps the position, so at offset 0 nothing moves.
				scrollTo(currentX - 10, 0);
			}
		}

	};

}
