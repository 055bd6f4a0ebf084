/*
 * Robolectric tests for the orders tab, an order's detail page and the 我的订单 list, run against the
 * test backend through AppRun. Orders are created with book, which calls
 * InmallProtocol.orderCreate directly. Tests then edit the backend's State.Order fields (status,
 * payStatus, dates, creation time) to put an order in the case under test before the app loads the
 * list. orderTab and openFirst wait until their screens hold loaded data, so later assertions do
 * not read a half-filled screen. Each test logs in with its own phone number, keeping its orders
 * apart from the other tests' orders.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.widget.ListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.mvp.Comment.RatingComment.RatingCommentActivity;
import com.selvavik.hotel.order.OrderPayActivity;
import com.selvavik.hotel.order.UploadOrderTask;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.view.ChooseRoomSuccessDialog;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.State;

/** Job 6: the orders tab, an order's page, cancel, delete, rebook and choosing room numbers. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** Books a room through the app's own create-order call, as the booking screen sends it. */
    static OrderCreateInfo book(String hid, String room, String phone) throws Exception {
        // One room of the given hotel and room type on rate plan std, from tomorrow to the day
        // after, booked for 张三 with the test's phone.
        Order o = new Order();
        o.setHid(hid);
        o.setRoomType(room);
        o.setRatePlanId("std");
        o.setCheckIn(plusDays(1));
        o.setCheckOut(plusDays(2));
        o.setRoomNum(1);
        o.setRealCheckName("张三");
        o.setRealCheckPhone(phone);
        return InmallProtocol.orderCreate(o);
    }

    /**
     * Today's date plus n days as yyyy-MM-dd; Calendar.add carries over month and year ends, and a
     * negative n goes back, so -2 and -1 give a stay that ended yesterday.
     */
    static String plusDays(int n) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, n);
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static ListView orderTab(MainActivity main) throws Exception {
        // Switches to the orders tab, which loads the list from the server.
        AppRun.tap(main.findViewById(R.id.orderlist_rb));
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.orderList_lv);
        // Waits for an adapter holding more than one row before the list is used.
        AppRun.waitFor(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getCount() > 1);
        // Gives the list a moment to settle after the rows arrive.
        AppRun.idle(300);
        return list.getRefreshableView();
    }

    static Activity openFirst(ListView list) throws Exception {
        // Opens the top row. The wait below requires both the content view shown and a non-empty
        // status text, which together mean the detail has loaded.
        AppRun.tapRow(list, 0);
        final Activity detail = AppRun.next();
        AppRun.waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.orderStatus_tv)).getText().length() > 0);
        return detail;
    }

    /** Picks the first entry of the menu dialog showing. */
    static void menuFirst() {
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Fails if the menu's first entry is not the delete entry, so a changed menu cannot make
        // the tap do something else.
        assertEquals("删除订单", menu.getAdapter().getItem(0));
        AppRun.tapRow(menu, 0);
    }

    static void click(Activity a, int id) {
        AppRun.tap(a.findViewById(id));
    }

    static void dialogButton(int id) throws Exception {
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    @Test
    public void bookedOrderShowsInListAndDetail() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13900110001");
        OrderCreateInfo created = book("00100001", "R1", "13900110001");
        ListView list = orderTab(main);
        // The total comes from the stored order rather than being worked out here.
        String total = String.valueOf(AppRun.backend().state().orders.get(created.getInnerId()).total); // weekend nights cost more
        assertTrue(AppRun.screen(main).containsAll(Arrays.asList("悦途酒店(上海人民广场店)", "· 待支付", total)));

        Activity detail = openFirst(list);
        assertTrue(AppRun.screen(detail).containsAll(Arrays.asList("张三", "待支付", "立即支付", "取消订单", "去选房")));
        assertEquals(1, AppRun.screen(detail).stream().filter(t -> t.matches("请在\\d\\d:\\d\\d前完成支付")).count()); // the tip, once

        click(detail, R.id.next_btn);
        // The pay button starts OrderPayActivity for a result, not as a plain start.
        Intent pay = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());

        // cancelled meanwhile (say by the hotel): the server refuses and the page says why
        AppRun.backend().state().orders.get(created.getInnerId()).status = 1;
        // Cancel, then confirm in the dialog; the server refuses because the stored status is
        // already 1.
        click(detail, R.id.orderDeal_btn);
        dialogButton(R.id.positive_btn);
        AppRun.waitFor(() -> "订单当前状态不能取消".equals(AppRun.toast()));
        // The refused cancel leaves the cancel button on the page.
        assertTrue(AppRun.screen(detail).contains("取消订单"));
    }

    @Test
    public void tabsListEachOrderOnceAndAWebOrderStaysUnpaid() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13900110005");
        State.Order paid = AppRun.backend().state().orders.get(book("00100001", "R1", "13900110005").getInnerId());
        // Marks the app-booked order paid and in status 5, so it should leave the unpaid tab.
        paid.payStatus = 1;
        paid.status = 5;
        // a hotel group's web booking as the app uploads it: nothing in its data says it is paid
        Order web = new Order();
        web.setHid("00200002");
        web.setRoomType("R1");
        web.setOutOid("W556677");
        web.setCheckIn(plusDays(1));
        web.setCheckOut(plusDays(2));
        web.setRoomNum(1);
        web.setTotalPrice("279");
        web.setRealCheckName("张三");
        web.setRealCheckPhone("13900110005");
        // A stat of 1 is the upload's success answer.
        assertEquals(1, UploadOrderTask.upload(web).getStat());
        ListView list = orderTab(main);
        AppRun.tap(main.findViewById(R.id.ll_tabWaitPay));
        // Only the web order is on the unpaid tab.
        AppRun.waitFor(() -> AppRun.screen(main).contains("青禾连锁(上海陆家嘴店)"));
        assertTrue(!AppRun.screen(main).contains("悦途酒店(上海人民广场店)"));
        AppRun.tap(main.findViewById(R.id.ll_tabAll));
        AppRun.waitFor(() -> AppRun.screen(main).contains("悦途酒店(上海人民广场店)"));
        for (String hotel : Arrays.asList("悦途酒店(上海人民广场店)", "青禾连锁(上海陆家嘴店)")) {
            // Each hotel's name appears exactly once on the all tab, so neither order is listed
            // twice.
            assertEquals(hotel, 1, java.util.Collections.frequency(AppRun.screen(main), hotel));
        }
        // the web order, which the app offers no way to pay, is not told to pay
        AppRun.tap(main.findViewById(R.id.ll_tabWaitPay));
        // Both conditions must hold before row 0 is opened, so the list has surely switched back
        // to the unpaid tab, whose only order is the web order.
        AppRun.waitFor(() -> !AppRun.screen(main).contains("悦途酒店(上海人民广场店)") && AppRun.screen(main).contains("青禾连锁(上海陆家嘴店)"));
        AppRun.idle(300);
        Activity detail = openFirst(list);
        assertTrue(AppRun.screen(detail).contains("青禾连锁(上海陆家嘴店)"));
        assertTrue(AppRun.screen(detail).stream().noneMatch(t -> t.contains("完成支付")));
    }

    @Test
    public void finishedStayOffersRebookAndComment() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13900110004");
        // Status 5 with check-in and check-out in the past makes the app show the stay as
        // finished.
        State.Order stored = AppRun.backend().state().orders.get(book("00300003", "R3", "13900110004").getInnerId());
        stored.status = 5;
        stored.checkIn = plusDays(-2);
        stored.checkOut = plusDays(-1);
        ListView list = orderTab(main);
        assertTrue(AppRun.screen(main).containsAll(Arrays.asList("· 已离店", "再次预订")));
        AppRun.tap(main.findViewById(R.id.ll_tabWaitPay));
        // The finished stay is neither paid-pending nor listed there, so the unpaid tab shows its
        // empty message.
        AppRun.waitFor(() -> AppRun.screen(main).contains("您还没有待支付订单~"));
        AppRun.tap(main.findViewById(R.id.ll_tabWaitComment));
        AppRun.waitFor(() -> AppRun.screen(main).contains("· 已离店"));
        // The list row's rebook button starts HotelDetailActivity with the order's hotel as a
        // Serializable extra.
        AppRun.tapText(list, "再次预订");
        Intent rebook = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), rebook.getComponent().getClassName());
        assertEquals("00300003", ((Hotel) rebook.getSerializableExtra("hotel")).getHid());

        Activity detail = openFirst(list);
        assertTrue(AppRun.screen(detail).containsAll(Arrays.asList("已离店", "再次预订", "删除订单", "去点评")));
        click(detail, R.id.btn_comment);
        Intent comment = shadowOf(detail).getNextStartedActivity();
        assertEquals(RatingCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen is given the order's inner id.
        assertEquals(stored.innerId, comment.getStringExtra("innerId"));
    }

    @Test
    public void chooseRoomCancelDelete() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13900110002");
        OrderCreateInfo created = book("00200002", "R2", "13900110002");
        State.Order stored = AppRun.backend().state().orders.get(created.getInnerId());
        Activity detail = openFirst(orderTab(main));

        click(detail, R.id.btn_chooseRoom);
        final Activity choose = AppRun.next();
        final ListView rooms = (ListView) choose.findViewById(R.id.lv_rooms);
        AppRun.waitFor(() -> rooms.getAdapter() != null && rooms.getCount() > 0);
        // Picks the second room offered, not the first.
        AppRun.tapRow(rooms, 1);
        click(choose, R.id.tv_submit);
        // Submitting shows ChooseRoomSuccessDialog; its submit button closes the choose screen.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseRoomSuccessDialog);
        dialogButton(R.id.submit);
        assertTrue(choose.isFinishing());
        // The backend recorded exactly one room number for the order, and the choose screen shows
        // it.
        assertEquals(1, stored.roomNos.size());
        String no = stored.roomNos.get(0);
        assertTrue(AppRun.screen(choose).contains(no));
        // Robolectric does not deliver activity results by itself, so the detail page is handed
        // the choose screen's OK result here; that makes it reload and show the chosen room.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> AppRun.screen(detail).contains("已选房间"));
        assertTrue(AppRun.screen(detail).contains(no));

        // The badge counts one unpaid order before the cancel.
        assertEquals("1", ((TextView) main.findViewById(R.id.orderlist_num)).getText().toString());
        // cancel: the order changes state, its room is freed and the unpaid badge goes
        click(detail, R.id.orderDeal_btn);
        dialogButton(R.id.positive_btn);
        AppRun.waitFor(() -> stored.status == 1);
        AppRun.waitFor(() -> AppRun.screen(detail).contains("再次预订"));
        assertTrue(AppRun.screen(detail).containsAll(Arrays.asList("已取消", "删除订单")));
        // The stored order also loses its room numbers on cancel, so the freed room is not shown.
        assertTrue(!AppRun.screen(detail).contains(no)); // a cancelled order shows no rooms
        assertTrue(stored.roomNos.isEmpty());
        AppRun.waitFor(() -> AppRun.screen(main).contains("· 已取消"));
        // With no unpaid order left, the badge is hidden, not showing zero.
        assertEquals(View.GONE, main.findViewById(R.id.orderlist_num).getVisibility());

        // delete: the order leaves the server's list and the screen closes
        click(detail, R.id.orderDeal_btn);
        AppRun.waitFor(() -> stored.deleted);
        AppRun.waitFor(detail::isFinishing);
        AppRun.waitFor(() -> AppRun.screen(main).contains("您还没有订单~"));
    }

    @Test
    public void myOrdersMergesLocalOrdersByCreationTime() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13900110003");
        State state = AppRun.backend().state();
        // Pushes this order's creation back 20 minutes (20 × 60000 = 1,200,000 ms), so it sorts as
        // the oldest of the three.
        State.Order older = state.orders.get(book("00100001", "R2", "13900110003").getInnerId());
        older.created -= 20 * 60000L;
        // a hotel group's web booking, kept only on the phone (stored with the time of saving)
        Order local = new Order();
        local.setHid("00200002");
        local.setHotelName("青禾连锁(上海陆家嘴店)");
        local.setOutOid("W778899");
        local.setCheckIn(plusDays(1));
        local.setCheckOut(plusDays(2));
        local.setTotalPrice("558");
        local.setStatusDesc("已预订");
        OrderDBHelper db = OrderDBHelper.getInstance(RuntimeEnvironment.getApplication());
        for (Order earlier : db.getOrders()) {
            db.deleteOrder(earlier); // the helper outlives a test in this JVM
        }
        db.saveOrder(local);
        // Waits over a second, so the next booking is created after the local order was saved.
        Thread.sleep(1100);
        book("00300003", "R1", "13900110003");

        AppRun.tap(main.findViewById(R.id.usercenter_rb));
        AppRun.waitFor(() -> AppRun.screen(main).contains("我的订单"));
        AppRun.tapText(main, "我的订单");
        Activity orders = AppRun.next();
        final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orderList_lv)).getRefreshableView();
        // More than three rows: the list holds one row beyond its orders, as the count of 3 after
        // deleting one of the three orders below shows.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getCount() > 3);
        List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            names.add(((Order) list.getItemAtPosition(i)).getHotelName());
        }
        // Newest first: the booking made after the sleep, then the phone's local order, then the
        // backdated one.
        assertEquals(Arrays.asList("松果快捷(上海徐家汇店)", "青禾连锁(上海陆家嘴店)", "悦途酒店(上海人民广场店)"), names);

        // Row 1 is the local order; its page shows the outside order number, price and status kept
        // on the phone.
        AppRun.tapRow(list, 1);
        Activity ld = AppRun.next();
        AppRun.idle(500);
        assertTrue(AppRun.screen(ld).containsAll(Arrays.asList("W778899", "￥558", "已预订", "取消订单")));
        // an order in progress is not deleted; the phone's own order is deleted on the phone
        AppRun.longPressRow(list, 0);
        menuFirst();
        assertEquals("进行中的订单不能删除", AppRun.toast());
        AppRun.longPressRow(list, 1);
        menuFirst();
        assertEquals("删除订单成功", AppRun.toast());
        assertEquals(0, db.getOrders().size());
        assertEquals(3, list.getCount());
    }
}
