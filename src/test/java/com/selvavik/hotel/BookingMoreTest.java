/*
 * Robolectric tests drive the app's booking, pay and identity screens against the test backend
 * reached through AppRun, then check the backend's stored State.Order and State.User records. book
 * reaches a room's confirm screen through BookingTest.confirm and submits it. order finds the
 * stored order by the booking user's phone, and row searches the view tree for a pay-way row by
 * its label. Each test books with its own phone number, so order picks out that test's order from
 * the shared backend state. stayNowPayLater takes the pay screen through the identity form and the
 * credit page, optionally sending the channel's notify call first.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderSuccessActivity;
import com.selvavik.hotel.view.AlixPayActivity;
import com.selvavik.hotel.view.IdentityVerifyDialog;
import com.selvavik.hotel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.State;

/** Booking paths beyond BookingTest: a room paid at the hotel, stay-now-pay-later credit, the identity check. */
@RunWith(RobolectricTestRunner.class)
public class BookingMoreTest {

    /** As the user: the first hotel of the search, the book button of the room with the given pay kind, a guest name, book. */
    static void book(String phone, String payKind) throws Exception {
        // The pay kind picks which room's book button is pressed, and so whether the flow ends on
        // the success screen or the pay screen.
        Activity confirm = BookingTest.confirm(phone, payKind);
        BookingTest.type(confirm, "guestname", "张三");
        AppRun.tap(confirm.findViewById(R.id.orderBtnView));
    }

    /**
     * Orders are keyed by inner id, not by phone, so this scans every order and compares the
     * owning user's phone; it returns the first match, or null when none matches.
     */
    static State.Order order(String phone) {
        for (State.Order o : AppRun.backend().state().orders.values()) {
            if (AppRun.backend().state().users.get(o.userId).phone.equals(phone)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Depth-first search from v: a view matches when it is a pay-way item whose name label equals
     * name. Children are tried in order and the first match wins. For a view that is not a
     * ViewGroup the loop condition fails at once, so the result is null.
     */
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
        // Paid at the hotel: the order is booked but nothing has been paid.
        assertEquals(0, order.payStatus);
        assertTrue(order.atHotel);
    }

    /**
     * The pay screen's stay-now-pay-later way: identity form, the credit page's 授权 link, the pay
     * result; with a trade number, the credit channel first notifies the backend that it granted it.
     */
    private static void stayNowPayLater(Activity pay, String channelNotifies) throws Exception {
        // Selects the 先住后付 pay way before pressing pay, so the pay button opens the identity form.
        AppRun.tap(row(pay.getWindow().getDecorView(), "先住后付"));
        AppRun.tap(pay.findViewById(R.id.pay_btn));
        Activity form = AppRun.next();
        assertEquals(AlixPayActivity.class, form.getClass());
        AppRun.type((EditText) form.findViewById(R.id.txt_name), "张三");
        AppRun.type((EditText) form.findViewById(R.id.txt_card), "11010119900101123X");
        AppRun.tap(form.findViewById(R.id.btn_confirm));
        Activity page = AppRun.next();
        // The \A delimiter makes next() return the whole stream as one token, which is the
        // complete credit page.
        String html = new Scanner(new URL(page.getIntent().getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the href of the anchor whose text begins with 授权.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">授权").matcher(html);
        assertTrue(link.find());
        if (channelNotifies != null) {
            // Stands in for the channel's server-side notify carrying the trade number; it is sent
            // before the link is followed so the backend already counts the grant when the app
            // asks.
            new URL(AppRun.backend().url() + "/pay/v1/notify?out_trade_no=" + channelNotifies).openStream().close();
        }
        AppRun.idle(500); // the page loads after a short delay
        WebView web = AppRun.views(page.getWindow().getDecorView(), WebView.class).get(0);
        // Passes the link to the page's own WebViewClient as if the user had clicked it; the
        // client then finishes the page.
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
        // Without the notify call, the app reports the grant as not done and the order keeps
        // status 0.
        AppRun.waitFor(() -> "授权未完成".equals(AppRun.toast()));
        assertEquals(0, order.status);

        // The trade number is "ALIX" followed by the order's inner id, so an inner id of 42 gives
        // ALIX42.
        stayNowPayLater(pay, "ALIX" + order.innerId);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppRun.screen(pay).contains("您是否完成授权？"));
        AppRun.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我已授权");
        assertEquals(OrderDetailActivity.class.getName(), BookingTest.started().getComponent().getClassName());
        // After the confirmed grant the order moves to status 5 with the alix flag set, while
        // payStatus stays 0: the guest stays now and pays later.
        assertEquals(5, order.status);
        assertTrue(order.alix);
        assertEquals(0, order.payStatus);
    }

    @Test
    public void searchScreenAsksAMemberForTheIdentity() throws Exception {
        // A new user with a level-1 card; the card is what makes the search screen ask for the
        // identity.
        State.User u = AppRun.backend().state().addUser("13900005103", "123456");
        JSONObject card = new JSONObject();
        card.put("id", u.uid + "-1");
        card.put("level", 1);
        card.put("cardno", "C1");
        u.cards.add(card);
        final MainActivity main = AppRun.startMain();
        AppRun.login("13900005103");
        AppRun.tap(main.findViewById(R.id.usercenter_rb)); // the user centre reloads the user
        AppRun.waitFor(() -> identityDialog() != null);
        Dialog dialog = identityDialog();
        AppRun.tap(dialog.findViewById(R.id.agree));
        // The dialog's checks run in order: an empty name is refused first, then an ID too short
        // for the format ("1101"), and only an 18-character ID goes through.
        assertEquals("请输入姓名", AppRun.toast());
        AppRun.type((EditText) dialog.findViewById(R.id.et_name), "李四");
        AppRun.type((EditText) dialog.findViewById(R.id.et_id), "1101");
        AppRun.tap(dialog.findViewById(R.id.agree));
        AppRun.waitFor(() -> "身份证号格式不正确".equals(AppRun.toast()));
        AppRun.type((EditText) dialog.findViewById(R.id.et_id), "110101199001011234");
        AppRun.tap(dialog.findViewById(R.id.agree));
        // The dialog closes only after the backend stores the name and ID checked below.
        AppRun.waitFor(() -> !dialog.isShowing());
        assertEquals("李四", u.name);
        assertEquals("110101199001011234", u.idcard);
    }

    private static Dialog identityDialog() {
        // The shown-dialogs list can hold dialogs that are no longer showing, hence the isShowing
        // check; the result is null until the identity dialog appears.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof IdentityVerifyDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }
}
