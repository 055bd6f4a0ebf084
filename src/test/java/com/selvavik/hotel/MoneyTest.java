package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.balance.AccountDetailsActivity;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.view.AddBankActivity;
import com.selvavik.hotel.view.BindBankCardActivity;
import com.selvavik.hotel.view.MainActivity;
import android.content.Intent;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import com.selvavik.hotel.view.UserPointDetailActivity;

import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.alibaba.fastjson.JSON;
import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Money: wallet, balance and recharge, bills, points, bank cards, member cards, member level. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /** As the user: signed in, the user-centre tab, then the entry with this name; the screen it opens. */
    private static Activity fromUserCentre(String phone, double balance, String entry) throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login(phone);
        AppRun.backend().state().setBalance(phone, balance);
        main.findViewById(R.id.usercenter_rb).performClick();
        AppRun.waitFor(() -> find(main.getWindow().getDecorView(), entry) != null);
        click(main, entry);
        return AppRun.next();
    }

    /** Clicks the nearest clickable view around the visible text. */
    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity a, String text) {
        return AppRun.screen(a).contains(text);
    }

    @Test
    public void walletAndBalance() throws Exception {
        Activity wallet = fromUserCentre("13700009001", 88.5, "我的钱包");
        AppRun.waitFor(() -> shows(wallet, "￥88.50"));
        click(wallet, "余额");
        Activity balance = AppRun.next();
        AppRun.waitFor(() -> shows(balance, "￥88.50"));
    }

    /** Recharge through the amount dialog and Alipay (unpaid, then paid once the channel notifies); the bill in the details. */
    @Test
    public void rechargeAndBills() throws Exception {
        Activity wallet = fromUserCentre("13700009002", 10, "我的钱包");
        AppRun.waitFor(() -> shows(wallet, "￥10.00"));
        click(wallet, "余额");
        Activity balance = AppRun.next();
        AppRun.waitFor(() -> shows(balance, "支付宝充值"));
        recharge(balance, "50");
        AppRun.waitFor(() -> "未安装支付宝客户端，暂不能使用支付宝".equals(toast()));
        Alipay.testPaid = true;
        try {
            recharge(balance, "50");
            String no = null;
            for (long end = System.currentTimeMillis() + 10000; no == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                for (String line : AppRun.backend().log()) {
                    if (line.startsWith("PAY R") && line.contains("13700009002") && line.endsWith("50.00 waiting")) {
                        no = line.split(" ")[1];
                    }
                }
            }
            notify(no);
            AppRun.waitFor(() -> AppRun.screen(balance).toString().contains("￥60.00"));
        } finally {
            Alipay.testPaid = false;
        }
        balance.findViewById(R.id.moneyview).performClick();
        Activity detail = AppRun.next();
        AppRun.waitFor(() -> shows(detail, "钱包充值"));
        AccountDetailsActivity.launch(detail);
        Activity bills = AppRun.next();
        AppRun.waitFor(() -> AppRun.screen(bills).toString().contains("50.00"));
        click(bills, "钱包充值");
        Activity bill = AppRun.next();
        assertTrue(AppRun.screen(bill).toString().contains("50.00"));
        State.User u = user("13700009002");
        u.points = 30;
        u.pointBills.add(JSON.parseObject("{\"id\":\"p1\",\"title\":\"点评 测试酒店\",\"amount\":30,\"time\":\"2026-01-02 10:00:00\"}"));
        UserPointDetailActivity.launch(detail);
        Activity points = AppRun.next();
        AppRun.waitFor(() -> shows(points, "点评 测试酒店"));
    }

    /** Member cards: the list from the user centre offers the chains' cards to bind. */
    @Test
    public void memberCardList() throws Exception {
        Activity cards = fromUserCentre("13700009003", 0, "会员卡");
        AppRun.waitFor(() -> shows(cards, "悦途酒店"));
        assertTrue(shows(cards, "登录悦途酒店账号即可绑定"));
    }

    /** Bank cards: none used before, so the add screen; the bank is named by the backend for a number the app's table lacks. */
    @Test
    public void addBankCard() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13700009004");
        Activity bind = Robolectric.buildActivity(BindBankCardActivity.class,
                new Intent(main, BindBankCardActivity.class).putExtra("totalPay", "128")).setup().get();
        AppRun.waitFor(() -> shows(bind, "添加银行卡"));
        bind.findViewById(R.id.et_bankCardNum).performClick();
        Intent started = Shadows.shadowOf(bind).getNextStartedActivityForResult().intent;
        Activity add = Robolectric.buildActivity(AddBankActivity.class, started).setup().get();
        EditText number = (EditText) first(add.findViewById(R.id.bank_id_tv), EditText.class);
        number.setText("4367420012345678");
        AppRun.waitFor(() -> shows(add, "中国建设银行"));
        number.setText("4367");
        assertTrue(!shows(add, "中国建设银行"));
        number.setText("6222020012345678");
        assertTrue(shows(add, "中国工商银行"));
        add.findViewById(R.id.add_btn).performClick();
        Shadows.shadowOf(bind).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
        bind.findViewById(R.id.tvbt_ok).performClick();
        assertEquals(BindBankCardActivity.WAP_PAY_RESULT_CODE, Shadows.shadowOf(bind).getResultCode());
        assertEquals("6222020012345678", Shadows.shadowOf(bind).getResultIntent().getStringExtra("bankCardNum"));
    }

    private static void recharge(Activity balance, String amount) {
        click(balance, "支付宝充值");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) first(d.getWindow().getDecorView(), EditText.class)).setText(amount);
        View ok = find(d.getWindow().getDecorView(), "确定");
        while (!ok.isClickable()) {
            ok = (View) ok.getParent();
        }
        ok.performClick();
    }

    private static void notify(String tradeNo) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppRun.backend().url() + "/pay/v1/notify?out_trade_no=" + tradeNo).openConnection();
        assertTrue(new String(readAll(c.getInputStream()), "UTF-8").contains("\"stat\":1"));
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) {
            out.write(n);
        }
        return out.toByteArray();
    }

    static View first(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static State.User user(String phone) {
        for (State.User u : AppRun.backend().state().users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's toasts show it in their own view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.support.v4.R.id.text)).getText().toString();
    }
}
