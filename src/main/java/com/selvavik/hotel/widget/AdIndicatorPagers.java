/*
 * Shows a set of pages in a ViewPager with a row of dot indicators beneath them. The constructor
 * inflates the layout and looks up the pager and dot container, so buildViews can be called
 * straight after construction. buildViews gives the page list to a PagerAdapter and adds one dot
 * per page. The page-change listener keeps exactly one dot, the selected page's, in the dark
 * drawable.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.ViewUtility;

import java.util.ArrayList;
import java.util.List;

public class AdIndicatorPagers extends LinearLayout {
	private Context _context;

	private ViewPager ui_pagers;
	private LinearLayout ui_indicators;

	private List<View> _views;

	private List<ImageView> _indicators;

	public AdIndicatorPagers(Context context) {
		super(context);
		init(context);
	}

	public AdIndicatorPagers(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		_context = context;
		LayoutInflater.from(_context).inflate(
				R.layout.template_view_pager_with_indicator, this);
		initUI();
	}

	private void initUI() {
		ready();
	}

	/**
	 * A null or empty list is ignored, leaving whatever pages were shown before.
	 */
	public void buildViews(List<View> views) {
		if (views == null || views.isEmpty())
			return;
		_views = views;
		LocalAdapter adapter = new LocalAdapter(_views);
		ui_pagers.setAdapter(adapter);
		ui_pagers.setOnPageChangeListener(changeEvent);
		buildIndicators();
	}

	/**
	 * 建立目录控件
	 */
	private void buildIndicators() {
		_indicators = new ArrayList<ImageView>();
		// Dot 0 starts dark to match the pager's initial page; each dot gets 4dp of margin on both
		// sides.
		for (int i = 0; i < _views.size(); i++) {
			ImageView imv = new ImageView(getContext());
			imv.setImageDrawable(getResources().getDrawable(
					i == 0 ? R.drawable.navigate_dark
							: R.drawable.navigate_gray));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(ViewUtility.dip2pixel(getContext(), 4), 0,
					ViewUtility.dip2pixel(getContext(), 4), 0);
			ui_indicators.addView(imv, params);
			_indicators.add(imv);
		}
	}

	private ViewPager.OnPageChangeListener changeEvent = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// For example, selecting position 2 of 4 pages makes dot 2 dark and dots 0, 1 and 3
			// gray.
			for (int i = 0; i < _indicators.size(); i++) {
				_indicators
						.get(i)
						.setImageDrawable(
								getResources()
										.getDrawable(
												position == i ? R.drawable.navigate_dark
														: R.drawable.navigate_gray));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private void ready() {
		ui_pagers = (ViewPager) findViewById(R.id.viewPagers);
		ui_indicators = (LinearLayout) findViewById(R.id.indicators);
	}

	/**
	 * Each page's View is its own key: instantiateItem adds the view and returns it, so
	 * isViewFromObject is an identity check, and a view can appear at only one position.
	 */
	public class LocalAdapter extends PagerAdapter {

		private List<View> viewLists;

		public LocalAdapter(List<View> lists) {
			viewLists = lists;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewLists.get(position));
			return viewLists.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the view at the given position rather than the object argument; for this
			// adapter both are the same view.
			container.removeView(viewLists.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

}
