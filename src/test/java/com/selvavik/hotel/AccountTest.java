package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.BindMobileActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.UserInfoActivity;
import com.selvavik.hotel.view.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: login, registration, passwords, phone change and logout, reached from the user-centre tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static String lastSms(String phone, String what) {
        String found = null;
        for (String line : AppRun.backend().log()) {
            if (line.startsWith("SMS " + phone + " " + what + " ")) {
                found = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return found;
    }

    /** Clicks a view, then waits until the backend has logged an SMS to the phone and returns it. */
    static String smsAfter(View button, final String phone, final String what) throws Exception {
        int before = AppRun.backend().log().size();
        button.performClick();
        AppRun.waitFor(() -> AppRun.backend().log().size() > before && lastSms(phone, what) != null);
        AppRun.idle(200);
        return lastSms(phone, what);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(android.support.v4.R.id.text);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The user-centre tab, then its header: the login screen (or the profile when signed in). */
    static Activity openFromUserCentre(MainActivity main) throws Exception {
        main.findViewById(R.id.usercenter_rb).performClick();
        AppRun.idle(500);
        main.findViewById(R.id.userinfo_view).performClick();
        return AppRun.next();
    }

    /** Starts the activity the given one started for a result. */
    static Activity nextFor(Activity from, ShadowActivity.IntentForResult[] out) throws Exception {
        out[0] = shadowOf(from).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(out[0].intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, out[0].intent).setup().get();
    }

    static void passwordLogin(Activity login, String user, String password) throws Exception {
        login.findViewById(R.id.btn_user_sms).performClick();
        type(login, R.id.username_tv, user);
        type(login, R.id.password_tv, password);
        login.findViewById(R.id.cb_agreement).performClick();
        login.findViewById(R.id.login_tv).performClick();
        AppRun.waitFor(() -> login.isFinishing() || AppRun.screen(login).contains("登录信息失效，请重新登录~"));
    }

    @Test
    public void smsLoginFromUserCentreStoresTokenAndUid() throws Exception {
        final MainActivity main = AppRun.startMain();
        final Activity login = openFromUserCentre(main);
        assertEquals(PhoneLoginCommitActivity.class, login.getClass());
        type(login, R.id.username_tv, "13700000701");
        String code = smsAfter(login.findViewById(R.id.btn_get_sms_code), "13700000701", "code");
        type(login, R.id.smscode_et, code);
        login.findViewById(R.id.cb_agreement).performClick();
        login.findViewById(R.id.login_tv).performClick();
        AppRun.waitFor(login::isFinishing);
        try {
        AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.tv_cardno)).getText().length() > 3);
        } catch (AssertionError e) { System.out.println("== DBG " + Constants.TOKEN + " " + AppRun.screen(main) + " " + toast()); throw e; }

        String uid = AppRun.backend().state().sessions.get(Constants.TOKEN).userId;
        assertTrue(Constants.haveAccount());
        assertEquals(Constants.TOKEN, Preferences.getString(main, "token", ""));
        assertEquals(uid, Constants.uid);
        AppRun.waitFor(() -> MiPushClient.getAllAlias(main).contains(uid));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logined_view).getVisibility());
    }

    @Test
    public void wrongCodeOrPasswordIsRefused() throws Exception {
        AppRun.backend().state().addUser("13700000702", "123456");
        final Activity login = openFromUserCentre(AppRun.startMain());
        type(login, R.id.username_tv, "13700000702");
        type(login, R.id.smscode_et, "000000");
        login.findViewById(R.id.login_tv).performClick();
        assertEquals("请先阅读并同意用户协议和隐私申明", toast());
        login.findViewById(R.id.cb_agreement).performClick();
        login.findViewById(R.id.login_tv).performClick();
        AppRun.waitFor(() -> AppRun.screen(login).contains("登录信息失效，请重新登录~"));
        assertFalse(login.isFinishing());
        assertFalse(Constants.haveAccount());

        ShadowDialog.getLatestDialog().dismiss();
        login.findViewById(R.id.cb_agreement).performClick();
        passwordLogin(login, "13700000702", "654321");
        assertFalse(login.isFinishing());
        assertFalse(Constants.haveAccount());
    }
}
