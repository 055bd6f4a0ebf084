/*
 * ViewPager subclass with only the two standard constructors, so it pages and handles touch
 * exactly as ViewPager does.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页、场景页使用的ViewPager
 */
public class MViewPager extends ViewPager {

	public MViewPager(Context context) {
		super(context);
	}

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
