/*
 * setMonthParams must come before layout. It fixes the year and month, works out the day count,
 * the Sunday-based column of the 1st and the row count, and keeps references to the adapter's
 * today, first bookable day and shared selection. onMeasure and onDraw lay the grid out from those
 * values, and getDayFromLocation maps a point back to a day by the inverse arithmetic.
 * onTouchEvent turns a short tap into a CalendarDay and passes it to the listener, which the
 * adapter sets to itself.
 */
package com.selvavik.hotel.widget.CalendarListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * One month of the calendar, drawn on a Canvas: the month title, the weekday names and a grid of
 * days with Sunday first. Days before the first bookable day are grey and cannot be tapped. The
 * check-in and check-out days are filled and labelled, the nights between them tinted.
 */
class SimpleMonthView extends View {

	interface OnDayClickListener {
		void onDayClick(SimpleMonthView view, SimpleMonthAdapter.CalendarDay day);
	}

	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_WEEKEND = 0xFFFF5835;
	private static final int COLOR_DISABLED = 0xFFCCCCCC;
	private static final int COLOR_SELECTED = 0xFF1DB5B0;
	private static final int COLOR_RANGE = 0x331DB5B0;
	private static final int COLOR_TITLE_BG = 0xFFF5F5F5;

	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	private final int mTitleHeight;
	private final int mWeekHeight;
	private final int mRowHeight;
	private final float mCorner;
	private final int mTouchSlop;

	private int mYear;
	private int mMonth;
	private int mDaysInMonth;
	/** Column of day 1, 0 for Sunday. */
	private int mFirstColumn;
	private int mRows;
	private SimpleMonthAdapter.CalendarDay mToday;
	private SimpleMonthAdapter.CalendarDay mFirstEnabledDay;
	private SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> mSelectedDays;
	private OnDayClickListener mOnDayClickListener;

	private float mDownX;
	private float mDownY;

	SimpleMonthView(Context context) {
		super(context);
		// Sizes are in dp so the grid keeps its physical size across screen densities.
		mTitleHeight = dp(44);
		mWeekHeight = dp(30);
		mRowHeight = dp(56);
		mCorner = dp(4);
		// Movement of less than this many pixels between down and up counts as a tap rather than a
		// scroll of the list.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mTitlePaint.setTextSize(sp(16));
		mTitlePaint.setColor(COLOR_TEXT);
		mTitlePaint.setFakeBoldText(true);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mWeekPaint.setTextSize(sp(13));
		mWeekPaint.setTextAlign(Paint.Align.CENTER);
		mDayPaint.setTextSize(sp(16));
		mDayPaint.setTextAlign(Paint.Align.CENTER);
		mLabelPaint.setTextSize(sp(10));
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		mFillPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	void setOnDayClickListener(OnDayClickListener listener) {
		mOnDayClickListener = listener;
	}

	void setMonthParams(int year, int month, SimpleMonthAdapter.CalendarDay today,
			SimpleMonthAdapter.CalendarDay firstEnabledDay,
			SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
		mYear = year;
		mMonth = month;
		mToday = today;
		mFirstEnabledDay = firstEnabledDay;
		mSelectedDays = selectedDays;

		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields, so the Calendar holds exactly the 1st of the month
		// at midnight.
		calendar.clear();
		calendar.set(year, month, 1);
		mDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mFirstColumn = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Ceiling of the cell count over 7: a 31-day month whose 1st falls on Saturday (column 6)
		// gives (6 + 31 + 6) / 7 = 6 rows.
		mRows = (mFirstColumn + mDaysInMonth + 6) / 7;
		// The row count changes the height, so a recycled view has to be measured again.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mTitleHeight + mWeekHeight + mRows * mRowHeight + getPaddingTop() + getPaddingBottom();
		// Takes the width offered and ignores the height spec, so the list row is exactly as tall
		// as this month's grid.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing to draw before setMonthParams has run.
		if (mRows == 0) {
			return;
		}
		int top = getPaddingTop();
		float cell = cellWidth();
		float left = getPaddingLeft();

		// month title
		mFillPaint.setColor(COLOR_TITLE_BG);
		canvas.drawRect(0, top, getWidth(), top + mTitleHeight, mFillPaint);
		// Month is 0-based, hence the + 1.
		String title = mYear + "年" + (mMonth + 1) + "月";
		canvas.drawText(title, getWidth() / 2f, baseline(mTitlePaint, top, mTitleHeight), mTitlePaint);
		top += mTitleHeight;

		// weekday names
		for (int i = 0; i < 7; i++) {
			// Columns 0 and 6 are Sunday and Saturday.
			mWeekPaint.setColor(i == 0 || i == 6 ? COLOR_WEEKEND : COLOR_TEXT);
			canvas.drawText(WEEK_NAMES[i], left + cell * i + cell / 2, baseline(mWeekPaint, top, mWeekHeight), mWeekPaint);
		}
		top += mWeekHeight;

		SimpleMonthAdapter.CalendarDay first = mSelectedDays != null ? mSelectedDays.getFirst() : null;
		SimpleMonthAdapter.CalendarDay last = mSelectedDays != null ? mSelectedDays.getLast() : null;

		for (int day = 1; day <= mDaysInMonth; day++) {
			int index = mFirstColumn + day - 1;
			int column = index % 7;
			// Example: with the 1st in column 3, day 10 has index 12, which puts it in column 5 of
			// row 1.
			int row = index / 7;
			float cx = left + cell * column + cell / 2;
			float rowTop = top + row * mRowHeight;
			SimpleMonthAdapter.CalendarDay current = new SimpleMonthAdapter.CalendarDay(mYear, mMonth, day);

			boolean disabled = current.isBefore(mFirstEnabledDay);
			boolean isFirst = current.isSameDay(first);
			boolean isLast = current.isSameDay(last);
			// True only strictly between check-in and check-out; the two end days are filled
			// separately below.
			boolean inRange = first != null && last != null && first.isBefore(current) && current.isBefore(last);

			// Inset by one pixel on each side so neighbouring filled cells stay apart.
			mRect.set(left + cell * column + 1, rowTop + 1, left + cell * (column + 1) - 1, rowTop + mRowHeight - 1);
			if (isFirst || isLast) {
				mFillPaint.setColor(COLOR_SELECTED);
				canvas.drawRoundRect(mRect, mCorner, mCorner, mFillPaint);
			} else if (inRange) {
				mFillPaint.setColor(COLOR_RANGE);
				canvas.drawRect(mRect, mFillPaint);
			}

			int color;
			// Order of precedence: white on a selected day, then grey for days before the first
			// bookable one, then the weekend colour.
			if (isFirst || isLast) {
				color = Color.WHITE;
			} else if (disabled) {
				color = COLOR_DISABLED;
			} else if (column == 0 || column == 6) {
				color = COLOR_WEEKEND;
			} else {
				color = COLOR_TEXT;
			}
			mDayPaint.setColor(color);
			mLabelPaint.setColor(color);

			String text = current.isSameDay(mToday) ? "今天" : String.valueOf(day);
			// The number is centred a third of the way down the row and the label three quarters
			// of the way down, so the two do not overlap.
			canvas.drawText(text, cx, baseline(mDayPaint, rowTop, mRowHeight * 2 / 3), mDayPaint);
			String label = null;
			if (isFirst) {
				label = "入住";
			} else if (isLast) {
				label = "离店";
			}
			if (label != null) {
				canvas.drawText(label, cx, baseline(mLabelPaint, rowTop + mRowHeight / 2, mRowHeight / 2), mLabelPaint);
			}
		}
	}

	private static float baseline(Paint paint, float top, float height) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative and descent positive, so subtracting their average puts the middle of
		// the glyphs at the middle of the box.
		return top + height / 2f - (fm.ascent + fm.descent) / 2f;
	}

	/**
	 * The day under (x, y), or null outside the grid or on an empty cell.
	 */
	SimpleMonthAdapter.CalendarDay getDayFromLocation(float x, float y) {
		float gridTop = getPaddingTop() + mTitleHeight + mWeekHeight;
		if (y < gridTop || x < getPaddingLeft() || x >= getWidth() - getPaddingRight()) {
			return null;
		}
		int row = (int) ((y - gridTop) / mRowHeight);
		int column = (int) ((x - getPaddingLeft()) / cellWidth());
		// Inverse of onDraw's index: with the 1st in column 3, row 1 column 5 gives 7 + 5 - 3 + 1
		// = 10.
		int day = row * 7 + column - mFirstColumn + 1;
		// Cells before the 1st, cells after the last day, and the space below the last row all
		// give null.
		if (day < 1 || day > mDaysInMonth || row >= mRows) {
			return null;
		}
		return new SimpleMonthAdapter.CalendarDay(mYear, mMonth, day);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				// Returning true on down is what lets the view receive the matching up.
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
					SimpleMonthAdapter.CalendarDay day = getDayFromLocation(event.getX(), event.getY());
					// Days before the first bookable day are ignored, so they make no click sound
					// either.
					if (day != null && !day.isBefore(mFirstEnabledDay) && mOnDayClickListener != null) {
						playSoundEffect(android.view.SoundEffectConstants.CLICK);
						mOnDayClickListener.onDayClick(this, day);
					}
				}
				return true;
		}
		return true;
	}
}
