/*
 * List that measures to the total height of all its rows, so the view around it decides what part
 * shows.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容撑开的ListView，放在ScrollView、弹窗里时显示全部条目
 */
public class FixHeightListView extends ListView {

	public FixHeightListView(Context context) {
		super(context);
	}

	public FixHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry makes the list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the parent's width constraint still applies unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
