/*
 * Passes vertical scroll changes of a ScrollView to one listener, so a page can show or hide a bar
 * fixed at the top as the content moves. The listener gets the same four values as
 * onScrollChanged, after the ScrollView has handled the change.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 报告纵向滚动位置的ScrollView，页面据此显示或隐藏吸顶的标题栏
 */
public class StickTopScrollView extends ScrollView {

	public interface OnVerticalScrollChanged {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Null until set, and then no calls are made.
	 */
	OnVerticalScrollChanged mOnVerticalScrollChanged;

	public StickTopScrollView(Context context) {
		super(context);
	}

	public StickTopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickTopScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnVerticalScrollChanged(OnVerticalScrollChanged listener) {
		this.mOnVerticalScrollChanged = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only vertical moves are reported.
		if (mOnVerticalScrollChanged != null && t != oldt)
			mOnVerticalScrollChanged.onScrollChanged(l, t, oldl, oldt);
	}
}
