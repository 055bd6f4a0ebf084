package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.view.CityListActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SearchConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 2: the search form of the first tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Finishes the opened screen and hands its result back to the main screen, as the system does. */
    private static void back(MainActivity main, Activity opened) {
        ShadowActivity.IntentForResult started = null;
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
}
