/*
 * Lists the months of a SimpleMonthAdapter, which holds the picked days and reports taps to the
 * controller. setmController must be called before the view shows anything or
 * updateSelectedDaysEmpty has any effect.
 */
package com.selvavik.hotel.widget.CalendarListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Vertical list of months from the first bookable day on; the picked days go to the
 * DatePickerController given in setmController.
 */
public class DayPickerView extends ListView {

	private SimpleMonthAdapter mAdapter;
	private DatePickerController mController;

	public DayPickerView(Context context) {
		super(context);
		init();
	}

	public DayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setDivider(null);
		// No dividers and no row highlight, so the months read as one continuous calendar and a
		// tap shows only through the month's own drawing.
		setSelector(android.R.color.transparent);
	}

	/**
	 * Sets the listener and shows the months, with beginDate and endDate ("yyyy-MM-dd", may be
	 * empty) as the days already picked. Both given as "" make it a single-day picker.
	 */
	public void setmController(DatePickerController controller, String beginDate, String endDate) {
		mController = controller;
		// Each call builds a new adapter, which drops any selection made since the last call.
		mAdapter = new SimpleMonthAdapter(getContext(), mController, beginDate, endDate);
		setAdapter(mAdapter);
	}

	public SimpleMonthAdapter getMonthAdapter() {
		return mAdapter;
	}

	/**
	 * Drops the picked days.
	 */
	public void updateSelectedDaysEmpty() {
		if (mAdapter != null) {
			// The controller is not told of this.
			mAdapter.clearSelectedDays();
		}
	}
}
