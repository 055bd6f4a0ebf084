/*
 * Checks the located city on the search form and in the city list, and the activity pages the app
 * opens once the city is known. Each test resets the shared location provider, grants location and
 * simulates a GPS position on the Bund. It then starts the main screen and waits until the form
 * names the district. From there the tests follow the city list's result, the pages' clicks and
 * the once-per-day count through static option state, preferences and started intents.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.ActivitiesDialog.FirstDialog;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.CityListActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SearchConditionActivity;
import com.selvavik.hotel.view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/** The located city (job 2's form and city list) and the activity pages it opens (job 1). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An earlier test's location provider holds that test's application; the start makes a new one. */
    @Before
    public void newProcess() {
        // The field is static, so without this reset it would outlive the test that set it.
        InnmallAppContext.locationProvider = null;
    }

    /**
     * A device on the Bund, allowed to locate, whose own geocoder knows no address there: the
     * app asks the map web service for one.
     */
    private void locateOnTheBund() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.24);
        fix.setLongitude(121.49);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the location to listeners and also makes it the last known
        // one.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The start with the device located: the main screen once the form shows the located place. */
    private MainActivity startLocated() throws Exception {
        locateOnTheBund();
        MainActivity main = AppRun.startMain();
        TextView city = main.findViewById(R.id.city_tv);
        // The district appears only after the address arrives, so this wait covers both locating
        // and the address lookup.
        AppRun.waitFor(() -> "上海市黄浦区".equals(city.getText().toString()));
        return main;
    }

    @Test
    public void locatedCityOnTheFormAndInTheCityList() throws Exception {
        MainActivity main = startLocated();
        assertEquals("上海", SearchConditionActivity.option.loc.getCity());
        assertEquals("1", SearchConditionActivity.option.from);

        // the city list's current-city row holds the located city; tapping it returns the location
        SearchConditionActivity.option.from = "2";
        AppRun.tap(main.findViewById(R.id.city_view));
        final Activity list = AppRun.next();
        assertEquals(CityListActivity.class, list.getClass());
        // The search box becomes visible once the list has loaded.
        AppRun.waitFor(() -> list.findViewById(R.id.searchBox).getVisibility() == View.VISIBLE);
        TextView current = list.findViewById(R.id.current_city);
        assertEquals("上海", current.getText().toString());
        AppRun.tap((View) current.getParent());
        ShadowActivity s = shadowOf(list);
        assertTrue(list.isFinishing());
        // The result goes back to the main screen by hand, matched by the intent that started the
        // city list.
        shadowOf(main).receiveResult(list.getIntent(), s.getResultCode(), s.getResultIntent());
        assertEquals("1", SearchConditionActivity.option.from);
        assertEquals(1, SearchConditionActivity.option.loc.getType());
        assertEquals("上海市黄浦区", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());
        assertEquals("上海市黄浦区中山东一路", SearchConditionActivity.option.loc.getAddress());
    }

    @Test
    public void activityPagesOpenOnceTheCityIsKnownAndOncePerDay() throws Exception {
        MainActivity main = startLocated();
        // Peeking leaves the started activity on the application's record for AppRun.next to read.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity pages = AppRun.next(false);
        assertEquals(FirstDialog.class, pages.getClass());
        AppRun.idle(400); // the pages slide in
        ViewPager pager = pages.findViewById(R.id.mViewPager);
        // the seed's activity and, as a newer version is offered, the upgrade page
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping the first page's first child opens the seed's activity page in a web view and
        // closes the pages.
        AppRun.tap(((ViewGroup) pager.getChildAt(0)).getChildAt(0));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web view's address is the test backend's address plus the page path.
        assertEquals(AppRun.backend().url() + "/page/memberday", web.getStringExtra("url"));
        assertTrue(pages.isFinishing());

        // popUpCount 1: a second start on the same day, located again, opens no pages
        main.finish();
        startLocated();
        // The shown count stays at 1 after a second located start.
        assertEquals(1, Preferences.getInt(app, FirstDialog.SHOW_TIMES, 0));
        Thread.sleep(500);
        // The real sleep and the idle together give any delayed start time to happen before the
        // check that none did.
        AppRun.idle(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
