package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.CalendarActivity;
import com.selvavik.hotel.view.CityListActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SearchConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/** Job 2: the search form of the first tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Finishes the opened screen and hands its result back to the main screen, as the system does. */
    private static void back(MainActivity main, Activity opened) {
        ShadowActivity s = shadowOf(opened);
        assertTrue(opened.isFinishing());
        shadowOf(main).receiveResult(opened.getIntent(), s.getResultCode(), s.getResultIntent());
        AppRun.idle(300);
    }

    @Test
    public void pickCityFromSearchBox() throws Exception {
        final MainActivity main = AppRun.startMain();
        main.findViewById(R.id.city_view).performClick();
        final Activity city = AppRun.next();
        assertEquals(CityListActivity.class, city.getClass());
        AppRun.waitFor(() -> city.findViewById(R.id.searchBox).getVisibility() == View.VISIBLE);
        System.out.println("== city: " + AppRun.screen(city));
        ((EditText) city.findViewById(R.id.searchBox)).setText("杭");
        ListView found = city.findViewById(R.id.showsearch_city);
        shadowOf(found).populateItems();
        assertEquals("杭州", found.getAdapter().getItem(0));
        shadowOf(found).performItemClick(0);
        back(main, city);
        assertEquals("杭州", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());
        assertEquals("杭州", SearchConditionActivity.option.loc.getCity());
    }

    /** The default check-in day plus the given days. */
    private static Calendar day(int plus) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(TimeUtil.getCheckinStr("yyyy-MM-dd")));
        c.add(Calendar.DAY_OF_MONTH, plus);
        return c;
    }

    /** Taps the day in the calendar's month list, where the month view draws it. */
    private static void tapDay(Activity calendar, Calendar day) {
        ListView picker = calendar.findViewById(R.id.daypicker);
        int p = 0;
        while (((Map<?, ?>) picker.getAdapter().getItem(p)).get("month").equals(day.get(Calendar.MONTH)) == false) {
            p++;
        }
        picker.setSelection(p);
        AppRun.idle(100);
        View month = picker.getChildAt(p - picker.getFirstVisiblePosition());
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float dp = month.getResources().getDisplayMetrics().density;
        float x = month.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = dp * (44 + 30 + 56 * (cell / 7) + 28);
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the app's last toast (MyToast puts it in its own view). */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.support.v4.R.id.text)).getText().toString();
    }

    private static String ymd(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void pickDates() throws Exception {
        MainActivity main = AppRun.startMain();
        main.findViewById(R.id.date_view).performClick();
        Activity calendar = AppRun.next();
        assertEquals(CalendarActivity.class, calendar.getClass());
        tapDay(calendar, day(1));
        tapDay(calendar, day(4));
        back(main, calendar);
        assertEquals(ymd(day(1)), SearchConditionActivity.option.in);
        assertEquals(ymd(day(4)), SearchConditionActivity.option.out);
        assertEquals("共3晚", ((TextView) main.findViewById(R.id.tv_nightCount)).getText().toString());
        assertEquals(new SimpleDateFormat("MM月dd日").format(day(4).getTime()),
                ((TextView) main.findViewById(R.id.endtime_tv)).getText().toString());
    }

    /**
     * An earlier day after a check-in starts over as the check-in; a stay longer than the booking
     * window the home page call sent (90 nights) is refused.
     */
    @Test
    public void dateRules() throws Exception {
        MainActivity main = AppRun.startMain();
        main.findViewById(R.id.date_view).performClick();
        Activity calendar = AppRun.next();
        tapDay(calendar, day(2));
        tapDay(calendar, day(1));
        assertTrue(!calendar.isFinishing());
        tapDay(calendar, day(92));
        assertEquals("预订天数不能超过90天", toast());
        assertTrue(!calendar.isFinishing());
        tapDay(calendar, day(91));
        back(main, calendar);
        assertEquals(ymd(day(1)), SearchConditionActivity.option.in);
        assertEquals("共90晚", ((TextView) main.findViewById(R.id.tv_nightCount)).getText().toString());
    }
}
