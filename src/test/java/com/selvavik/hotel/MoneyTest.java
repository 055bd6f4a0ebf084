/*
 * Covers the wallet, balance, Alipay recharge, balance details, and the wallet's points and coupon
 * web pages. It also holds helpers that other tests call: fromUserCentre opens a user-centre entry
 * for a signed-in phone, shows checks screen text, page fetches a web screen's HTML as its web
 * view requested it, and user finds backend state by phone. Each test seeds backend state before
 * logging in, so the app reads the seeded values on its first load. Alipay.testPaid is static, so
 * rechargeAndDetails resets it in finally to keep later tests unaffected.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import backend.State;

/** Money: wallet, balance and recharge, balance details, the wallet's points and coupon pages. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /** As the user: signed in, the user-centre tab, then the entry with this name; the screen it opens. */
    static Activity fromUserCentre(String phone, String entry) throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login(phone);
        AppRun.tap(main.findViewById(R.id.usercenter_rb));
        AppRun.waitFor(() -> shows(main, entry));
        // The user-centre tab is visible and the entry's text is showing; UserCentreTest.open taps
        // the entry and returns the screen it opens.
        return UserCentreTest.open(main, entry);
    }

    static boolean shows(Activity a, String text) {
        // Collection.contains compares whole elements, so the text must equal one shown text
        // exactly, not merely appear inside one; "￥88.50" must be a label's entire text.
        return AppRun.screen(a).contains(text);
    }

    @Test
    public void walletAndBalance() throws Exception {
        AppRun.backend().state().addUser("13700009004", "123456");
        // The balance is set before login, so the wallet's first load reads 88.5 and shows it with
        // two decimals.
        AppRun.backend().state().setBalance("13700009004", 88.5);
        Activity wallet = fromUserCentre("13700009004", "我的钱包");
        AppRun.waitFor(() -> shows(wallet, "￥88.50"));
        AppRun.tapText(wallet, "余额");
        Activity balance = AppRun.next();
        AppRun.waitFor(() -> shows(balance, "￥88.50"));
    }

    /** The wallet's points and coupon pages are the app's own web pages: they show the signed-in user's data. */
    @Test
    public void pointsAndCouponPages() throws Exception {
        State.User u = AppRun.backend().state().addUser("13700009003", "123456");
        // Points, a point bill and a coupon are added to the user's state before the wallet pages
        // are requested.
        u.points = 30;
        u.pointBills.add(JSON.parseObject("{\"id\":\"p1\",\"title\":\"点评 测试酒店\",\"amount\":30,\"time\":\"2026-01-02 10:00:00\"}"));
        u.coupons.add(JSON.parseObject("{\"title\":\"新人券\",\"min\":100,\"expire\":\"2027-01-01\",\"used\":0}"));
        Activity wallet = fromUserCentre("13700009003", "我的钱包");
        AppRun.waitFor(() -> shows(wallet, "30积分"));
        AppRun.tapText(wallet, "积分");
        // The check runs on HTML fetched from the server, not on the web view's rendering.
        assertTrue(page(AppRun.next()).contains("当前积分：30"));
        AppRun.tapText(wallet, "优惠券");
        assertTrue(page(AppRun.next()).contains("新人券 满100可用"));
    }

    /** Recharge through the amount dialog and Alipay (unpaid, then paid once the channel notifies); the bill in the details. */
    @Test
    public void rechargeAndDetails() throws Exception {
        AppRun.backend().state().addUser("13700009002", "123456");
        AppRun.backend().state().setBalance("13700009002", 10);
        Activity wallet = fromUserCentre("13700009002", "我的钱包");
        AppRun.waitFor(() -> shows(wallet, "￥10.00"));
        AppRun.tapText(wallet, "余额");
        Activity balance = AppRun.next();
        AppRun.waitFor(() -> shows(balance, "支付宝充值"));
        // The first recharge runs with testPaid off, so the app reports that the Alipay client is
        // missing and no payment starts.
        recharge(balance, "50");
        AppRun.waitFor(() -> "未安装支付宝客户端，暂不能使用支付宝".equals(AppRun.toast()));
        // With testPaid on, the Alipay step proceeds and the backend records an unpaid recharge.
        Alipay.testPaid = true;
        try {
            recharge(balance, "50");
            String no = null;
            // Polls the backend log every 20 ms for up to 10 s for this phone's 50.00 recharge
            // marked waiting; the second space-separated token of that line is the trade number.
            for (long end = System.currentTimeMillis() + 10000; no == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                for (String line : AppRun.backend().log()) {
                    if (line.startsWith("PAY R") && line.contains("13700009002") && line.endsWith("50.00 waiting")) {
                        no = line.split(" ")[1];
                    }
                }
            }
            // If nothing matched, no is still null, and notify fails on the reply check.
            notify(no);
            // Once the channel notifies, the balance goes from 10 to 10 + 50, shown as ￥60.00.
            AppRun.waitFor(() -> shows(balance, "￥60.00"));
        } finally {
            Alipay.testPaid = false;
        }
        AppRun.tapText(balance, "余额明细");
        Activity detail = AppRun.next();
        AppRun.waitFor(() -> shows(detail, "钱包充值"));
        // The screen's texts are the failure message, so a mismatch shows what was actually
        // listed.
        assertTrue(AppRun.screen(detail).toString(), shows(detail, "+50.00"));
    }

    /** The page a web screen loaded, fetched as its web view asked for it (URL and headers). */
    static String page(Activity web) throws Exception {
        // The idle lets the web screen issue its load before the URL and headers are read.
        AppRun.idle(600);
        WebView view = AppRun.views(web.getWindow().getDecorView(), WebView.class).get(0);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        // Headers the app passed to loadUrl are repeated so the server sees the same request; null
        // means none were passed.
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        return new String(readAll(c.getInputStream()), "UTF-8");
    }

    private static void recharge(Activity balance, String amount) {
        AppRun.tapText(balance, "支付宝充值");
        // The latest dialog is the amount dialog that the recharge tap just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        AppRun.type(AppRun.views(d.getWindow().getDecorView(), EditText.class).get(0), amount);
        AppRun.tapText(d.getWindow().getDecorView(), "确定");
    }

    private static void notify(String tradeNo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.backend().url() + "/pay/v1/notify?out_trade_no=" + tradeNo).openConnection();
        // The reply's "stat":1 marks the notification as accepted.
        assertTrue(new String(readAll(c.getInputStream()), "UTF-8").contains("\"stat\":1"));
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at end of stream.
        for (int n; (n = in.read()) >= 0; ) {
            out.write(n);
        }
        return out.toByteArray();
    }

    static State.User user(String phone) {
        // Linear scan of the backend's users by phone; null when no user has that phone.
        for (State.User u : AppRun.backend().state().users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

}
