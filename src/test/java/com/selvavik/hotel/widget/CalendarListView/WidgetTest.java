package com.selvavik.hotel.widget.CalendarListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter.CalendarDay;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter.SelectedDays;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The widgets the jobs rest on, inflated from the app's own layouts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void pullingTheOrderListRefreshesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.order_list_activity);
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.orderList_lv);
        list.measure(800, 1200);
        list.layout(0, 0, 800, 1200);
        final int[] refreshed = {0};
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshed[0]++;
            }
        });
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 700; y += 80) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        assertEquals(1, refreshed[0]);
        assertTrue(list.isRefreshing());
        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
    }

    @Test
    public void calendarPicksCheckInThenLaterCheckOutAndIgnoresPastDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.calendar_activity);
        final SelectedDays[] picked = {null};
        DayPickerView picker = (DayPickerView) activity.findViewById(R.id.daypicker);
        picker.setmController(new DatePickerController() {
            @Override
            public int getMaxYear() {
                return 0;
            }

            @Override
            public void onDayOfMonthSelected(SelectedDays<CalendarDay> selectedDays) {
                picked[0] = selectedDays;
            }
        }, null, null);
        SimpleMonthAdapter adapter = picker.getMonthAdapter();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        adapter.onDayClick(null, new CalendarDay(day));
        assertNull(picked[0]);

        day.add(Calendar.DAY_OF_MONTH, 3);
        CalendarDay checkIn = new CalendarDay(day);
        adapter.onDayClick(null, checkIn);
        day.add(Calendar.DAY_OF_MONTH, 2);
        CalendarDay checkOut = new CalendarDay(day);
        adapter.onDayClick(null, checkOut);
        assertSame(checkIn, picked[0].getFirst());
        assertSame(checkOut, picked[0].getLast());

        // a third day starts a new stay
        adapter.onDayClick(null, checkIn);
        assertSame(checkIn, picked[0].getFirst());
        assertNull(picked[0].getLast());
    }
}
