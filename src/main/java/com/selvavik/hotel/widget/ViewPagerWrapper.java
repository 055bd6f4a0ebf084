/*
 * A ViewPager whose swiping can be switched off at runtime through setScrollable.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerWrapper extends ViewPager {

	public ViewPagerWrapper(Context context) {
		super(context);
	}
	
	public ViewPagerWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean scrollable = true;
	
	public  void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When not scrollable, the pager consumes no touches, so swipes never change the page.
		if (!scrollable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves child views their touch events while paging is off.
		if (!scrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
}
