/*
 * Draws a TextView's text struck through and smoothed by adding two flags to its own paint.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带删除线的TextView，用于显示门市价
 */
public class StrikThruTextView extends TextView {

	public StrikThruTextView(Context context) {
		super(context);
		init();
	}

	public StrikThruTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// OR keeps the flags the paint already has.
		getPaint().setFlags(getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}
}
