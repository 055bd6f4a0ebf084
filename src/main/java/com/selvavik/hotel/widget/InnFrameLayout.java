/*
 * FrameLayout whose single taps are routed by a GestureDetector to one of two click listeners,
 * depending on which half of the width was touched.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 点击左半边或右半边分别触发不同回调的布局
 */
public class InnFrameLayout extends FrameLayout {

	public InnFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InnFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnFrameLayout(Context context) {
		super(context);
		init();
	}

	GestureDetector mGestureDetector;
	private void init() {
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
		{
			public boolean onSingleTapUp(MotionEvent ev)
			{
				// Taps left of the midpoint go to the left listener and the rest to the right.
				// With width 400, x = 150 is left and x = 200 is right. A missing listener simply
				// drops the tap.
				if(ev.getX() < getWidth()/2){
					if(onLeftClick != null){
						onLeftClick.onClick(InnFrameLayout.this);
					}
				}else{
					if(onRightClick != null){
						onRightClick.onClick(InnFrameLayout.this);
					}
				}
				return true;
			}
		});
	}


	private View.OnClickListener onLeftClick;
	private View.OnClickListener onRightClick;

	public void setLeftRightClickListener(View.OnClickListener left, View.OnClickListener right){
		onLeftClick = left;
		onRightClick = right;
		// Being clickable makes the base onTouchEvent consume the down event, so the rest of the
		// gesture reaches the detector.
		setClickable(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
