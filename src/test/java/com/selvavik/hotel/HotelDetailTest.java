package com.selvavik.hotel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.HotelDetailTask;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.HotelRouteActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.StreetViewActivity;
import com.selvavik.hotel.widget.HotelDetailTitleBar;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Job 4: a hotel's detail with rooms and prices, favourite, share, photos, route, street view, comments. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {

    /** A day of the week after next: plus 0 is a Monday, 5 a Saturday (weekend nights cost 15% more). */
    static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, (Calendar.MONDAY - c.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 7 + plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    MainActivity main;

    /**
     * The hotel list of Shanghai as the list screen asks for it (its own search call), then its
     * launch of the detail with the first hotel, 云栖度假(上海外滩店). The list screen itself does not
     * draw yet in this worktree (HotelListFragment's adapter), so its call and launch are used.
     */
    HotelDetailActivity openFirstHotel() throws Exception {
        if (main == null) {
            main = AppRun.startMain();
        }
        Hotels hotels = InmallProtocol.searchHotelsV2("31.2304", "121.4737", day(0), day(1), "上海", "0", "10", "1", null,
                null, null, null, null, null);
        Hotel hotel = hotels.getHotels().get(0);
        HotelDetailActivity.launch(main, hotel, day(0), day(1), "", null, 1);
        final HotelDetailActivity d = (HotelDetailActivity) AppRun.next();
        AppRun.waitFor(() -> d.hotelRoomGroup != null && d.hotelInfo != null);
        return d;
    }

    @Test
    public void hotelFromListShowsRoomsAndPrices() throws Exception {
        HotelDetailActivity d = openFirstHotel();
        List<String> screen = AppRun.screen(d);
        assertTrue(screen.containsAll(Arrays.asList("云栖度假(上海外滩店)", "上海长安街45号", "2013年开业", "1/3")));
        // seed rooms: 双床房 249 and 家庭房 369 without breakfast (plus a +40 breakfast plan), 高级大床房 309
        assertTrue(screen.containsAll(Arrays.asList("双床房", "￥249", "￥289", "高级大床房", "￥309", "家庭房", "￥369", "￥409", "预订")));
        assertTrue(screen.contains("本店提供接机服务，入住时向前台咨询"));
    }

    @Test
    public void favouriteNeedsLoginIsKeptAndCancelled() throws Exception {
        HotelDetailActivity d = openFirstHotel();
        final String hid = d.hotelInfo.getHid();
        d.findViewById(R.id.iv_collect).performClick();
        assertEquals(PhoneLoginCommitActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        AppRun.login("13900009401");
        d.findViewById(R.id.iv_collect).performClick();
        AppRun.waitFor(() -> AppRun.backend().state().users.values().stream().anyMatch(u -> u.favourites.contains(hid)));
        AppRun.waitFor(() -> HotelDetailDBUtil.getHotelDetailInfo(hid).getIsFavorite() == 1);

        final HotelDetailActivity again = openFirstHotel();
        final HotelDetailTitleBar bar = (HotelDetailTitleBar) again.findViewById(R.id.titlebar);
        assertTrue(bar.isCollected());
        again.findViewById(R.id.iv_collect).performClick();
        AppRun.waitFor(() -> AppRun.backend().state().users.values().stream().noneMatch(u -> u.favourites.contains(hid)));
        AppRun.waitFor(() -> !bar.isCollected() && HotelDetailDBUtil.getHotelDetailInfo(hid).getIsFavorite() == 0);

        // share: the chooser with the detail's share info
        again.findViewById(R.id.iv_share).performClick();
        AppRun.waitFor(() -> AppRun.screen(null).contains("微信朋友圈"));
    }

    @Test
    public void photosRouteStreetViewAndComments() throws Exception {
        HotelDetailActivity d = openFirstHotel();
        ViewPager pager = (ViewPager) d.findViewById(R.id.slogonview);
        pager.getChildAt(0).performClick();
        assertTrue(AppRun.screen(null).contains("1 / 3"));
        ShadowDialog.getLatestDialog().dismiss();

        d.findViewById(R.id.address_tv).performClick();
        HotelRouteActivity route = (HotelRouteActivity) AppRun.next();
        assertTrue(AppRun.screen(route).contains("酒店地址：上海长安街45号"));
        route.onInfoWindowClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(StreetViewActivity.class, AppRun.next().getClass());

        d.findViewById(R.id.ll_comment).performClick();
        final Activity comments = AppRun.next();
        AppRun.waitFor(() -> AppRun.screen(comments).contains("好评  (100%)"));
        ListView lv = ((PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        assertEquals(2, lv.getAdapter().getCount() - 2);
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("出差狗", ((android.widget.TextView) first.findViewById(R.id.textview_username)).getText().toString());
    }

    @Test
    public void roomsFollowDatesAndAreCached() throws Exception {
        final HotelDetailActivity d = openFirstHotel();
        final String hid = d.hotelInfo.getHid();
        assertNotNull(HotelDetailDBUtil.getHotelDetailInfo(hid).getDetailChangeTime());
        HotelDetailResult.RoomGroup cached = HotelDetailDBUtil.getHotelRooms(hid, day(0), day(1));
        assertEquals("双床房", cached.getHdRooms().get(0).getRoomName());

        // new dates from the calendar: Saturday night, 15% more (249 -> 286), rooms reloaded
        Intent picked = new Intent();
        ContentValues cv = new ContentValues();
        cv.put("beginDate", day(5));
        cv.put("endDate", day(6));
        picked.putExtra("contentValues", cv);
        d.findViewById(R.id.seldateline).performClick();
        Intent calendar = shadowOf(d).getNextStartedActivityForResult().intent;
        shadowOf(d).receiveResult(calendar, Activity.RESULT_OK, picked);
        AppRun.waitFor(() -> AppRun.screen(d).contains("￥286"));
        assertNotNull(HotelDetailDBUtil.getHotelRooms(hid, day(5), day(6)));

        // a late answer for the old dates does not replace the rooms shown
        HotelDetailTask.HotelRoomUpdateEvent late = new HotelDetailTask.HotelRoomUpdateEvent();
        late.hid = hid;
        late.in = day(0);
        late.out = day(1);
        late.roomGroup = cached;
        EventBus.getDefault().post(late);
        AppRun.idle(200);
        assertTrue(AppRun.screen(d).contains("￥286"));
        assertFalse(AppRun.screen(d).contains("￥249"));
    }
}
