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
        AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.tv_cardno)).getText().length() > 3);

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
    @Test
    public void registerChangePasswordAndLogInWithTheNewOne() throws Exception {
        final MainActivity main = AppRun.startMain();
        final Activity login = openFromUserCentre(main);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        login.findViewById(R.id.register_tv).performClick();
        Activity reg = nextFor(login, req);
        type(reg, R.id.txt_register_phone, "13700000703");
        String code = smsAfter(reg.findViewById(R.id.tv_smsCode), "13700000703", "code");
        type(reg, R.id.txt_register_code, code);
        type(reg, R.id.txt_register_password, "abc123");
        type(reg, R.id.txt_register_confirm, "abc123");
        type(reg, R.id.txt_register_name, "张三");
        reg.findViewById(R.id.cb_agreement).performClick();
        reg.findViewById(R.id.txt_user_register).performClick();
        AppRun.waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        shadowOf(login).receiveResult(req[0].intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        AppRun.waitFor(login::isFinishing);
        assertTrue(Constants.haveAccount());

        AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.tv_cardno)).getText().length() > 3);
        final Activity info = openFromUserCentre(main);
        assertEquals(UserInfoActivity.class, info.getClass());
        info.findViewById(R.id.ld_user_changepassword).performClick();
        Activity pwd = nextFor(info, req);
        type(pwd, R.id.txt_old_password, "wrong1");
        type(pwd, R.id.txt_new_password, "xyz789");
        pwd.findViewById(R.id.txt_password_commit).performClick();
        AppRun.waitFor(() -> "原密码错误".equals(toast()));
        type(pwd, R.id.txt_old_password, "abc123");
        pwd.findViewById(R.id.txt_password_commit).performClick();
        AppRun.waitFor(pwd::isFinishing);
        assertEquals("密码修改完成，请重新登录", toast());
        assertFalse(Constants.haveAccount());

        final Activity again = AppRun.next();
        assertEquals(PhoneLoginCommitActivity.class, again.getClass());
        passwordLogin(again, "13700000703", "xyz789");
        assertTrue(again.isFinishing());
        assertTrue(Constants.haveAccount());
    }

    @Test
    public void retrievePasswordByRegisteredName() throws Exception {
        AppRun.backend().state().addUser("13700000704", "123456").name = "李四";
        final Activity login = openFromUserCentre(AppRun.startMain());
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        login.findViewById(R.id.btn_forget_password).performClick();
        final Activity retrieve = nextFor(login, req);
        type(retrieve, R.id.txt_retrieve_phone, "13700000704");
        type(retrieve, R.id.txt_retrieve_name, "王五");
        retrieve.findViewById(R.id.txt_retrieve_next).performClick();
        AppRun.waitFor(() -> "姓名与注册信息不符".equals(toast()));
        type(retrieve, R.id.txt_retrieve_name, "李四");
        String sent = smsAfter(retrieve.findViewById(R.id.txt_retrieve_next), "13700000704", "new password");
        AppRun.waitFor(retrieve::isFinishing);
        passwordLogin(login, "13700000704", sent);
        assertTrue(login.isFinishing());
        assertTrue(Constants.haveAccount());
    }

    @Test
    public void changePhoneThenLogOut() throws Exception {
        final MainActivity main = AppRun.startMain();
        AppRun.login("13700000705");
        final Activity info = openFromUserCentre(main);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        info.findViewById(R.id.ld_user_phone).performClick();
        final Activity phone = nextFor(info, req);
        AppRun.waitFor(() -> "13700000705".equals(((TextView) phone.findViewById(R.id.old_input)).getText().toString()));
        type(phone, R.id.old_code, smsAfter(phone.findViewById(R.id.old_sms), "13700000705", "code"));
        type(phone, R.id.new_input, "13700000706");
        type(phone, R.id.new_code, smsAfter(phone.findViewById(R.id.new_sms), "13700000706", "code"));
        phone.findViewById(R.id.commit).performClick();
        AppRun.waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        shadowOf(info).receiveResult(req[0].intent, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> "13700000706".equals(((TextView) info.findViewById(R.id.txt_user_phone)).getText().toString()));

        String token = Constants.TOKEN;
        ViewGroup bar = info.findViewById(R.id.userinfo_title);
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // the title's "退出"
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        AppRun.waitFor(() -> "退出成功!".equals(toast()));
        AppRun.waitFor(() -> Constants.TOKEN != null && Constants.TOKEN.startsWith("device"));
        assertFalse(Constants.haveAccount());
        assertEquals(null, AppRun.backend().state().sessions.get(token).userId);
        assertEquals(MainActivity.class, AppRun.next().getClass());
    }

    @Test
    public void weChatNotInstalledOrCancelledAndBindMobileAfterSignIn() throws Exception {
        final MainActivity main = AppRun.startMain();
        main.findViewById(R.id.usercenter_rb).performClick();
        AppRun.waitFor(() -> "1".equals(main.getSharedPreferences("config", 0).getString("isShowWxLogin", "")));
        final Activity login = openFromUserCentre(main);
        login.findViewById(R.id.tv_loginWX).performClick();
        assertEquals("您还没有安装微信", toast());

        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(-2, null)).setup();
        assertEquals("您取消了微信授权~", toast());

        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0, "wxcode0707")).setup();
        AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null && BindMobileActivity.class.getName()
                .equals(shadowOf(login).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        final Activity bind = nextFor(login, req);
        type(bind, R.id.username_tv, "13700000707");
        type(bind, R.id.smscode_et, smsAfter(bind.findViewById(R.id.btn_get_sms_code), "13700000707", "code"));
        bind.findViewById(R.id.login_tv).performClick();
        AppRun.waitFor(bind::isFinishing);
        shadowOf(login).receiveResult(req[0].intent, shadowOf(bind).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertTrue(Constants.haveAccount());
        assertEquals(req[0].intent.getStringExtra("openId"),
                AppRun.backend().state().users.get(AppRun.backend().state().sessions.get(Constants.TOKEN).userId).wxOpenId);
    }

    /** The Intent WeChat would start WXEntryActivity with after a sign-in request. */
    static Intent weChatAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b);
    }
}
