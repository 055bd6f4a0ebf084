/*
 * Helpers and tests for the hotel list opened from the search tab, around a phone placed in
 * Shanghai. startInShanghai fakes the permission, the last known location and the geocoder's
 * answer before the main screen starts, and openList then taps search and waits for the list. The
 * other helpers read Hotel rows out of the list's adapter and page on by scrolling to the last
 * row. They also drive the funnel screens (sort, price, brand, service), whose results are handed
 * back to the list by hand. HotelDetailTest and HotelMapTest build on openList, openHotel, icons
 * and geocodeTo, so changes here reach those tests too.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.location.AMapLocationClient;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Job 3: the hotel list reached from the search tab's search button, in Shanghai (25 seed
 * hotels): paging, pull to refresh, sort, filter, empty result, a brand from the keyword screen
 * and the map with its markers.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelListTest {

    /** The device's geocoder (the location stand-in's one) answers every point with this street in Shanghai. */
    static void geocodeTo(String district, String street) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("上海市");
        a.setLocality("上海市");
        a.setSubLocality(district);
        a.setThoroughfare(street);
        a.setAddressLine(0, "上海市" + district + street);
        // Every reverse lookup then returns this one address until the next call replaces it.
        // Tests call this again before moving the map, so that the new centre gets the name they
        // expect.
        shadowOf(AMapLocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(a));
    }

    /** The phone stands in People's Square; the search tab locates it. */
    static MainActivity startInShanghai() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // HotelMapTest uses the same point to tell the phone's own marker apart from the hotels'.
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // an earlier test's provider would ask that test's device: the app makes a new one
        InnmallAppContext.locationProvider = null;
        geocodeTo("黄浦区", "人民路");
        final MainActivity main = AppRun.startMain();
        // The form shows the city and street of the geocoded address. The wait uses that as the
        // sign that locating has finished.
        AppRun.waitFor(() -> AppRun.screen(main).contains("上海市人民路"));
        return main;
    }

    /** The search tab's 查找酒店 opens the list of hotels around the phone. */
    static Activity openList() throws Exception {
        MainActivity main = startInShanghai();
        AppRun.tap(main.findViewById(R.id.search_btn));
        Activity list = AppRun.next();
        loaded(list);
        return list;
    }

    static void loaded(final Activity list) throws Exception {
        // The list shows "上海市" once it has loaded its place. The same text is used to wait after
        // results and refreshes.
        AppRun.waitFor(() -> AppRun.screen(list).contains("上海市"));
    }

    static ListView listView(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
    }

    static List<Hotel> hotels(Activity list) {
        // Only Hotel items count, since the adapter can hold rows of other types. Their number is
        // what the paging and filter assertions compare.
        List<Hotel> out = new ArrayList<Hotel>();
        ListView lv = listView(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof Hotel) {
                out.add((Hotel) lv.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /** Opens the detail of the hotel of this name from the list, paging on until it is loaded. */
    static HotelDetailActivity openHotel(final Activity list, String name) throws Exception {
        ListView lv = listView(list);
        // Each pass scans the rows loaded so far. When the name is missing, it scrolls to the last
        // row to load the next page and waits for the Hotel count to grow.
        for (int tries = 0; ; tries++) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getAdapter().getItem(i);
                if (item instanceof Hotel && name.equals(((Hotel) item).getName())) {
                    AppRun.tapRow(lv, i);
                    final HotelDetailActivity d = (HotelDetailActivity) AppRun.next();
                    // The detail counts as open only once both its hotel info and its room group
                    // have arrived.
                    AppRun.waitFor(() -> d.hotelRoomGroup != null && d.hotelInfo != null);
                    return d;
                }
            }
            // Three page loads are allowed. With pages of 10, 10 and 5, a hotel on the third page
            // is found on the third pass (tries 2), and a fourth miss fails with the hotel's name.
            assertTrue("no hotel " + name, tries < 3);
            final int had = hotels(list).size();
            lv.setSelection(lv.getAdapter().getCount() - 1);
            AppRun.waitFor(() -> hotels(list).size() > had);
        }
    }

    /** Taps the row of the funnel list (filter or sort page) that shows the text. */
    static void pick(Activity funnel, int listId, String text) {
        ListView lv = funnel.findViewById(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            // Filter rows hold FunnelItem objects, which are compared by their value. Other lists,
            // such as the sort list, hold the text itself.
            if (text.equals(item instanceof FunnelForm.FunnelItem ? ((FunnelForm.FunnelItem) item).getValue() : item)) {
                AppRun.tapRow(lv, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the brand group of that hotel type in the funnel's left column. */
    static void group(Activity funnel, String type) {
        View title = AppRun.find(funnel.findViewById(R.id.left_list), type);
        assertNotNull("no group " + type, title);
        // The group is found by its text, but the tap goes to the title_bg view beside that text
        // under the same parent.
        AppRun.tap(((View) title.getParent()).findViewById(R.id.title_bg));
    }

    static Activity openFunnel(Activity list, int tab) throws Exception {
        AppRun.tap(list.findViewById(tab));
        Activity funnel = AppRun.next();
        // The adapter appears only once the funnel has loaded its options. The short idle lets the
        // rows be laid out before they are tapped.
        AppRun.waitFor(() -> ((ListView) funnel.findViewById(R.id.funnel_list)).getAdapter() != null);
        AppRun.idle(100);
        return funnel;
    }

    /** Taps done and hands the result back to the list, as the system does. */
    static Intent done(Activity list, Activity funnel) throws Exception {
        AppRun.tap(funnel.findViewById(R.id.inn_text_done));
        Intent result = shadowOf(funnel).getResultIntent();
        // The list is handed its result against the intent the funnel was started with, which is
        // how the waiting request is found. The result is also returned so that tests can check
        // what was chosen.
        shadowOf(list).receiveResult(funnel.getIntent(), Activity.RESULT_OK, result);
        loaded(list);
        return result;
    }

    @Test
    public void searchPagesOnAndPullRefreshes() throws Exception {
        final Activity list = openList();
        assertEquals(10, hotels(list).size());
        assertTrue(AppRun.screen(list).containsAll(List.of("上海市", "地图", "排序", "价格", "品牌", "筛选", "云栖度假(上海外滩店)", "￥249起")));
        final ListView lv = listView(list);
        for (final int n : new int[]{20, 25}) {
            lv.setSelection(lv.getAdapter().getCount() - 1);
            AppRun.waitFor(() -> hotels(list).size() >= n); // reading the screen may have scrolled on already
        }
        // the last page came: scrolling to the end again asks for nothing more
        lv.setSelection(lv.getAdapter().getCount() - 1);
        // After the 25th hotel, a further scroll must not grow the list. The idle gives any such
        // request time to show.
        AppRun.idle(1500);
        List<Hotel> all = hotels(list);
        assertEquals(25, all.size());
        List<String> hids = new ArrayList<String>();
        for (Hotel h : all) {
            assertTrue(h.getName(), h.getName().contains("上海"));
            // Hotel ids must not repeat across pages.
            assertTrue(h.getHid(), !hids.contains(h.getHid()));
            hids.add(h.getHid());
        }
        lv.setSelection(0);
        AppRun.idle(100);
        ((PullToRefreshListView) list.findViewById(R.id.listview)).setRefreshing();
        loaded(list);
        // After a pull to refresh, the list must hold exactly the first ten ids in their old
        // order, with the later pages dropped.
        assertEquals(hids.subList(0, 10), idsOf(hotels(list)));
    }

    static List<String> idsOf(List<Hotel> hotels) {
        List<String> out = new ArrayList<String>();
        for (Hotel h : hotels) {
            out.add(h.getHid());
        }
        return out;
    }

    @Test
    public void sortByPrice() throws Exception {
        Activity list = openList();
        Activity funnel = openFunnel(list, R.id.tv_filterOrder);
        pick(funnel, R.id.sort_list, "低价优先");
        assertEquals("低价优先", done(list, funnel).getStringExtra("sort"));
        assertEquals("低价优先", ((TextView) list.findViewById(R.id.tv_filterOrder)).getText().toString());
        List<Hotel> hotels = hotels(list);
        assertEquals(10, hotels.size());
        for (int i = 1; i < hotels.size(); i++) {
            // Prices are numeric strings, compared as integers so that 139 sorts before 1000.
            assertTrue(Integer.parseInt(hotels.get(i - 1).getMinPrice()) <= Integer.parseInt(hotels.get(i).getMinPrice()));
        }
        assertEquals("139", hotels.get(0).getMinPrice());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filterRulesEmptyResultAndReset() throws Exception {
        Activity list = openList();
        // brands are many-of, a second tap takes one off again; prices are one-of, "不限" clears them
        // the brands stand in groups by hotel type, picked in the left column
        Activity funnel = openFunnel(list, R.id.tv_filterBand);
        group(funnel, "经济型");
        pick(funnel, R.id.funnel_list, "青禾连锁");
        pick(funnel, R.id.funnel_list, "松果快捷");
        group(funnel, "中档");
        pick(funnel, R.id.funnel_list, "白鹭精选");
        // A second tap on the same brand takes it off again, leaving two brands.
        pick(funnel, R.id.funnel_list, "白鹭精选");
        HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> chosen =
                (HashMap<Integer, ArrayList<FunnelForm.FunnelItem>>) done(list, funnel).getSerializableExtra("funnels");
        assertEquals(2, chosen.get(FunnelForm.BRAND).size());
        List<Hotel> hotels = hotels(list);
        assertEquals(8, hotels.size());
        for (Hotel h : hotels) {
            assertTrue(h.getName(), h.getName().startsWith("青禾连锁") || h.getName().startsWith("松果快捷"));
        }

        funnel = openFunnel(list, R.id.tv_filterPrice);
        pick(funnel, R.id.funnel_list, "150元以下");
        // Prices are one-of: the second pick replaces the first, leaving the key "500-".
        pick(funnel, R.id.funnel_list, "500元以上");
        chosen = (HashMap<Integer, ArrayList<FunnelForm.FunnelItem>>) done(list, funnel).getSerializableExtra("funnels");
        assertEquals(1, chosen.get(FunnelForm.PRICE).size());
        assertEquals("500-", chosen.get(FunnelForm.PRICE).get(0).getKey());
        for (Hotel h : hotels(list)) {
            assertTrue(h.getName(), h.getName().startsWith("松果快捷") && Integer.parseInt(h.getMinPrice()) >= 500);
        }

        funnel = openFunnel(list, R.id.tv_filterPrice);
        pick(funnel, R.id.funnel_list, "不限");
        // "不限" clears the price and "150元以下" then sets a new one. With the two brands still kept,
        // no hotel matches.
        pick(funnel, R.id.funnel_list, "150元以下");
        done(list, funnel);
        // nothing of these two brands under 150 yuan: the empty state with the server's words
        assertTrue(hotels(list).isEmpty());
        assertTrue(AppRun.screen(list).contains("没有找到符合条件的酒店，换个条件试试"));

        funnel = openFunnel(list, R.id.tv_filterService);
        // Cancelling and then tapping done hands back no funnels. The list then returns to its
        // first ten unfiltered hotels, with the empty view hidden.
        AppRun.tap(funnel.findViewById(R.id.inn_text_cancel));
        assertNull(done(list, funnel).getSerializableExtra("funnels"));
        assertEquals(10, hotels(list).size());
        assertEquals(View.GONE, list.findViewById(R.id.hotellist_empty_view).getVisibility());
    }

    /** A brand picked on the keyword screen: the list holds that brand's hotels in the city. */
    @Test
    public void brandFromKeywordScreen() throws Exception {
        MainActivity main = startInShanghai();
        AppRun.tap(main.findViewById(R.id.place_view));
        final Activity adwords = AppRun.next();
        AppRun.waitFor(() -> AppRun.screen(adwords).contains("青禾连锁"));
        AppRun.tap(AppRun.find(adwords.findViewById(R.id.ll_defaultView), "青禾连锁"));
        assertTrue(adwords.isFinishing());
        // The keyword screen finishes itself, and its result code and intent are delivered to the
        // main screen by hand, as the system would.
        shadowOf(main).receiveResult(adwords.getIntent(), shadowOf(adwords).getResultCode(), shadowOf(adwords).getResultIntent());
        AppRun.idle(300);
        AppRun.tap(main.findViewById(R.id.search_btn));
        Activity list = AppRun.next();
        loaded(list);
        // The picked brand shows in the list's place box, and only that brand's four Shanghai
        // hotels are listed.
        assertEquals("青禾连锁", ((TextView) list.findViewById(R.id.sh)).getText().toString());
        List<Hotel> hotels = hotels(list);
        assertEquals(4, hotels.size());
        for (Hotel h : hotels) {
            assertTrue(h.getName(), h.getName().startsWith("青禾连锁(上海"));
        }
    }

    @Test
    public void mapShowsMarkersAndClustersThatOpenHotels() throws Exception {
        final Activity list = openList();
        AppRun.tap(list.findViewById(R.id.map_btns));
        final MapView map = list.findViewById(R.id.mapview);
        // Eleven icons are expected: ten hotel markers and the phone's own.
        AppRun.waitFor(() -> icons(map).size() == 11);
        assertTrue(AppRun.screen(list).contains("列表"));
        Hotel lone = null;
        View grouped = null;
        for (View icon : icons(map)) {
            // Icons outside the visible map cannot be tapped and are passed over.
            if (!AppRun.onScreen(icon)) {
                continue;
            }
            AppRun.tap(icon);
            AppRun.idle(100);
            // Each tap's started activity is taken off the queue right away. A null therefore
            // means this icon started nothing and may have opened a group instead.
            Intent started = shadowOf(list).getNextStartedActivity();
            if (started != null) {
                lone = (Hotel) started.getSerializableExtra("hotel");
            } else if (grouped == null && map.findViewById(R.id.cluster_listview) != null) {
                grouped = icon;
            }
        }
        assertNotNull("a marker far from the others opens its hotel", lone);
        assertNotNull("a marker among others shows the group", grouped);
        // The group's marker is tapped again so that its own list is the one shown.
        AppRun.tap(grouped);
        ListView cluster = map.findViewById(R.id.cluster_listview);
        assertTrue(cluster.getAdapter().getCount() > 1);
        Hotel first = (Hotel) cluster.getAdapter().getItem(0);
        AppRun.tapRow(cluster, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row of the group opens the detail of that same hotel.
        assertEquals(first.getHid(), ((Hotel) detail.getSerializableExtra("hotel")).getHid());
    }

    /** Marker icons on the map: the ten nearest hotels and the phone's own position. */
    static List<View> icons(MapView map) {
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Markers are the map's ImageView children; other children are skipped.
            if (map.getChildAt(i) instanceof ImageView) {
                out.add(map.getChildAt(i));
            }
        }
        return out;
    }
}
