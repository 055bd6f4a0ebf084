package com.selvavik.hotel;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.HotelPhotoActivity;
import com.selvavik.hotel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 4, more: star-hotel rooms, corporate prices, activity tags, the room popup, slogans and photos. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailMoreTest {

    /** The hotel of this name from the Shanghai list (the list screen's own search call), opened as the list does. */
    static HotelDetailActivity open(MainActivity main, String name) throws Exception {
        String in = HotelDetailTest.day(0), out = HotelDetailTest.day(1);
        Hotel hotel = null;
        for (Hotel h : InmallProtocol.searchHotelsV2("31.2304", "121.4737", in, out, "上海", "0", "30", "1", null,
                null, null, null, null, null).getHotels()) {
            hotel = name.equals(h.getName()) ? h : hotel;
        }
        HotelDetailActivity.launch(main, hotel, in, out, "", null, 1);
        final HotelDetailActivity d = (HotelDetailActivity) AppRun.next();
        AppRun.waitFor(() -> d.hotelRoomGroup != null && d.hotelInfo != null);
        return d;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static View find(View v, int id) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE && v.getTag() instanceof HotelDetailResult.Room) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** A star hotel (5 stars): rooms by StarRoomAdapter, rate rows in a popup, corporate sets bound through the dialog. */
    @Test
    public void starHotelRoomsAndCorporatePrice() throws Exception {
        MainActivity main = AppRun.startMain();
        final String uid = AppRun.login("13900009501").getUid();
        final HotelDetailActivity d = open(main, "松果快捷(上海徐家汇店)");
        final ExpandableListView lv = (ExpandableListView) d.findViewById(R.id.starRoomlistview);
        final View header = d.findViewById(R.id.headerCompanyview);
        AppRun.waitFor(() -> lv.getVisibility() == View.VISIBLE && header.getTag() != null);
        AppRun.idle(300); // the corporate-list task has finished
        assertEquals(View.GONE, d.findViewById(R.id.activitytag_view).getVisibility()); // no tags for this brand
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        assertEquals(3, a.getGroupCount());
        assertTrue(texts(a.getGroupView(0, false, null, lv)).containsAll(List.of("双床房", "￥729起")));
        lv.expandGroup(0);
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        assertTrue(AppRun.screen(null).containsAll(List.of("双床房", "含早套餐", "24㎡", "含双早", "￥769")));
        ShadowDialog.getLatestDialog().dismiss();

        // 协议公司: the brand's sets, bind the first, rooms come back with its rate (10% off) as a row of their own
        header.performClick();
        AppRun.waitFor(() -> AppRun.screen(null).containsAll(List.of("松果快捷协议客户A", "松果快捷协议客户B", "完成")));
        ListView sets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.viewcontainer);
        sets.getAdapter().getView(0, null, sets).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        AppRun.waitFor(() -> List.of("C0031").equals(AppRun.backend().state().users.values().stream()
                .filter(u -> u.uid.equals(uid)).findFirst().get().corps.get("003")));
        AppRun.waitFor(() -> lv.getVisibility() == View.VISIBLE && "松果快捷协议客户A".equals(texts(header).get(1)));
        View group = lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
        assertTrue(texts(group).containsAll(List.of("松果快捷协议客户A协议价", "￥656")));
        ((ViewGroup) group.findViewById(R.id.companyroomview)).getChildAt(0).performClick();
        assertTrue(AppRun.screen(null).containsAll(List.of("松果快捷协议客户A协议价", "￥656")));
    }

    /** Activity tags of the hotel's brand and their popup; a room's rate popup from the plain room list. */
    @Test
    public void activityTagsAndRoomPopup() throws Exception {
        HotelDetailActivity d = open(AppRun.startMain(), "云栖度假(上海外滩店)");
        AppRun.waitFor(() -> AppRun.screen(d).containsAll(List.of("连住优惠", "延迟退房")));
        ((ViewGroup) d.findViewById(R.id.ll_activitytag)).getChildAt(1).performClick();
        assertEquals(List.of("入住福利", "连住优惠", "连住两晚及以上赠送欢迎水果", "2026-01-01 至 2027-12-31", "延迟退房",
                "会员可延迟至14:00退房", "2026-01-01 至 2027-12-31"), AppRun.screen(null));
        ShadowDialog.getLatestDialog().dismiss();
        View room = find(d.getWindow().getDecorView(), R.id.main_room);
        // roomTag gives 双床房 (R1) the tag of type a, which its booking carries on to the order
        assertEquals("连住优惠", ((HotelDetailResult.Room) room.getTag()).getBooking().getActivityTags().get(0).tag);
        room.performClick();
        assertTrue(AppRun.screen(null).containsAll(List.of("双床房", "24㎡", "1.2米双床", "无早", "有窗", "￥249 | 预订")));
    }

    /** The booking confirm screen's hotel pictures (the slogan pager) open the photo page, grouped by kind. */
    @Test
    public void confirmSloganOpensPhotos() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13900009502");
        HotelDetailActivity d = open(main, "云栖度假(上海外滩店)");
        AppRun.idle(300);
        find(d.getWindow().getDecorView(), R.id.order_btn).performClick();
        AppRun.waitFor(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        android.app.Activity confirm = AppRun.next();
        AppRun.idle(300);
        ViewPager pager = (ViewPager) confirm.findViewById(R.id.hotelimgview);
        assertEquals(3, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        HotelPhotoActivity photos = (HotelPhotoActivity) AppRun.next();
        assertTrue(AppRun.screen(photos).containsAll(List.of("酒店图片", "外观")));
        ExpandableListAdapter kinds = ((ExpandableListView) photos.findViewById(R.id.photo_page)).getExpandableListAdapter();
        assertEquals(3, kinds.getGroupCount()); // 外观, 大堂, 客房: one picture each
    }
}
