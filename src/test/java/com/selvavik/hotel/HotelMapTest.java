/*
 * Checks that dragging the hotel list's map starts a search around its new centre, and that a long
 * press sets a destination. touch feeds raw motion events to the map view. hotelPoints turns
 * marker icons back into map coordinates through the map's projection, so that distances can be
 * measured. geocodeTo from HotelListTest is set before each gesture, so the place the app names is
 * known in advance.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 3: the map of the hotel list searched again where the user drags it, named by reverse geocoding. */
@RunWith(RobolectricTestRunner.class)
public class HotelMapTest {

    static void touch(View map, int action, long down, Point p) {
        // All events of one gesture share its down time, and the metaState of 0 means no modifier
        // keys.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
        map.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Hotel markers (not the phone's own) as points on the map, from where their icons stand. */
    static List<LatLng> hotelPoints(MapView map) {
        List<LatLng> out = new java.util.ArrayList<LatLng>();
        for (View icon : HotelListTest.icons(map)) {
            LatLng p = map.getMap().getProjection().fromScreenLocation(
                    new Point((icon.getLeft() + icon.getRight()) / 2, icon.getBottom()));
            // Icons within 100 m of the phone's fixed position are taken as the phone's own marker
            // and left out.
            if (AMapUtils.calculateLineDistance(p, new LatLng(31.2304, 121.4737)) > 100) {
                out.add(p);
            }
        }
        return out;
    }

    @Test
    public void draggingTheMapSearchesAroundItsNewCentre() throws Exception {
        final Activity list = HotelListTest.openList();
        AppRun.tap(list.findViewById(R.id.map_btns));
        final MapView map = list.findViewById(R.id.mapview);
        AppRun.waitFor(() -> HotelListTest.icons(map).size() == 11);

        // drag a point south-west of Xujiahui into the middle of the map; six hotels lie within
        // 5 km of it (the nearest of the rest over 5.7 km away)
        HotelListTest.geocodeTo("徐汇区", "漕溪北路");
        final LatLng target = new LatLng(31.17615, 121.434);
        // Dragging from the target's screen point to the centre moves the target to the middle of
        // the map, with one move halfway between.
        Point from = map.getMap().getProjection().toScreenLocation(target);
        Point to = new Point(map.getWidth() / 2, map.getHeight() / 2);
        long down = SystemClock.uptimeMillis();
        touch(map, MotionEvent.ACTION_DOWN, down, from);
        touch(map, MotionEvent.ACTION_MOVE, down, new Point((from.x + to.x) / 2, (from.y + to.y) / 2));
        touch(map, MotionEvent.ACTION_MOVE, down, to);
        touch(map, MotionEvent.ACTION_UP, down, to);
        AppRun.waitFor(() -> "徐汇区漕溪北路".equals(((TextView) list.findViewById(R.id.sh)).getText().toString())
                && HotelListTest.icons(map).size() == 7);
        AppRun.idle(200);
        List<LatLng> hotels = hotelPoints(map);
        assertEquals(6, hotels.size());
        for (LatLng p : hotels) {
            assertTrue(AMapUtils.calculateLineDistance(p, target) < 5000);
        }
        assertEquals("上海市", ((TextView) list.findViewById(R.id.city_tv)).getText().toString());

        // a long press sets a destination there: its address in the box, the nearest hotel (1.60 km) in km
        HotelListTest.geocodeTo("徐汇区", "天钥桥路");
        down = SystemClock.uptimeMillis();
        touch(map, MotionEvent.ACTION_DOWN, down, to);
        // The finger is held for a second before lifting, which makes the gesture a long press
        // rather than a tap.
        AppRun.idle(1000);
        touch(map, MotionEvent.ACTION_UP, down, to);
        AppRun.waitFor(() -> "徐汇区天钥桥路".equals(((TextView) list.findViewById(R.id.sh)).getText().toString()));
        // The nearest hotel, 1.60 km away, is shown to one decimal place.
        AppRun.waitFor(() -> ((TextView) list.findViewById(R.id.sticky_tv)).getText().toString().equals("最近的酒店距离目的地1.6公里"));
    }
}
