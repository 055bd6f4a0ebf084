/*
 * Drives a hotel's detail screen under Robolectric, reached through the list helpers of
 * HotelListTest, and checks what the screen shows and what it stores. The static helpers are
 * shared with other tests. day gives a date a fixed weekday ahead, pickDates answers the detail's
 * date picker as the system would, and openForMonday chains list, detail and a Monday-to-Tuesday
 * stay. The calls must come in this order: a list must be open before a hotel can be opened, and
 * the hotel's rooms must be loaded before dates are picked.
 */
package com.selvavik.hotel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.HotelDetailTask;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.HotelRouteActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.StreetViewActivity;
import com.selvavik.hotel.widget.HotelDetailTitleBar;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import de.greenrobot.event.EventBus;

/** Job 4: a hotel's detail with rooms and prices, favourite, share, photos, route, street view, comments. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {

    static final String FIRST = "云栖度假(上海外滩店)";

    /** A day of the week after next: plus 0 is a Monday, 5 a Saturday (weekend nights cost 15% more). */
    static String day(int plus) {
        Calendar c = Calendar.getInstance();
        // The first term counts the days to the coming Monday, 0 when today is a Monday, and the
        // added 7 moves on to the week after. On a Wednesday (day 4) it gives (2 - 4 + 7) % 7 = 5,
        // plus 7 makes 12 days ahead, so the date is always 7 to 13 days away before the offset is
        // added.
        c.add(Calendar.DATE, (Calendar.MONDAY - c.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 7 + plus);
        // The same strings go into the picker's answer and into the room cache lookups below.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Picks the stay on the detail's date row; the calendar's answer is handed back as the system does. */
    static void pickDates(final HotelDetailActivity d, final String in, String out) throws Exception {
        Intent picked = new Intent();
        ContentValues cv = new ContentValues();
        cv.put("beginDate", in);
        cv.put("endDate", out);
        picked.putExtra("contentValues", cv);
        AppRun.tap(d.findViewById(R.id.seldateline));
        // The calendar is started for a result. The equality check also takes its intent off the
        // application's record of started activities, so a later look for the next started screen
        // does not meet the calendar.
        Intent calendar = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(calendar, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The result is matched to the request by the calendar's own intent. The wait below holds
        // until the detail has taken the new check-in date.
        shadowOf(d).receiveResult(calendar, Activity.RESULT_OK, picked);
        AppRun.waitFor(() -> in.equals(d.hotelRoomGroup.getCheckIn()));
        AppRun.idle(100);
    }

    /** The hotel of this name from the Shanghai list, for a Monday night. */
    static HotelDetailActivity openForMonday(String name) throws Exception {
        return openForMonday(HotelListTest.openList(), name);
    }

    static HotelDetailActivity openForMonday(Activity list, String name) throws Exception {
        HotelDetailActivity d = HotelListTest.openHotel(list, name);
        pickDates(d, day(0), day(1));
        return d;
    }

    @Test
    public void roomsAndPricesFollowTheDates() throws Exception {
        final HotelDetailActivity d = openForMonday(FIRST);
        final String hid = d.hotelInfo.getHid();
        String screen = AppRun.screen(d).toString();
        // The screen text read here is kept only as the failure message for the next assertions.
        assertTrue(screen, AppRun.screen(d).containsAll(Arrays.asList(FIRST, "上海长安街45号", "2013年开业", "1/3", "4.5", "2")));
        // seed rooms: 双床房 249 and 家庭房 369 without breakfast (plus a +40 breakfast plan), 高级大床房 309
        assertTrue(screen, AppRun.screen(d).containsAll(Arrays.asList("双床房", "￥249", "￥289", "高级大床房", "￥309", "家庭房", "￥369", "￥409", "预订")));
        assertTrue(screen, AppRun.screen(d).contains("本店提供接机服务，入住时向前台咨询"));
        // A change time on the stored detail shows that the detail was written to the local
        // database when the screen loaded.
        assertNotNull(HotelDetailDBUtil.getHotelDetailInfo(hid).getDetailChangeTime());
        HotelDetailResult.RoomGroup cached = HotelDetailDBUtil.getHotelRooms(hid, day(0), day(1));
        assertEquals("双床房", cached.getHdRooms().get(0).getRoomName());

        // a Saturday night: 15% more (249 -> 286), rooms reloaded and kept for those dates
        pickDates(d, day(5), day(6));
        // 249 times 1.15 is 286.35, which is shown as ￥286.
        assertTrue(AppRun.screen(d).contains("￥286"));
        assertNotNull(HotelDetailDBUtil.getHotelRooms(hid, day(5), day(6)));
        // the reloaded rooms show their special service once, not over the old one
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.lay_specialServiceContent)).getChildCount());

        // a late answer for the old dates does not replace the rooms shown
        HotelDetailTask.HotelRoomUpdateEvent late = new HotelDetailTask.HotelRoomUpdateEvent();
        late.hid = hid;
        late.in = day(0);
        late.out = day(1);
        late.roomGroup = cached;
        // The event carries the old Monday dates with the rooms cached for them. The screen must
        // ignore it, because those dates are no longer the ones picked.
        EventBus.getDefault().post(late);
        AppRun.idle(200);
        assertTrue(AppRun.screen(d).contains("￥286"));
        assertFalse(AppRun.screen(d).contains("￥249"));
    }

    @Test
    public void favouriteNeedsLoginIsKeptAndCancelled() throws Exception {
        Activity list = HotelListTest.openList();
        HotelDetailActivity d = HotelListTest.openHotel(list, FIRST);
        final String hid = d.hotelInfo.getHid();
        AppRun.tap(d.findViewById(R.id.iv_collect));
        // Without a login, the favourite tap only starts the phone login screen.
        assertEquals(PhoneLoginCommitActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        AppRun.login("13900009401");
        AppRun.tap(d.findViewById(R.id.iv_collect));
        // The favourite must reach both the backend's user record and the local detail row before
        // the hotel counts as kept.
        AppRun.waitFor(() -> AppRun.backend().state().users.values().stream().anyMatch(u -> u.favourites.contains(hid)));
        AppRun.waitFor(() -> HotelDetailDBUtil.getHotelDetailInfo(hid).getIsFavorite() == 1);

        // the hotel opened again from the list shows it kept; a tap takes it off
        d.finish();
        // Opening the hotel again from the same list reads the favourite state afresh, so a
        // collected title bar proves the favourite was kept.
        final HotelDetailActivity again = HotelListTest.openHotel(list, FIRST);
        final HotelDetailTitleBar bar = (HotelDetailTitleBar) again.findViewById(R.id.titlebar);
        assertTrue(bar.isCollected());
        AppRun.tap(again.findViewById(R.id.iv_collect));
        AppRun.waitFor(() -> AppRun.backend().state().users.values().stream().noneMatch(u -> u.favourites.contains(hid)));
        AppRun.waitFor(() -> !bar.isCollected() && HotelDetailDBUtil.getHotelDetailInfo(hid).getIsFavorite() == 0);

        // share: the chooser with the detail's share info
        AppRun.tap(again.findViewById(R.id.iv_share));
        // The chooser is looked for with no activity given, as it is not part of the detail
        // screen.
        AppRun.waitFor(() -> AppRun.screen(null).contains("微信朋友圈"));
    }

    @Test
    public void photosRouteStreetViewAndComments() throws Exception {
        HotelDetailActivity d = HotelListTest.openHotel(HotelListTest.openList(), FIRST);
        ViewPager pager = (ViewPager) d.findViewById(R.id.slogonview);
        // Tapping the first photo opens a viewer dialog that shows its position out of three.
        AppRun.tap(pager.getChildAt(0));
        assertTrue(AppRun.screen(null).contains("1 / 3"));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.close));

        AppRun.tap(d.findViewById(R.id.address_tv));
        HotelRouteActivity route = (HotelRouteActivity) AppRun.next();
        AppRun.idle(300);
        assertTrue(AppRun.screen(route).containsAll(Arrays.asList("酒店地址：上海长安街45号", FIRST)));
        // the hotel's window on the map offers the map apps and the street view
        AppRun.tap((View) route.findViewById(R.id.hotelName_tv).getParent());
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        AppRun.idle(100);
        assertTrue(AppRun.screen(null).contains("查看街景"));
        AppRun.tapRow(apps, 0);
        assertEquals(StreetViewActivity.class, AppRun.next().getClass());

        // The detail is still open beneath the route and street view screens, so its comment row
        // can be tapped directly.
        AppRun.tap(d.findViewById(R.id.ll_comment));
        final Activity comments = AppRun.next();
        AppRun.waitFor(() -> AppRun.screen(comments).contains("好评  (100%)"));
        ListView lv = ((PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        // The adapter counts two rows beyond the comments, so a count of four means two comments.
        assertEquals(2, lv.getAdapter().getCount() - 2);
        AppRun.waitFor(() -> AppRun.screen(comments).contains("出差狗"));
    }
}
