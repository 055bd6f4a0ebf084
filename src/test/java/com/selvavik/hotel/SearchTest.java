/*
 * Exercises the search form on the main screen's first tab. Each test opens one of the form's
 * pickers (the city list, the calendar or the keyword screen) and acts on it as a user would. The
 * helper back then hands the picker's result to the main screen the way the system does. Results
 * are checked on the form's views and in SearchConditionActivity.option, the static search option
 * the form fills. A keyword pick is also checked in the backend's recorded state. Tapping search
 * starts HotelSearchActivity, whose intent carries that option as a serializable extra.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.CalendarActivity;
import com.selvavik.hotel.view.AdwordsActivity;
import com.selvavik.hotel.view.CityListActivity;
import com.selvavik.hotel.view.HotelSearchActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SearchConditionActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/** Job 2: the search form of the first tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Returns from the finished screen to the main screen as the system does: the main screen,
     * paused while the other was on top, gets the result and resumes.
     */
    private static void back(MainActivity main, Activity opened) {
        // The shadow holds the result code and result intent that the finished picker set.
        ShadowActivity s = shadowOf(opened);
        // Only a finished picker has a final result, so the helper fails here if the tap did not
        // finish it.
        assertTrue(opened.isFinishing());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // The main screen is paused before the result is delivered and resumed after it. Its
        // resume code therefore runs with the updated option, in the order the system uses.
        system.callActivityOnPause(main);
        shadowOf(main).receiveResult(opened.getIntent(), s.getResultCode(), s.getResultIntent());
        system.callActivityOnResume(main);
        // Lets the UI updates posted during the result and the resume run.
        AppRun.idle(300);
    }

    @Test
    public void pickCityFromSearchBoxThenHistory() throws Exception {
        final MainActivity main = AppRun.startMain();
        AppRun.tap(main.findViewById(R.id.city_view));
        final Activity city = AppRun.next();
        assertEquals(CityListActivity.class, city.getClass());
        // The search box turning visible is the sign that the city list has loaded.
        AppRun.waitFor(() -> city.findViewById(R.id.searchBox).getVisibility() == View.VISIBLE);
        // The first text on the screen is the title.
        assertEquals("选择城市", AppRun.screen(city).get(0));
        // A single typed character filters the list; the first match must be 杭州.
        AppRun.type((EditText) city.findViewById(R.id.searchBox), "杭");
        ListView found = city.findViewById(R.id.showsearch_city);
        assertEquals("杭州", found.getAdapter().getItem(0));
        AppRun.tapRow(found, 0);
        back(main, city);
        assertEquals("杭州", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());
        // The pick changes the static search option, not only the label.
        assertEquals("杭州", SearchConditionActivity.option.loc.getCity());

        // the pick is kept as a recently visited city, shown first when the list opens again
        AppRun.tap(main.findViewById(R.id.city_view));
        final Activity again = AppRun.next();
        AppRun.waitFor(() -> again.findViewById(R.id.searchBox).getVisibility() == View.VISIBLE);
        String shown = AppRun.screen(again).toString();
        // On reopening, the recent section lists the picked city between the two section headers,
        // in screen order.
        assertTrue(shown, shown.contains("最近访问的城市, 杭州, 热点城市"));
    }

    /** The default check-in day plus the given days. */
    private static Calendar day(int plus) throws Exception {
        // Starts from now, then replaces the time with the app's default check-in date parsed
        // back, so the time of day is midnight.
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(TimeUtil.getCheckinStr("yyyy-MM-dd")));
        // Adding days rolls over months; for example, 30 January plus 4 gives 3 February.
        c.add(Calendar.DAY_OF_MONTH, plus);
        return c;
    }

    /**
     * Taps the day in the calendar's month list, where the month view draws it: the list is
     * scrolled until that point is on the screen.
     */
    private static void tapDay(Activity calendar, Calendar day) {
        ListView picker = calendar.findViewById(R.id.daypicker);
        int p = 0;
        // Finds the adapter row whose map holds the day's month under "month", compared as the
        // boxed 0-based Calendar.MONTH. The loop runs past the end and throws if no row matches.
        while (!((Map<?, ?>) picker.getAdapter().getItem(p)).get("month").equals(day.get(Calendar.MONTH))) {
            p++;
        }
        picker.setSelection(p);
        AppRun.idle(100);
        // After setSelection, the month's view is the list child at its offset from the first
        // visible position.
        View month = picker.getChildAt(p - picker.getFirstVisiblePosition());
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cells count from Sunday, the first column. For example, a month whose 1st falls on a
        // Wednesday (DAY_OF_WEEK 4) puts day 10 at cell 3 + 9 = 12, which is row 1, column 5.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float dp = month.getResources().getDisplayMetrics().density;
        // The middle of the cell's column; column 5 of a 700 px month gives 100 × 5.5 = 550.
        float x = month.getWidth() / 7f * (cell % 7 + 0.5f);
        // In pixels: a fixed offset above the rows, 56 dp for each earlier row, and 28 dp more.
        // Row 1 gives (74 + 56 + 28) dp = 158 dp.
        float y = dp * (44 + 30 + 56 * (cell / 7) + 28);
        int[] at = new int[2];
        Rect shown = new Rect();
        month.getLocationInWindow(at);
        picker.getGlobalVisibleRect(shown);
        // If the point, plus 28 dp below it, lies under the visible bottom of the list, the list
        // scrolls by exactly that overflow. The month's window position is then read again.
        if (at[1] + y + 28 * dp > shown.bottom) {
            picker.scrollListBy((int) (at[1] + y + 28 * dp - shown.bottom));
            AppRun.idle(100);
            month.getLocationInWindow(at);
        }
        // Both the point and the list's visible rectangle are in window coordinates here.
        assertTrue("day not on the screen", AppRun.onScreen(month) && shown.contains((int) (at[0] + x), (int) (at[1] + y)));
        // The events use the month view's own coordinates, so the window offset is not added.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String ymd(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void pickDates() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.tap(main.findViewById(R.id.date_view));
        Activity calendar = AppRun.next();
        assertEquals(CalendarActivity.class, calendar.getClass());
        // The first tap sets the check-in day and the second the check-out day.
        tapDay(calendar, day(1));
        tapDay(calendar, day(4));
        back(main, calendar);
        assertEquals(ymd(day(1)), SearchConditionActivity.option.in);
        assertEquals(ymd(day(4)), SearchConditionActivity.option.out);
        // From day 1 to day 4 is 3 nights.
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
        AppRun.tap(main.findViewById(R.id.date_view));
        Activity calendar = AppRun.next();
        // A day earlier than the check-in already picked restarts the choice, so day 1 becomes the
        // check-in and the calendar stays open.
        tapDay(calendar, day(2));
        tapDay(calendar, day(1));
        assertTrue(!calendar.isFinishing());
        // From day 1 to day 92 is 91 nights, one over the limit, so the pick is refused with a
        // toast.
        tapDay(calendar, day(92));
        assertEquals("预订天数不能超过90天", AppRun.toast());
        assertTrue(!calendar.isFinishing());
        // 90 nights is accepted, so the calendar finishes and can be handed back.
        tapDay(calendar, day(91));
        back(main, calendar);
        assertEquals(ymd(day(1)), SearchConditionActivity.option.in);
        assertEquals("共90晚", ((TextView) main.findViewById(R.id.tv_nightCount)).getText().toString());
    }

    /** Opens the city list from the form and taps the city in the hot cities' grid. */
    private static void pickHotCity(MainActivity main, String name) throws Exception {
        AppRun.tap(main.findViewById(R.id.city_view));
        final Activity city = AppRun.next();
        AppRun.waitFor(() -> city.findViewById(R.id.searchBox).getVisibility() == View.VISIBLE);
        // The first GridView on the city screen is taken as the hot cities' grid.
        GridView hot = AppRun.views(city.getWindow().getDecorView(), GridView.class).get(0);
        // If no hot city has the name, nothing is tapped and back fails its finishing check.
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            if (name.equals(((com.selvavik.hotel.model.City) hot.getAdapter().getItem(i)).cityName)) {
                AppRun.tapRow(hot, i);
                break;
            }
        }
        back(main, city);
    }

    /** Opens the keyword screen from the form and waits for its first lists. */
    private static Activity openKeywords(MainActivity main) throws Exception {
        AppRun.tap(main.findViewById(R.id.place_view));
        final Activity adwords = AppRun.next();
        assertEquals(AdwordsActivity.class, adwords.getClass());
        // The default view is filled asynchronously; rows in it mean the screen has loaded.
        AppRun.waitFor(() -> ((ViewGroup) adwords.findViewById(R.id.ll_defaultView)).getChildCount() > 0);
        return adwords;
    }

    @Test
    public void keywordSuggestionThenSearch() throws Exception {
        MainActivity main = AppRun.startMain();
        pickHotCity(main, "上海");
        final Activity adwords = openKeywords(main);
        // The keyword box is the EditText inside the title bar.
        EditText box = AppRun.views(adwords.findViewById(R.id.titlebar), EditText.class).get(0);
        AppRun.type(box, "外滩");
        final ListView list = adwords.findViewById(R.id.adsearch_lv);
        // Suggestions arrive asynchronously, so this waits until the adapter has rows.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        AppRun.tapRow(list, 0);
        // Picking a row does not finish the screen synchronously, so this waits before handing the
        // result back.
        AppRun.waitFor(adwords::isFinishing);
        back(main, adwords);
        assertEquals("外滩", ((TextView) main.findViewById(R.id.place_tv)).getText().toString());
        // The location type and latitude come from the picked suggestion, and the city stays the
        // one picked before.
        assertEquals(3, SearchConditionActivity.option.loc.getType());
        assertEquals(31.24, SearchConditionActivity.option.loc.getLatitude(), 1e-6);
        assertEquals("上海", SearchConditionActivity.option.loc.getCity());
        // The pick is reported to the backend asynchronously. picks maps city to keyword to a
        // count, and a single pick counts 1.
        AppRun.waitFor(() -> AppRun.backend().state().picks.containsKey("上海")
                && AppRun.backend().state().picks.get("上海").containsKey("外滩"));
        assertEquals(Integer.valueOf(1), AppRun.backend().state().picks.get("上海").get("外滩"));

        AppRun.tap(main.findViewById(R.id.search_btn));
        // getNextStartedActivity takes the latest started intent off the shadow's queue.
        Intent list2 = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelSearchActivity.class.getName(), list2.getComponent().getClassName());
        HotelSearchActivity.SearchOption sent = (HotelSearchActivity.SearchOption) list2.getSerializableExtra("mSearchOption");
        assertEquals("外滩", sent.loc.getAddress());
        assertEquals("default", sent.scene);
    }

    /**
     * A keyword the app's own suggestions don't hold is looked up in the map web service: its
     * places in the city are listed, and a picked one is searched around.
     */
    @Test
    public void keywordFoundOnlyAmongMapPlaces() throws Exception {
        MainActivity main = AppRun.startMain();
        pickHotCity(main, "上海");
        final Activity adwords = openKeywords(main);
        EditText box = AppRun.views(adwords.findViewById(R.id.titlebar), EditText.class).get(0);
        AppRun.type(box, "火锅");
        // The text shown for the map results is the sign that the map lookup has answered.
        AppRun.waitFor(() -> AppRun.screen(adwords).contains("火锅店"));
        ListView list = adwords.findViewById(R.id.adsearch_lv);
        AdwordsItems place = (AdwordsItems) list.getAdapter().getItem(0);
        assertEquals("蜀香火锅(外滩店)", place.sitename);
        // The item's source marks it as a map place rather than one of the app's suggestions.
        assertEquals("map", place.source);
        AppRun.tapRow(list, 0);
        AppRun.waitFor(adwords::isFinishing);
        back(main, adwords);
        assertEquals("蜀香火锅(外滩店)", ((TextView) main.findViewById(R.id.place_tv)).getText().toString());
        assertEquals("上海", SearchConditionActivity.option.loc.getCity());

        AppRun.tap(main.findViewById(R.id.search_btn));
        HotelSearchActivity.SearchOption sent = (HotelSearchActivity.SearchOption) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("mSearchOption");
        assertEquals(3, sent.loc.getType());
        // The search sent uses the map place's own coordinates.
        assertEquals(31.237, sent.loc.getLatitude(), 1e-6);
        assertEquals(121.486, sent.loc.getLongitude(), 1e-6);
    }

    @Test
    public void brandFromKeywordScreen() throws Exception {
        MainActivity main = AppRun.startMain();
        pickHotCity(main, "北京");
        Activity adwords = openKeywords(main);
        // Taps the brand by its text among the default lists, not by position.
        AppRun.tapText(adwords.findViewById(R.id.ll_defaultView), "悦途酒店");
        back(main, adwords);
        assertEquals("悦途酒店", ((TextView) main.findViewById(R.id.place_tv)).getText().toString());
        assertEquals("悦途酒店", SearchConditionActivity.option.brand);
        assertEquals("北京", SearchConditionActivity.option.loc.getCity());

        // clearing the brand returns to the chosen city
        AppRun.tap(main.findViewById(R.id.clear));
        assertEquals("", ((TextView) main.findViewById(R.id.place_tv)).getText().toString());
        assertEquals("", SearchConditionActivity.option.brand);
        assertEquals("2", SearchConditionActivity.option.from);
    }
}
