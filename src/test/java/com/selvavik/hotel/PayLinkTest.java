/*
 * Books an order paid online through BookingMoreTest and, on the pay screen, picks the ctpay web
 * channel. That opens a WebViewActivity whose URL carries the order's innerId and amount, and the
 * page is fetched to check it renders. The backend records the channel as pending, and the order
 * stays unpaid until the test calls the backend's notify URL. A pause and resume of the pay screen
 * plays the return from the page. A second pay tap on a paid order is refused without opening
 * anything.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.CustomProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import backend.State;

/** The pay screen's web pay way (ctpay, offered for the hotel's brand): its pay page, the order unpaid until the channel notifies, no pay link once paid. */
@RunWith(RobolectricTestRunner.class)
public class PayLinkTest {

    @Test
    public void webPayOpensItsPageCountsOnlyOnceTheChannelNotifiesAndIsNotOfferedAgain() throws Exception {
        BookingMoreTest.book("13900005301", "在线付");
        final Activity pay = AppRun.next();
        AppRun.waitFor(() -> pay.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        State.Order order = BookingMoreTest.order("13900005301");

        AppRun.tap(BookingMoreTest.row(pay.getWindow().getDecorView(), "路通支付"));
        AppRun.tap(pay.findViewById(R.id.pay_btn));
        Activity page = AppRun.next();
        assertEquals(WebViewActivity.class, page.getClass());
        String url = page.getIntent().getStringExtra("url");
        // 249 is the amount the booking comes to; the URL must name the order and that amount.
        assertTrue(url, url.contains("/page/ctpay?innerId=" + order.innerId + "&amount=249"));
        // With \A as the delimiter, the Scanner returns the whole stream as one token.
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("路通支付"));
        // Opening the page records ctpay on the order as its pending channel.
        assertEquals("ctpay", order.pendingChannel);

        // back from the page without the channel's word: still unpaid
        page.finish();
        // Pausing and then resuming plays the user coming back from the pay page, which asks
        // whether payment was finished.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pay);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pay);
        assertTrue(AppRun.screen(pay).contains("您是否完成支付？"));
        AppRun.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "还没有支付");
        // After "还没有支付" the order is still unpaid, and its status is unchanged at 0.
        assertEquals(0, order.payStatus);
        assertEquals(0, order.status);

        // This channel's trade number is the order's innerId; notifying marks the order paid with
        // method ctpay.
        new URL(AppRun.backend().url() + "/pay/v1/notify?out_trade_no=" + order.innerId).openStream().close();
        assertEquals(1, order.payStatus);
        assertEquals("ctpay", order.payMethod);
        // a paid order gets no second pay link
        AppRun.tap(pay.findViewById(R.id.pay_btn));
        AppRun.waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        // BookingTest.started gives null here: the refused pay tap did not lead to a pay page.
        assertEquals(null, BookingTest.started());
        // and the pay screen is not left behind a spinner
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // No progress dialog may still be showing once the refusal toast is out.
            assertFalse(d instanceof CustomProgressDialog && d.isShowing());
        }
    }
}
