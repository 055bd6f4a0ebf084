/*
 * Checks the hotel detail screen beyond the basic case: star-hotel rooms in an expandable list
 * with rate popups, binding a corporate set, brand activity tags with their popup, and the confirm
 * screen's picture pager leading to the photo page. Screens are reached through HotelListTest and
 * HotelDetailTest.openForMonday, then read as text lists through AppRun.screen. texts and find
 * walk the view tree: texts collects every TextView's text in order, hidden ones included. find
 * returns the first shown view with a given id that carries a Room tag. The corporate test also
 * reads the backend user's corps map to see the binding.
 */
package com.selvavik.hotel;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.HotelPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Job 4, more: star-hotel rooms, corporate prices, activity tags, the room popup, slogans and photos. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailMoreTest {

    /**
     * Depth-first and without a visibility check, so it also sees text in hidden views; used to
     * read the company header.
     */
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

    /** The shown view of this id that carries a room. */
    static View find(View v, int id) {
        // isShown requires every ancestor to be visible too, so rows inside collapsed or hidden
        // parts are skipped.
        if (v.getId() == id && v.isShown() && v.getTag() instanceof HotelDetailResult.Room) {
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
        android.app.Activity list = HotelListTest.openList();
        // The uid is kept to find this user in State once the corporate set is bound.
        final String uid = AppRun.login("13900009501").getUid();
        final HotelDetailActivity d = HotelDetailTest.openForMonday(list, "松果快捷(上海徐家汇店)");
        final ExpandableListView lv = (ExpandableListView) d.findViewById(R.id.starRoomlistview);
        final View header = d.findViewById(R.id.headerCompanyview);
        // The header's tag is set once the corporate data is in; both conditions must hold before
        // the list is read.
        AppRun.waitFor(() -> lv.getVisibility() == View.VISIBLE && header.getTag() != null);
        AppRun.idle(300); // the corporate-list task has finished
        assertEquals(View.GONE, d.findViewById(R.id.activitytag_view).getVisibility()); // no tags for this brand
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // Three room groups, each with its rate rows as children.
        assertEquals(3, a.getGroupCount());
        assertTrue(AppRun.screen(d).containsAll(List.of("协议公司", "双床房", "￥729起")));
        // the group's price opens its rate rows; the second row shows its details in a popup
        AppRun.tap(lv.getChildAt(lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)) - lv.getFirstVisiblePosition())
                .findViewById(R.id.expanclick_view));
        // A short pause lets the expansion take effect before isGroupExpanded is checked.
        AppRun.idle(100);
        assertTrue(lv.isGroupExpanded(0));
        // Flat position of child 1 of group 0, that is, the first group's second rate row.
        AppRun.tapRow(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
        assertTrue(AppRun.screen(null).containsAll(List.of("双床房", "含早套餐", "24㎡", "含双早", "￥769")));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.close));

        // 协议公司: the brand's sets, bind the first, rooms come back with its rate (10% off) as a row of their own
        AppRun.tap(header);
        AppRun.waitFor(() -> AppRun.screen(null).containsAll(List.of("重置", "完成", "松果快捷协议客户A")));
        // The dialog's list of the brand's corporate sets; its first child is the first set.
        ListView sets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.viewcontainer);
        AppRun.tap(sets.getChildAt(0));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.done_tv));
        // Waits until the backend user's corps entry under "003" is exactly the bound set, C0031.
        AppRun.waitFor(() -> List.of("C0031").equals(AppRun.backend().state().users.values().stream()
                .filter(u -> u.uid.equals(uid)).findFirst().get().corps.get("003")));
        AppRun.waitFor(() -> lv.getVisibility() == View.VISIBLE && texts(header).contains("松果快捷协议客户A"));
        AppRun.idle(100);
        // ￥656 is ￥729 less 10%, which is 656.1, shown rounded down.
        assertTrue(AppRun.screen(d).containsAll(List.of("松果快捷协议客户A协议价", "￥656")));
        // The first group's own corporate row; tapping it opens the same price in a popup.
        View company = lv.getChildAt(lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)) - lv.getFirstVisiblePosition())
                .findViewById(R.id.companyroomview);
        AppRun.tap(((ViewGroup) company).getChildAt(0));
        assertTrue(AppRun.screen(null).containsAll(List.of("松果快捷协议客户A协议价", "￥656")));
    }

    /** Activity tags of the hotel's brand and their popup; a room's rate popup from the plain room list. */
    @Test
    public void activityTagsAndRoomPopup() throws Exception {
        // Opens the first hotel's detail without logging in first.
        final HotelDetailActivity d = HotelDetailTest.openForMonday(HotelDetailTest.FIRST);
        AppRun.waitFor(() -> AppRun.screen(d).containsAll(List.of("连住优惠", "延迟退房")));
        // Tapping the second tag opens a popup that lists every tag of the brand with its text and
        // dates, not only the tapped one.
        AppRun.tap(((ViewGroup) d.findViewById(R.id.ll_activitytag)).getChildAt(1));
        assertEquals(List.of("入住福利", "连住优惠", "连住两晚及以上赠送欢迎水果", "2026-01-01 至 2027-12-31", "延迟退房",
                "会员可延迟至14:00退房", "2026-01-01 至 2027-12-31"), AppRun.screen(null));
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        // The first shown room view carrying a Room tag, here 双床房.
        View room = find(d.getWindow().getDecorView(), R.id.main_room);
        // roomTag gives 双床房 (R1) the tag of type a, which its booking carries on to the order
        assertEquals("连住优惠", ((HotelDetailResult.Room) room.getTag()).getBooking().getActivityTags().get(0).tag);
        AppRun.tap(room);
        assertTrue(AppRun.screen(null).containsAll(List.of("双床房", "24㎡", "1.2米双床", "无早", "有窗", "￥249 | 预订")));
    }

    /** The booking confirm screen's hotel pictures (the slogan pager) open the photo page, grouped by kind. */
    @Test
    public void confirmSloganOpensPhotos() throws Exception {
        android.app.Activity list = HotelListTest.openList();
        AppRun.login("13900009502");
        HotelDetailActivity d = HotelDetailTest.openForMonday(list, HotelDetailTest.FIRST);
        // The first shown book button, of any pay kind, leads to the confirm screen.
        AppRun.tap(find(d.getWindow().getDecorView(), R.id.order_btn));
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        android.app.Activity confirm = AppRun.next();
        AppRun.idle(300);
        ViewPager pager = (ViewPager) confirm.findViewById(R.id.hotelimgview);
        // Three pictures in the confirm screen's pager.
        assertEquals(3, pager.getAdapter().getCount());
        AppRun.tap(pager.getChildAt(0));
        HotelPhotoActivity photos = (HotelPhotoActivity) AppRun.next();
        assertTrue(AppRun.screen(photos).containsAll(List.of("酒店图片", "外观")));
        ExpandableListView page = (ExpandableListView) photos.findViewById(R.id.photo_page);
        assertEquals(3, page.getExpandableListAdapter().getGroupCount()); // 外观, 大堂, 客房: one picture each
        // the page draws again once its pictures load and after each scroll, with its floating group header
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Each draw after a scroll of half the list's height adds the titles visible then, since
        // not every group header shows at once.
        AppRun.idle(300);
        page.draw(canvas);
        List<String> titles = new ArrayList<String>(AppRun.screen(photos));
        for (int i = 0; i < 5; i++) {
            page.smoothScrollBy(page.getHeight() / 2, 0);
            AppRun.idle(300);
            page.draw(canvas);
            titles.addAll(AppRun.screen(photos));
        }
        assertTrue(titles.containsAll(List.of("外观", "大堂", "客房")));
    }
}
