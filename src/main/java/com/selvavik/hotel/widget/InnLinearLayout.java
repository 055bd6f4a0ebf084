/*
 * LinearLayout that drops repeated clicks arriving too soon after an accepted one.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InnLinearLayout extends LinearLayout {

	public InnLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnLinearLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	long lastClick;
	// Ignores clicks that come within 1.5 seconds of the last accepted one
	@Override
	public boolean performClick() {
		long now = System.currentTimeMillis();
		// lastClick starts at 0, so the first click passes. After a click accepted at time t, one
		// at t + 1000 is dropped and one at t + 1600 runs. Dropped clicks do not move lastClick.
		if(now - lastClick > 1500){
			boolean performed = super.performClick();
			lastClick = now;
			return performed;
		}else{
			return false;
		}
				
	}


}
