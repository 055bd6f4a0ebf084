/*
 * Books rooms end to end through the UI against the in-process backend, from the confirm form
 * through validation and the member upgrade to order creation and payment. The static helpers
 * confirm, find, type, started and createAndOpenPay are shared with BookingMoreTest. find walks
 * the view tree for room book buttons or form rows, type fills rows by form id, and
 * createAndOpenPay taps book and waits for the pay screen. The instance confirm(phone) also
 * records the user's uid in the uid field, which orders() uses to pick this test's orders out of
 * the shared State. Prices show in yuan on screen, while State keeps balances in hundredths:
 * setBalance 1000 then reads back 100000.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.order.OrderConfirmActivity;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderPayActivity;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.widget.HuoliInputItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import backend.State;

/** Booking a room from a hotel's detail: confirm form and verify, the member upgrade offer, create, pay (balance, third parties). */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Set by confirm(phone). While it is still null, orders() matches nothing and returns an empty
     * list.
     */
    private String uid;

    /**
     * As the user: the search tab's 查找酒店, the first hotel of the list,
     * on its detail the book button of the first room paid the given way (any when null); the
     * confirm screen.
     */
    static OrderConfirmActivity confirm(String phone, final String payKind) throws Exception {
        // The list is opened before logging in; login comes second here in every caller.
        Activity list = HotelListTest.openList();
        AppRun.login(phone);
        ListView lv = HotelListTest.listView(list);
        // Skips rows that are not a Hotel, such as headers; it assumes the list holds at least one
        // Hotel.
        int at = 0;
        while (!(lv.getItemAtPosition(at) instanceof Hotel)) {
            at++;
        }
        AppRun.tapRow(lv, at);
        final Activity detail = AppRun.next();
        // Waits until a visible matching book button exists, pauses, then searches again, so the
        // tap goes to a button present after the pause.
        AppRun.waitFor(() -> !find(detail.getWindow().getDecorView(), payKind, new ArrayList<View>()).isEmpty());
        AppRun.idle(300);
        AppRun.tap(find(detail.getWindow().getDecorView(), payKind, new ArrayList<View>()).get(0));
        OrderConfirmActivity confirm = (OrderConfirmActivity) AppRun.next();
        AppRun.idle(300);
        return confirm;
    }

    /**
     * Peeks at the next started activity's intent without consuming it; null when nothing was
     * started, which the form test asserts.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Visible book buttons of rooms paid the given way (any when null), or (kind "form") the confirm screen's form rows. */
    static List<View> find(View v, String kind, List<View> out) {
        // An invisible view prunes its whole subtree, so hidden buttons and rows are never
        // collected.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Kind "form" matches HuoliInputItem rows tagged with an OrderFormItem. Any other kind
        // matches order_btn views tagged with a Room, filtered by payment type description unless
        // kind is null.
        if ("form".equals(kind) ? v instanceof HuoliInputItem && v.getTag() instanceof OrderFormItem
                : v.getId() == R.id.order_btn && v.getTag() instanceof HotelDetailResult.Room
                && (kind == null || kind.equals(((HotelDetailResult.Room) v.getTag()).getBooking().getPaymentTypeDesc()))) {
            out.add(v);
        }
        // Children are visited in order, so out lists matches in tree order, which type relies on
        // to pair rows with texts.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), kind, out);
        }
        return out;
    }

    /** Types the texts into the form rows of the given id (guestname, contactphone) in order, as the user does. */
    static TextView type(Activity a, String id, String... texts) {
        // i advances once per row with the id, so texts needs at least that many entries. With 2
        // rooms, "赵六","赵六" fill both guestname rows; the last field typed is returned, or null if
        // none matched.
        int i = 0;
        TextView field = null;
        for (View row : find(a.getWindow().getDecorView(), "form", new ArrayList<View>())) {
            if (id.equals(((OrderFormItem) row.getTag()).getId())) {
                field = (TextView) row.findViewById(R.id.mEditText);
                AppRun.type(field, texts[i++]);
            }
        }
        return field;
    }

    private List<State.Order> orders() {
        List<State.Order> mine = new ArrayList<State.Order>();
        for (State.Order o : AppRun.backend().state().orders.values()) {
            if (o.userId.equals(uid)) {
                mine.add(o);
            }
        }
        return mine;
    }

    /**
     * Runs the shared flow with any pay kind, then sets uid to the uid of the user whose phone
     * matches; other users leave it unchanged.
     */
    private OrderConfirmActivity confirm(String phone) throws Exception {
        OrderConfirmActivity confirm = confirm(phone, null);
        for (State.User u : AppRun.backend().state().users.values()) {
            uid = u.phone.equals(phone) ? u.uid : uid;
        }
        return confirm;
    }

    /** The confirm screen's book button, then the pay screen once its pay options are shown. */
    static Activity createAndOpenPay(Activity confirm) throws Exception {
        // The pay screen is returned only after its root is visible, that is, once its pay options
        // are shown.
        AppRun.tap(confirm.findViewById(R.id.orderBtnView));
        final Activity pay = AppRun.next();
        AppRun.waitFor(() -> pay.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        return pay;
    }

    @Test
    public void bookWithTheMemberUpgradeAndPayFromBalance() throws Exception {
        OrderConfirmActivity confirm = confirm("13900005001");
        // The balance is set after the confirm screen is up, before the pay screen reads it.
        AppRun.backend().state().setBalance("13900005001", 1000);
        assertTrue(AppRun.screen(confirm).contains("加￥99升级为银卡会员")); // a new user is at the lowest level
        AppRun.tap(confirm.findViewById(R.id.cb_vipRecommend));
        final TextView price = (TextView) confirm.findViewById(R.id.btmprice_tv);
        // ￥348 is the ￥249 room plus the ￥99 upgrade offered on the screen.
        AppRun.waitFor(() -> "￥348".equals(price.getText().toString()));
        // Clearing the name and focusing the field sets up the touch below on a focused field
        // holding text.
        TextView name = type(confirm, "guestname", "");
        name.requestFocus();
        type(confirm, "guestname", "张三");
        // the form's fields show no delete icon, so a tap at the right end of the name keeps it
        long t = SystemClock.uptimeMillis();
        // ACTION_UP two pixels from the right edge, at half height, where a delete icon would sit.
        name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, name.getWidth() - 2, name.getHeight() / 2f, 0));
        assertEquals("张三", name.getText().toString());
        Activity pay = createAndOpenPay(confirm);
        assertEquals(OrderPayActivity.class, pay.getClass());
        assertTrue(AppRun.screen(pay).contains("￥348   |   立即支付"));
        // the wallet covers the price: the balance offers what the order can use, nothing else is due
        assertTrue(AppRun.screen(pay).containsAll(List.of("钱包余额(￥1000.00)", "(可用¥348)")));
        // With ￥1000 against ￥348, the balance covers everything, so ¥0 remains due.
        assertEquals("¥0", ((TextView) pay.findViewById(R.id.tv_needPay)).getText().toString());

        AppRun.tap(pay.findViewById(R.id.pay_btn));
        AppRun.waitFor(() -> pay.isFinishing());
        // Index 0 is safe because this user has made exactly one order.
        State.Order order = orders().get(0);
        assertEquals("张三", order.guestName);
        assertEquals("13900005001", order.contactPhone);
        assertEquals(1, order.upgradeLevel);
        assertEquals(348, order.total);
        assertEquals(1, order.payStatus);
        assertEquals("balance", order.payMethod);
        State.User u = AppRun.backend().state().users.get(uid);
        // Balances are in hundredths: ￥1000 is 100000, and the ￥348 paid is 34800, leaving 65200.
        assertEquals(100000 - 34800, u.balance);
        assertEquals(uid + "-1", u.currentCardId); // the level bought, once paid
        assertTrue(confirm.isFinishing());
        assertEquals(OrderDetailActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Before 06:00 the form offers the night that began yesterday: the order is for that night. */
    @Test
    public void bookedBeforeSixIsForTheNightPickedOnTheForm() throws Exception {
        // The default zone is saved and restored in finally, since other tests share it. The
        // offset (27 - UTC hour) % 24 puts local time at 03:xx: at 10:xx UTC it picks GMT+17,
        // because 10 + 17 = 27, which is 03 the next day.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 03:xx
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00",
                (27 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24)));
        try {
            // Calendar.getInstance uses the new default zone, so today and yesterday are dates at
            // that 03:xx.
            Calendar day = Calendar.getInstance();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, -1);
            String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            OrderConfirmActivity confirm = confirm("13900005005");
            type(confirm, "guestname", "孙七");
            createAndOpenPay(confirm);
            State.Order order = orders().get(0);
            // The order runs from check-in yesterday to check-out today, the night the form
            // offered.
            assertEquals(yesterday + " " + today, order.checkIn + " " + order.checkOut);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void thirdPartyPaysLeaveTheOrderUnpaid() throws Exception {
        OrderConfirmActivity confirm = confirm("13900005002");
        AppRun.backend().state().setBalance("13900005002", 100); // short of ￥249: the rest by Alipay
        type(confirm, "guestname", "李四");
        Activity pay = createAndOpenPay(confirm);
        List<String> screen = AppRun.screen(pay);
        assertTrue(screen.contains("支付宝") && screen.contains("微信支付") && screen.contains("银联支付"));

        AppRun.tap(pay.findViewById(R.id.pay_btn)); // the balance and Alipay, the first pay way, checked
        AppRun.waitFor(() -> "未安装支付宝客户端，暂不能使用支付宝".equals(AppRun.toast()));
        // The ￥249 splits into ￥100 from the balance and ￥149 by Alipay, both recorded as waiting.
        assertTrue(AppRun.backend().log().toString().contains(" alipay 149.00 + balance 100.00 waiting"));
        AppRun.tap(pay.findViewById(R.id.ll_balancePay)); // balance off: the whole amount by a third party
        // Each way is selected and paid in turn, waiting for the backend log to show PAY for this
        // order on that channel. The last one, unionpay, is what pendingChannel keeps.
        for (final String[] way : new String[][] {{"微信支付", " wxpay "}, {"银联支付", " unionpay "}}) {
            AppRun.tap(BookingMoreTest.row(pay.getWindow().getDecorView(), way[0]));
            AppRun.tap(pay.findViewById(R.id.pay_btn));
            AppRun.waitFor(() -> AppRun.backend().log().toString().contains("PAY " + orders().get(0).innerId + way[1]));
            AppRun.idle(500);
        }
        State.Order order = orders().get(0);
        assertEquals("unionpay", order.pendingChannel);
        assertEquals(0, order.payStatus);
        assertEquals(0, order.status);
        // Still 10000, ￥100 in hundredths: the waiting balance part was never deducted.
        assertEquals(10000, AppRun.backend().state().users.get(uid).balance);
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void formRefusesEmptyGuestNameAndBadPhone() throws Exception {
        OrderConfirmActivity confirm = confirm("13900005003");
        // Tapping book on the untouched form is refused at once for the missing guest name.
        AppRun.tap(confirm.findViewById(R.id.orderBtnView));
        assertEquals("请填写完整入住人姓名~", AppRun.toast());

        type(confirm, "guestname", "王五");
        // A 7-digit contact phone is refused with its own toast.
        type(confirm, "contactphone", "1390000");
        AppRun.tap(confirm.findViewById(R.id.orderBtnView));
        assertEquals("请填写正确的联系电话~", AppRun.toast());
        AppRun.idle(500);
        // After both refusals no order exists and no activity was started.
        assertTrue(orders().isEmpty());
        assertEquals(null, started());
    }

    @Test
    public void roomCountIsVerifiedAndRepriced() throws Exception {
        // Every order in the shared State is marked, not only this room's, so no earlier booking
        // holds rooms.
        for (State.Order earlier : AppRun.backend().state().orders.values()) {
            earlier.status = 1; // an earlier test's booking of the room, cancelled: its 3 rooms are free
        }
        final OrderConfirmActivity confirm = confirm("13900005004");
        final TextView rooms = (TextView) confirm.findViewById(R.id.tv_roomNum);
        TextView price = (TextView) confirm.findViewById(R.id.btmprice_tv);
        // One room at ￥249; each added room adds another ￥249: 2 rooms ￥498, 3 rooms ￥747.
        assertEquals("￥249", price.getText().toString());

        AppRun.tap(confirm.findViewById(R.id.tv_roomAdd));
        AppRun.waitFor(() -> "2间".equals(rooms.getText().toString()));
        assertEquals("￥498", price.getText().toString());
        // Two rooms need two guest names; the same name twice is refused.
        type(confirm, "guestname", "赵六", "赵六");
        AppRun.tap(confirm.findViewById(R.id.orderBtnView));
        assertEquals("每间房应填写不同的姓名~", AppRun.toast());

        AppRun.tap(confirm.findViewById(R.id.tv_roomAdd));
        AppRun.waitFor(() -> "3间".equals(rooms.getText().toString()));
        AppRun.tap(confirm.findViewById(R.id.tv_roomAdd)); // the room has 3 left
        AppRun.waitFor(() -> "该房型仅剩3间".equals(AppRun.toast()));
        // The extra add is refused, so the count and the ￥747 price stay at 3 rooms, and still no
        // order exists.
        assertEquals("3间", rooms.getText().toString());
        assertEquals("￥747", price.getText().toString());
        assertTrue(orders().isEmpty());
    }
}
