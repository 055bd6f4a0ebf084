/*
 * A ScrollView that forwards each scroll position change to one optional listener after the parent
 * has handled it.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带监听器  多了种滚动监听
 *
 */
public class InnScrollView extends ScrollView{

	public InnScrollView(Context context) {
		super(context);
	}

	public InnScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mOnScrollChangedListener != null)
			mOnScrollChangedListener.onMyScrollChanged(l, t, oldl, oldt);
	}
	
	public interface OnScrollChangedListener{
		public void onMyScrollChanged(int left, int top, int oldLeft, int oldTop);
	}
	/**
	 * Only one listener is held; setting another replaces it and null stops the callbacks. The
	 * arguments are the new and previous scroll offsets in the order ScrollView supplies them.
	 */
	OnScrollChangedListener mOnScrollChangedListener;

	public void setmOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.mOnScrollChangedListener = onScrollChangedListener;
	}

}
