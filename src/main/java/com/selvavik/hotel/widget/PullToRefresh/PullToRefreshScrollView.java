/*
 * Wraps an InnScrollView as the pullable view of PullToRefreshBase and tells from its scroll
 * offset whether it sits at the top or bottom.
 */
package com.selvavik.hotel.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.selvavik.hotel.widget.InnScrollView;

/**
 * 下拉刷新的ScrollView容器，布局里写在它里面的子View放进内部的InnScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<InnScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected InnScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new InnScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		InnScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		if (child == null) {
			return true;
		}
		// At the bottom once the offset reaches content height minus view height; e.g. content
		// 1500 in a 600 view gives 900.
		return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
