/*
 * A ListView that drops an item click arriving within one second of the previous one, so a quick
 * double tap cannot fire the item click handling twice.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class InnListView extends ListView {

	public InnListView(Context context) {
		super(context);
	}

	public InnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	//List Item保护，有些页面在很短的时间快速点击item会造成多次页面跳转，因此需要对item点击时间加以限制
	long lastItemClickTime = 0;
	@Override
	public boolean performItemClick(View view, int position, long id) {
		long curTime = System.currentTimeMillis();
		// A swallowed click still resets the timer, so tapping every 500 ms stays blocked until a
		// pause longer than 1000 ms.
		if(curTime - lastItemClickTime > 1000){
			lastItemClickTime = curTime;
			return super.performItemClick(view, position, id);
		}else
			lastItemClickTime = curTime;
		return false;
	}
	
}
