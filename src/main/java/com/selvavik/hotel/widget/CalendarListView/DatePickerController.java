package com.selvavik.hotel.widget.CalendarListView;

/**
 * Receives the days picked in a DayPickerView.
 */
public interface DatePickerController {

	/**
	 * The last year the calendar lists, through its December; 0 or an earlier year lists the
	 * default number of months.
	 */
	int getMaxYear();

	/**
	 * Called after every tap on a day, with the current selection: first is the check-in day,
	 * last the check-out day or null while only one day is picked. Changes made to it here are
	 * shown.
	 */
	void onDayOfMonthSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
