/*
 * The constructor works out, once, the first bookable day, the number of months and each row's
 * year and month, and seeds the selection from the given dates. getView hands every recycled
 * SimpleMonthView the same SelectedDays, today and first bookable day, and each view reports taps
 * back through onDayClick. onDayClick updates that shared selection, tells the controller, then
 * calls notifyDataSetChanged so every visible month repaints.
 */
package com.selvavik.hotel.widget.CalendarListView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * One row per month, starting with the month of the first day that can be picked. The first day
 * is today, or yesterday before 06:00, when last night's stay can still be booked.
 *
 * A tap picks the check-in day, the next tap on a later day the check-out day; a tap on an
 * earlier or the same day, or after both are picked, starts over with a new check-in day. Opened
 * with both dates given as "", the calendar picks single days: each tap replaces the check-in day.
 */
public class SimpleMonthAdapter extends BaseAdapter implements SimpleMonthView.OnDayClickListener {

	static final int DEFAULT_MONTH_COUNT = 6;

	private final Context mContext;
	private final DatePickerController mController;
	private final SelectedDays<CalendarDay> mSelectedDays = new SelectedDays<CalendarDay>();
	private final boolean mSingleDay;
	private final CalendarDay mFirstEnabledDay;
	private final CalendarDay mToday;
	private final int mMonthCount;
	/** Position → {"year", "month"}, month counted from 0 like Calendar.MONTH. */
	private final HashMap<Integer, HashMap<String, Integer>> mSimpleMonthViewHashMap = new HashMap<Integer, HashMap<String, Integer>>();

	public SimpleMonthAdapter(Context context, DatePickerController controller, String beginDate, String endDate) {
		mContext = context;
		mController = controller;
		mSingleDay = "".equals(beginDate) && "".equals(endDate);

		Calendar now = Calendar.getInstance();
		mToday = new CalendarDay(now);
		Calendar first = Calendar.getInstance();
		// Calendar.add rolls over month and year, so when the calendar is opened just after
		// midnight on the 1st, the first bookable day is the last day of the month before.
		if (first.get(Calendar.HOUR_OF_DAY) < 6) {
			first.add(Calendar.DAY_OF_MONTH, -1);
		}
		mFirstEnabledDay = new CalendarDay(first);

		int maxYear = controller != null ? controller.getMaxYear() : 0;
		if (maxYear >= mFirstEnabledDay.year) {
			// Counts the months from the first bookable one through December of maxYear. Starting
			// in March (month 2) with maxYear as the next year gives 12 + 10 = 22 rows.
			mMonthCount = (maxYear - mFirstEnabledDay.year) * 12 + (12 - mFirstEnabledDay.month);
		} else {
			mMonthCount = DEFAULT_MONTH_COUNT;
		}
		for (int i = 0; i < mMonthCount; i++) {
			int months = mFirstEnabledDay.month + i;
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			// A month index past 11 carries into the year: starting in November (10), row 3 is 13,
			// which gives month 1 of the next year.
			map.put("year", mFirstEnabledDay.year + months / 12);
			map.put("month", months % 12);
			mSimpleMonthViewHashMap.put(i, map);
		}

		CalendarDay begin = parseDay(beginDate);
		CalendarDay end = parseDay(endDate);
		// A begin date before the first bookable day discards both dates, and an end date is kept
		// only if it falls after begin.
		if (begin != null && !begin.isBefore(mFirstEnabledDay)) {
			mSelectedDays.setFirst(begin);
			if (end != null && begin.isBefore(end)) {
				mSelectedDays.setLast(end);
			}
		}
	}

	private static CalendarDay parseDay(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		try {
			// Unparsable text gives null through the catch, which the constructor treats like an
			// empty date.
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			return new CalendarDay(calendar);
		} catch (Exception e) {
			return null;
		}
	}

	public HashMap<Integer, HashMap<String, Integer>> getSimpleMonthViewHashMap() {
		return mSimpleMonthViewHashMap;
	}

	@Override
	public int getCount() {
		return mMonthCount;
	}

	@Override
	public Object getItem(int position) {
		return mSimpleMonthViewHashMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleMonthView view;
		if (convertView instanceof SimpleMonthView) {
			view = (SimpleMonthView) convertView;
		} else {
			view = new SimpleMonthView(mContext);
			// Layout params and the listener are set only when a view is created; recycled views
			// keep them.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			view.setOnDayClickListener(this);
		}
		HashMap<String, Integer> month = mSimpleMonthViewHashMap.get(position);
		// The same SelectedDays object goes to every row, so a change made in onDayClick appears
		// in all months at the next redraw.
		view.setMonthParams(month.get("year"), month.get("month"), mToday, mFirstEnabledDay, mSelectedDays);
		return view;
	}

	@Override
	public void onDayClick(SimpleMonthView view, CalendarDay day) {
		// Repeats the view's own check, so taps on days before the first bookable day are ignored
		// here as well.
		if (day == null || day.isBefore(mFirstEnabledDay)) {
			return;
		}
		CalendarDay first = mSelectedDays.getFirst();
		// Example: with check-in on the 10th and no check-out, a tap on the 12th sets check-out to
		// the 12th. A tap on the 8th or the 10th, or any tap once both days are set, makes the
		// tapped day the new check-in.
		if (!mSingleDay && first != null && mSelectedDays.getLast() == null && first.isBefore(day)) {
			mSelectedDays.setLast(day);
		} else {
			mSelectedDays.setFirst(day);
			mSelectedDays.setLast(null);
		}
		if (mController != null) {
			// The controller runs before notifyDataSetChanged, so any change it makes to
			// selectedDays is drawn.
			mController.onDayOfMonthSelected(mSelectedDays);
		}
		notifyDataSetChanged();
	}

	/**
	 * Drops the picked days.
	 */
	void clearSelectedDays() {
		mSelectedDays.setFirst(null);
		mSelectedDays.setLast(null);
		notifyDataSetChanged();
	}

	/**
	 * A day of the calendar; month counts from 0 like Calendar.MONTH.
	 */
	public static class CalendarDay implements Serializable {
		private static final long serialVersionUID = 1L;

		int year;
		int month;
		int day;

		CalendarDay(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		CalendarDay(Calendar calendar) {
			this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}

		public int getYear() {
			return year;
		}

		public int getMonth() {
			return month;
		}

		public int getDay() {
			return day;
		}

		private int key() {
			// day never reaches 32, so comparing keys orders dates correctly: in the same year,
			// month 0 day 31 gives 31 and month 1 day 1 gives 33.
			return (year * 12 + month) * 32 + day;
		}

		boolean isBefore(CalendarDay other) {
			return key() < other.key();
		}

		boolean isSameDay(CalendarDay other) {
			// A null other is simply not the same day; isBefore, by contrast, needs a non-null
			// argument.
			return other != null && key() == other.key();
		}
	}

	/**
	 * The picked range: first is the check-in day, last the check-out day.
	 */
	public static class SelectedDays<K> implements Serializable {
		private static final long serialVersionUID = 1L;

		private K first;
		private K last;

		public K getFirst() {
			return first;
		}

		public void setFirst(K first) {
			this.first = first;
		}

		public K getLast() {
			return last;
		}

		public void setLast(K last) {
			this.last = last;
		}
	}
}
