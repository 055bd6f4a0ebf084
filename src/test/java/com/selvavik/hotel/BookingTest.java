package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.order.OrderConfirmActivity;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderPayActivity;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.widget.HuoliInputItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.State;

/** Booking a room from a hotel's detail: confirm form and verify, create, pay (balance, third parties). */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private String uid;

    /** As the user: the detail screen the hotel list opens, then the first room's book button; the confirm screen. */
    private OrderConfirmActivity confirm(String phone) throws Exception {
        MainActivity main = AppRun.startMain();
        uid = AppRun.login(phone).getUid();
        String in = TimeUtil.getTodayStr("yyyy-MM-dd");
        String out = TimeUtil.getTomorowStr("yyyy-MM-dd");
        Hotel hotel = InmallProtocol.searchHotels("上海", "31.2304", "121.4737", in, out, "10", "0").getHotels().get(0);
        HotelDetailActivity.launch(main, hotel, in, out, "", null, 1);
        final Activity detail = AppRun.next();
        final List<View> buttons = new ArrayList<View>();
        AppRun.waitFor(() -> !find(detail.getWindow().getDecorView(), buttons).isEmpty());
        buttons.get(0).performClick();
        AppRun.waitFor(() -> started() != null);
        OrderConfirmActivity confirm = (OrderConfirmActivity) AppRun.next();
        AppRun.idle(300);
        return confirm;
    }

    /** The text of the latest toast (the app's toasts show it in their own view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.support.v4.R.id.text)).getText().toString();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Visible views that are a room's book button or a form row of the confirm screen. */
    private static List<View> find(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if ((v.getId() == R.id.order_btn && v.getTag() instanceof HotelDetailResult.Room)
                || (v instanceof HuoliInputItem && v.getTag() instanceof OrderFormItem)) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Types the texts into the form rows of the given id (guestname, contactphone) in order, as the user does. */
    private static void type(Activity a, String id, String... texts) {
        int i = 0;
        for (View row : find(a.getWindow().getDecorView(), new ArrayList<View>())) {
            if (id.equals(((OrderFormItem) row.getTag()).getId())) {
                ((HuoliInputItem) row).setText(texts[i++]);
            }
        }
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

    /** The confirm screen's book button, then the pay screen once its pay options are shown. */
    private Activity createAndOpenPay(OrderConfirmActivity confirm) throws Exception {
        confirm.findViewById(R.id.orderBtnView).performClick();
        AppRun.waitFor(() -> started() != null);
        final Activity pay = AppRun.next();
        AppRun.waitFor(() -> pay.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        return pay;
    }

    @Test
    public void bookRoomAndPayFromBalance() throws Exception {
        OrderConfirmActivity confirm = confirm("13900005001");
        AppRun.backend().state().setBalance("13900005001", 1000);
        type(confirm, "guestname", "张三");
        Activity pay = createAndOpenPay(confirm);
        assertEquals(OrderPayActivity.class, pay.getClass());
        assertTrue(AppRun.screen(pay).contains("￥249   |   立即支付"));

        pay.findViewById(R.id.pay_btn).performClick();
        AppRun.waitFor(() -> pay.isFinishing());
        State.Order order = orders().get(0);
        assertEquals("张三", order.guestName);
        assertEquals("13900005001", order.contactPhone);
        assertEquals(1, order.payStatus);
        assertEquals("balance", order.payMethod);
        assertEquals(100000 - 24900, AppRun.backend().state().users.get(uid).balance);
        assertTrue(confirm.isFinishing());
        assertEquals(OrderDetailActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void thirdPartyPaysLeaveTheOrderUnpaid() throws Exception {
        OrderConfirmActivity confirm = confirm("13900005002");
        AppRun.backend().state().setBalance("13900005002", 100); // short of ￥249: the rest by Alipay
        type(confirm, "guestname", "李四");
        Activity pay = createAndOpenPay(confirm);
        List<String> screen = AppRun.screen(pay);
        assertTrue(screen.contains("支付宝") && screen.contains("微信支付") && screen.contains("银联支付"));

        pay.findViewById(R.id.pay_btn).performClick(); // the balance and Alipay, the first pay way, checked
        AppRun.waitFor(() -> "未安装支付宝客户端，暂不能使用支付宝".equals(toast()));
        assertTrue(AppRun.backend().log().toString().contains(" alipay 149.00 + balance 100.00 waiting"));
        pay.findViewById(R.id.ll_balancePay).performClick(); // balance off: the whole amount by a third party
        for (final String[] way : new String[][] {{"微信支付", " wxpay "}, {"银联支付", " unionpay "}}) {
            for (View row : rows(pay.getWindow().getDecorView(), new ArrayList<View>())) {
                if (way[0].equals(((TextView) row.findViewById(R.id.tv_payWayName)).getText().toString())) {
                    row.performClick();
                }
            }
            pay.findViewById(R.id.pay_btn).performClick();
            AppRun.waitFor(() -> AppRun.backend().log().toString().contains("PAY " + orders().get(0).innerId + way[1]));
            AppRun.idle(500);
        }
        State.Order order = orders().get(0);
        assertEquals("unionpay", order.pendingChannel);
        assertEquals(0, order.payStatus);
        assertEquals(0, order.status);
        assertEquals(10000, AppRun.backend().state().users.get(uid).balance);
        assertTrue(!pay.isFinishing());
    }

    private static List<View> rows(View v, List<View> out) {
        if (v.getId() == R.id.ll_payWay_item) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            rows(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void formRefusesEmptyGuestNameAndBadPhone() throws Exception {
        OrderConfirmActivity confirm = confirm("13900005003");
        confirm.findViewById(R.id.orderBtnView).performClick();
        assertEquals("请填写完整入住人姓名~", toast());

        type(confirm, "guestname", "王五");
        type(confirm, "contactphone", "1390000");
        confirm.findViewById(R.id.orderBtnView).performClick();
        assertEquals("请填写正确的联系电话~", toast());
        AppRun.idle(500);
        assertTrue(orders().isEmpty());
        assertEquals(null, started());
    }

    @Test
    public void roomCountIsVerifiedAndRepriced() throws Exception {
        final OrderConfirmActivity confirm = confirm("13900005004");
        final TextView rooms = (TextView) confirm.findViewById(R.id.tv_roomNum);
        TextView price = (TextView) confirm.findViewById(R.id.btmprice_tv);
        assertEquals("￥249", price.getText().toString());

        confirm.findViewById(R.id.tv_roomAdd).performClick();
        AppRun.waitFor(() -> "2间".equals(rooms.getText().toString()));
        assertEquals("￥498", price.getText().toString());
        type(confirm, "guestname", "赵六", "赵六");
        confirm.findViewById(R.id.orderBtnView).performClick();
        assertEquals("每间房应填写不同的姓名~", toast());

        confirm.findViewById(R.id.tv_roomAdd).performClick();
        AppRun.waitFor(() -> "3间".equals(rooms.getText().toString()));
        confirm.findViewById(R.id.tv_roomAdd).performClick(); // the room has 3 left
        AppRun.waitFor(() -> "该房型仅剩3间".equals(toast()));
        assertEquals("3间", rooms.getText().toString());
        assertEquals("￥747", price.getText().toString());
        assertTrue(orders().isEmpty());
    }
}
