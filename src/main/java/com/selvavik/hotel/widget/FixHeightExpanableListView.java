/*
 * Expandable list that reports the full height of all its group and child rows instead of a
 * scrolling window, so an enclosing scroll view does the scrolling.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 高度随内容撑开的ExpandableListView，放在ScrollView里时显示全部分组和子项
 */
public class FixHeightExpanableListView extends ExpandableListView {

	public FixHeightExpanableListView(Context context) {
		super(context);
	}

	public FixHeightExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixHeightExpanableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a spec;
		// with AT_MOST the list adds up every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
