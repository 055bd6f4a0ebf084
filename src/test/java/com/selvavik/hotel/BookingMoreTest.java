package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderSuccessActivity;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.AlixPayActivity;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.IdentityVerifyDialog;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.widget.HuoliInputItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.State;

/** Booking paths beyond BookingTest: a room paid at the hotel, stay-now-pay-later credit, the identity check. */
@RunWith(RobolectricTestRunner.class)
public class BookingMoreTest {

    /** As the user: the first hotel near the centre, the book button of the room with the given pay kind, a guest name, book. */
    static void book(String phone, String payKind) throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login(phone);
        String in = TimeUtil.getTodayStr("yyyy-MM-dd");
        Hotel hotel = InmallProtocol.searchHotels("上海", "31.2304", "121.4737", in, TimeUtil.getTomorowStr("yyyy-MM-dd"), "10", "0").getHotels().get(0);
        HotelDetailActivity.launch(main, hotel, in, TimeUtil.getTomorowStr("yyyy-MM-dd"), "", null, 1);
        final Activity detail = AppRun.next();
        AppRun.waitFor(() -> !find(detail.getWindow().getDecorView(), payKind, new ArrayList<View>()).isEmpty());
        find(detail.getWindow().getDecorView(), payKind, new ArrayList<View>()).get(0).performClick();
        AppRun.waitFor(() -> started() != null);
        Activity confirm = AppRun.next();
        AppRun.idle(300);
        for (View row : find(confirm.getWindow().getDecorView(), null, new ArrayList<View>())) {
            if ("guestname".equals(((OrderFormItem) row.getTag()).getId())) {
                ((HuoliInputItem) row).setText("张三");
            }
        }
        confirm.findViewById(R.id.orderBtnView).performClick();
        AppRun.waitFor(() -> started() != null);
    }

    /** Visible book buttons of rooms paid the given way, or (kind null) the confirm screen's form rows. */
    private static List<View> find(View v, String kind, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (kind != null && v.getId() == R.id.order_btn && v.getTag() instanceof HotelDetailResult.Room
                && kind.equals(((HotelDetailResult.Room) v.getTag()).getBooking().getPaymentTypeDesc())) {
            out.add(v);
        }
        if (kind == null && v instanceof HuoliInputItem && v.getTag() instanceof OrderFormItem) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), kind, out);
        }
        return out;
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.support.v4.R.id.text)).getText().toString();
    }

    static State.Order order(String phone) {
        for (State.Order o : AppRun.backend().state().orders.values()) {
            if (AppRun.backend().state().users.get(o.userId).phone.equals(phone)) {
                return o;
            }
        }
        return null;
    }

    static View row(View v, String name) {
        if (v.getId() == R.id.ll_payWay_item && name.equals(((TextView) v.findViewById(R.id.tv_payWayName)).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), name);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void roomPaidAtTheHotelOpensTheSuccessScreen() throws Exception {
        book("13900005101", "到店付");
        final Activity success = AppRun.next();
        assertEquals(OrderSuccessActivity.class, success.getClass());
        assertTrue(AppRun.screen(success).contains("已预订"));
        State.Order order = order("13900005101");
        assertEquals("R3", order.roomId); // the seed's room paid at the hotel
        assertEquals(0, order.status);
        assertEquals(0, order.payStatus);
        assertTrue(order.atHotel);
    }

    /**
     * The pay screen's stay-now-pay-later way: identity form, the credit page's 授权 link, the pay
     * result; with a trade number, the credit channel first notifies the backend that it granted it.
     */
    private static void stayNowPayLater(Activity pay, String channelNotifies) throws Exception {
        row(pay.getWindow().getDecorView(), "先住后付").performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        AppRun.waitFor(() -> started() != null);
        Activity form = AppRun.next();
        assertEquals(AlixPayActivity.class, form.getClass());
        ((EditText) form.findViewById(R.id.txt_name)).setText("张三");
        ((EditText) form.findViewById(R.id.txt_card)).setText("11010119900101123X");
        form.findViewById(R.id.btn_confirm).performClick();
        AppRun.waitFor(() -> started() != null);
        Activity page = AppRun.next();
        String html = new Scanner(new URL(page.getIntent().getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher link = Pattern.compile("href=\"([^\"]+)\">授权").matcher(html);
        assertTrue(link.find());
        if (channelNotifies != null) {
            new URL(AppRun.backend().url() + "/pay/v1/notify?out_trade_no=" + channelNotifies).openStream().close();
        }
        WebView web = WebAndChatTest.find(page.getWindow().getDecorView(), WebView.class, null);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void stayNowPayLaterCountsOnceTheChannelConfirms() throws Exception {
        book("13900005102", "在线付");
        final Activity pay = AppRun.next();
        AppRun.waitFor(() -> pay.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        State.Order order = order("13900005102");

        stayNowPayLater(pay, null); // the page's link alone: the channel has not confirmed
        AppRun.waitFor(() -> "授权未完成".equals(toast()));
        assertEquals(0, order.status);

        stayNowPayLater(pay, "ALIX" + order.innerId);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppRun.screen(pay).contains("您是否完成授权？"));
        WebAndChatTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我已授权");
        assertEquals(OrderDetailActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(5, order.status);
        assertTrue(order.alix);
        assertEquals(0, order.payStatus);
    }

    @Test
    public void searchScreenAsksAMemberForTheIdentity() throws Exception {
        State.User u = AppRun.backend().state().addUser("13900005103", "123456");
        JSONObject card = new JSONObject();
        card.put("id", u.uid + "-1");
        card.put("level", 1);
        card.put("cardno", "C1");
        u.cards.add(card);
        final MainActivity main = AppRun.startMain();
        AppRun.login("13900005103");
        main.findViewById(R.id.usercenter_rb).performClick(); // the user centre reloads the user
        AppRun.waitFor(() -> identityDialog() != null);
        Dialog dialog = identityDialog();
        dialog.findViewById(R.id.agree).performClick();
        assertEquals("请输入姓名", toast());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("李四");
        ((EditText) dialog.findViewById(R.id.et_id)).setText("1101");
        dialog.findViewById(R.id.agree).performClick();
        AppRun.waitFor(() -> "身份证号格式不正确".equals(toast()));
        ((EditText) dialog.findViewById(R.id.et_id)).setText("110101199001011234");
        dialog.findViewById(R.id.agree).performClick();
        AppRun.waitFor(() -> !dialog.isShowing());
        assertEquals("李四", u.name);
        assertEquals("110101199001011234", u.idcard);
    }

    private static Dialog identityDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof IdentityVerifyDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }
}
