/*
 * Builds one tab view per page of a ViewPager's adapter inside TabStrip, a LinearLayout that draws
 * the indicator bar. setViewPager installs InternalViewPagerListener on the pager; its callbacks
 * feed TabStrip's position and offset, scroll this view to keep the current tab centred, then pass
 * each call on to the listener from setOnPageChangeListener. Tab options must be set before
 * setViewPager, since tabs are built only there. Taps go through TabClickListener, which finds the
 * tab's index and selects that page.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for the pages of a ViewPager, one per page title, with a bar under the current
 * tab that follows the swipe. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Zero means no custom layout, and populateTabStrip makes default TextViews.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	private final TabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the strip to at least this view's width, so evenly spread tabs
		// fill a short row.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Colours of the bar under the current tab, used in turn by tab position.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Gives every tab the same width, filling the row.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * Listener for the pager's page changes; the pager's own listener is kept by this view.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * Inflates tabs from layoutResId and writes each page title into its TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs are dropped first, so calling this again rebuilds the row; a null pager leaves
		// it empty.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener already on the pager; others get page events through
			// setOnPageChangeListener.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		textView.setPadding(padding, padding / 2, padding, padding / 2);
		return textView;
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		// No adapter yet means no tabs; setViewPager must be called again once the adapter is set.
		if (adapter == null) {
			return;
		}
		// One listener serves all tabs and tells them apart by their place in the strip.
		final View.OnClickListener tabClickListener = new TabClickListener();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;
			if (mTabViewLayoutId != 0) {
				// Inflating with the strip as parent, without attaching, gives the view
				// LinearLayout params, which the even-spread branch casts to.
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			}
			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}
			// If the custom layout has no view with that id but is itself a TextView, the title
			// goes into the root.
			if (tabTitleView == null && tabView instanceof TextView) {
				tabTitleView = (TextView) tabView;
			}
			if (mDistributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				}
				// Width 0 with weight 1 splits the row equally among all tabs.
				lp.width = 0;
				lp.weight = 1;
				tabView.setLayoutParams(lp);
			}
			if (tabTitleView != null) {
				tabTitleView.setText(adapter.getPageTitle(i));
			}
			tabView.setOnClickListener(tabClickListener);
			tabView.setSelected(i == mViewPager.getCurrentItem());
			mTabStrip.addView(tabView);
		}
		mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = mTabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			// Keeps the current tab centred once the row is wider than the view.
			int target = selectedChild.getLeft() + positionOffset - (getWidth() - selectedChild.getWidth()) / 2;
			// Negative targets clamp to 0; e.g. tab left 400, width 100 in a 300 view gives 300,
			// while tab 0 at left 0 gives -100 and so 0.
			scrollTo(Math.max(target, 0), 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Latest pager scroll state; onPageSelected reads it to decide whether to move the bar
		 * itself.
		 */
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = mTabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View selectedTitle = mTabStrip.getChildAt(position);
			// Adds the swiped fraction of the current tab's width so the row glides towards the
			// next tab; e.g. offset 0.5 on a 120 px tab adds 60.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only while idle does this move the bar and scroll; during a drag or settle
			// onPageScrolled already tracks the position.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(position == i);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view is matched by identity against the strip's children; a view not
			// found changes nothing.
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				if (v == mTabStrip.getChildAt(i)) {
					mViewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

	/**
	 * The row holding the tabs; draws a thin line along its bottom and the bar under the current
	 * tab, sliding between tabs while a page is swiped.
	 */
	private static class TabStrip extends LinearLayout {
		private static final int DEFAULT_BOTTOM_BORDER_COLOR = 0x1A000000;
		private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

		private final int mBottomBorderThickness;
		private final Paint mBottomBorderPaint = new Paint();
		private final int mSelectedIndicatorThickness;
		private final Paint mSelectedIndicatorPaint = new Paint();
		/**
		 * Used in turn by tab position; never empty, since setSelectedIndicatorColors falls back
		 * to the default.
		 */
		private int[] mIndicatorColors = {DEFAULT_SELECTED_INDICATOR_COLOR};

		/**
		 * Page at the left of the current swipe, and how far, from 0 to 1, it has moved towards
		 * the next page.
		 */
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this turns drawing back on for the bar and
			// border.
			setWillNotDraw(false);
			float density = getResources().getDisplayMetrics().density;
			mBottomBorderThickness = Math.max(1, (int) (0.5f * density));
			mBottomBorderPaint.setColor(DEFAULT_BOTTOM_BORDER_COLOR);
			mSelectedIndicatorThickness = (int) (2 * density);
		}

		void setSelectedIndicatorColors(int... colors) {
			mIndicatorColors = colors != null && colors.length > 0 ? colors : new int[]{DEFAULT_SELECTED_INDICATOR_COLOR};
			invalidate();
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		private int colorAt(int position) {
			// Cycles through the colours; with three colours, tab 4 uses the second.
			return mIndicatorColors[position % mIndicatorColors.length];
		}

		/**
		 * Mixes channel by channel, ratio of color1 and the rest of color2; e.g. ratio 0.25 of red
		 * 200 and red 0 gives 50.
		 */
		private static int blendColors(int color1, int color2, float ratio) {
			final float inverseRation = 1f - ratio;
			float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
			float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
			float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
			float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRation);
			return Color.argb((int) a, (int) r, (int) g, (int) b);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int height = getHeight();
			final int childCount = getChildCount();

			if (childCount > 0 && mSelectedPosition < childCount) {
				View selectedTitle = getChildAt(mSelectedPosition);
				int left = selectedTitle.getLeft();
				int right = selectedTitle.getRight();
				int color = colorAt(mSelectedPosition);

				// Mid-swipe the bar slides and resizes towards the next tab: offset 0.25 with
				// lefts 0 and 200 gives left 50, and the colour is 25% next, 75% current.
				if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
					int nextColor = colorAt(mSelectedPosition + 1);
					if (color != nextColor) {
						color = blendColors(nextColor, color, mSelectionOffset);
					}
					View nextTitle = getChildAt(mSelectedPosition + 1);
					left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
					right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
				}

				mSelectedIndicatorPaint.setColor(color);
				canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
			}

			// Drawn last, across the full width, so it lies over the bottom of the bar.
			canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);
		}
	}
}
