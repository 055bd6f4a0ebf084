/*
 * Robolectric tests of the account screens that act as a user would: through AppRun, every tap and
 * typed text needs the view to be on screen. Each test starts from AppRun.startMain(), which
 * clears the signed-in state left in static fields. SMS codes are read back from the backend
 * replacement's log, and results are checked both in the app's Constants and in the backend's
 * state. Activities started for a result are built by hand with nextFor, and their results are
 * handed back with receiveResult, since Robolectric does not run that round trip itself. After
 * each test, closeWindows removes all windows so that countdowns still ticking cannot touch the
 * next test.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.BindMobileActivity;
import com.selvavik.hotel.view.JJMergeAccount;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.MemberCardSelectionActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.UserInfoActivity;
import com.selvavik.hotel.view.wxapi.WXEntryActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

/** Job 7: login, registration, passwords, merging, phone change, logout and WeChat, reached from the user-centre tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Backend log lines for SMS read "SMS <phone> <what> <value>". The value after the last space
     * of the latest matching line is returned, so a what with spaces, such as "new password",
     * still works; for example "SMS <phone> code 4711" gives "4711". Returns null when no such
     * line exists.
     */
    static String lastSms(String phone, String what) {
        String found = null;
        for (String line : AppRun.backend().log()) {
            if (line.startsWith("SMS " + phone + " " + what + " ")) {
                found = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return found;
    }

    /** Taps a view, then waits until the backend has logged an SMS to the phone and returns it. */
    static String smsAfter(View button, final String phone, final String what) throws Exception {
        // The size is taken before the tap so the wait needs a log line written after it, not only
        // an SMS left from earlier.
        int before = AppRun.backend().log().size();
        AppRun.tap(button);
        AppRun.waitFor(() -> AppRun.backend().log().size() > before && lastSms(phone, what) != null);
        // Lets the screen handle the send answer, such as starting its countdown, before the test
        // goes on.
        AppRun.idle(200);
        return lastSms(phone, what);
    }

    static void type(Activity a, int id, String text) {
        AppRun.type((TextView) a.findViewById(id), text);
    }

    static void tap(Activity a, int id) {
        AppRun.tap(a.findViewById(id));
    }

    /** The user-centre tab, then its header: the login screen (or the profile when signed in). */
    static Activity openFromUserCentre(MainActivity main) throws Exception {
        // The header is only tapped once it is on screen, because the tab switch lays it out on a
        // later looper pass.
        AppRun.tap(main.findViewById(R.id.usercenter_rb));
        AppRun.waitFor(() -> AppRun.onScreen(main.findViewById(R.id.userinfo_view)));
        AppRun.tap(main.findViewById(R.id.userinfo_view));
        // Whatever the header started is returned: the login screen when signed out, the profile
        // screen when signed in.
        return AppRun.next();
    }

    /** Starts the activity the given one started for a result. */
    static Activity nextFor(Activity from, ShadowActivity.IntentForResult[] out) throws Exception {
        // Takes, and so consumes, the shadow's record of the start-for-result; out[0] keeps its
        // Intent so the test can later hand the result back with receiveResult.
        out[0] = shadowOf(from).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(out[0].intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, out[0].intent).setup().get();
    }

    /** Asks for a login by password. */
    static void passwordLogin(Activity login, String user, String password) throws Exception {
        // btn_user_sms is tapped first to switch the login screen to the username and password
        // fields.
        tap(login, R.id.btn_user_sms);
        type(login, R.id.username_tv, user);
        type(login, R.id.password_tv, password);
        tap(login, R.id.cb_agreement);
        tap(login, R.id.login_tv);
    }

    /**
     * The screens' SMS countdowns tick on from their own threads after a test; their windows go, as
     * when the app's process ends, so that no tick lays out a screen while the next test sets up.
     */
    @After
    public void closeWindows() {
        // Removes every root view immediately, so a countdown thread that is still posting finds
        // no window to lay out.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** The signed-in user centre shows the user's card, and the app keeps the sign-in. */
    static void staysSignedIn(MainActivity main) throws Exception {
        // A card number longer than three characters is taken as the sign that the signed-in user
        // centre has loaded its data.
        AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.tv_cardno)).getText().length() > 3);
        // The extra second gives any late session-expiry message time to appear before the checks.
        AppRun.idle(1000);
        assertFalse(AppRun.screen(main).contains("登录信息失效，请重新登录~"));
        assertTrue(Constants.haveAccount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logined_view).getVisibility());
    }

    @Test
    public void smsLoginFromUserCentreStoresTokenAndUid() throws Exception {
        final MainActivity main = AppRun.startMain();
        final Activity login = openFromUserCentre(main);
        assertEquals(PhoneLoginCommitActivity.class, login.getClass());
        type(login, R.id.username_tv, "13700000701");
        type(login, R.id.smscode_et, smsAfter(login.findViewById(R.id.btn_get_sms_code), "13700000701", "code"));
        tap(login, R.id.cb_agreement);
        tap(login, R.id.login_tv);
        AppRun.waitFor(login::isFinishing);
        staysSignedIn(main);

        // The uid is read from the backend session of the app's token, so the checks below compare
        // the app against the server side.
        String uid = AppRun.backend().state().sessions.get(Constants.TOKEN).userId;
        assertEquals(Constants.TOKEN, Preferences.getString(main, "token", ""));
        assertEquals(uid, Constants.uid);
        // The push alias is set asynchronously, so the test waits for it.
        AppRun.waitFor(() -> MiPushClient.getAllAlias(main).contains(uid));
    }

    @Test
    public void wrongCodeOrPasswordIsRefusedOnTheLoginScreen() throws Exception {
        AppRun.backend().state().addUser("13700000702", "123456");
        final Activity login = openFromUserCentre(AppRun.startMain());
        type(login, R.id.username_tv, "13700000702");
        type(login, R.id.smscode_et, "000000");
        // The first attempt is made without the agreement ticked, which only gives the agreement
        // toast and sends nothing.
        tap(login, R.id.login_tv);
        assertEquals("请先阅读并同意用户协议和隐私申明", AppRun.toast());
        tap(login, R.id.cb_agreement);
        tap(login, R.id.login_tv);
        AppRun.waitFor(() -> "验证码错误".equals(AppRun.toast()));
        AppRun.idle(500);
        // A refused login must leave the login screen open and must not show the session-expired
        // message.
        assertFalse(login.isFinishing());
        assertFalse(AppRun.screen(login).contains("登录信息失效，请重新登录~"));

        tap(login, R.id.cb_agreement);
        passwordLogin(login, "13700000702", "654321");
        AppRun.waitFor(() -> "账号或密码错误".equals(AppRun.toast()));
        AppRun.idle(500);
        assertFalse(login.isFinishing());
        assertFalse(Constants.haveAccount());
    }

    @Test
    public void registerChangePasswordAndLogInWithTheNewOne() throws Exception {
        final MainActivity main = AppRun.startMain();
        final Activity login = openFromUserCentre(main);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        // Registration is started for a result from the login screen, and req keeps the request
        // Intent for handing the result back.
        tap(login, R.id.register_tv);
        Activity reg = nextFor(login, req);
        type(reg, R.id.txt_register_phone, "13700000703");
        type(reg, R.id.txt_register_code, smsAfter(reg.findViewById(R.id.tv_smsCode), "13700000703", "code"));
        type(reg, R.id.txt_register_password, "abc123");
        type(reg, R.id.txt_register_confirm, "abc123");
        type(reg, R.id.txt_register_name, "张三");
        tap(reg, R.id.cb_agreement);
        tap(reg, R.id.txt_user_register);
        AppRun.waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Hands the registration's result intent to the login screen, as the system would; this
        // signs the user in and closes the login screen.
        shadowOf(login).receiveResult(req[0].intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        AppRun.waitFor(login::isFinishing);
        assertTrue(Constants.haveAccount());

        AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.tv_cardno)).getText().length() > 3);
        final Activity info = openFromUserCentre(main);
        assertEquals(UserInfoActivity.class, info.getClass());
        tap(info, R.id.ld_user_changepassword);
        Activity pwd = nextFor(info, req);
        // A wrong old password is tried first; the same screen is then reused with the right one.
        type(pwd, R.id.txt_old_password, "wrong1");
        type(pwd, R.id.txt_new_password, "xyz789");
        tap(pwd, R.id.txt_password_commit);
        AppRun.waitFor(() -> "原密码错误".equals(AppRun.toast()));
        type(pwd, R.id.txt_old_password, "abc123");
        tap(pwd, R.id.txt_password_commit);
        AppRun.waitFor(pwd::isFinishing);
        assertEquals("密码修改完成，请重新登录", AppRun.toast());
        // A completed password change signs the user out.
        assertFalse(Constants.haveAccount());

        // After the change the app opens the login screen by itself; the new password must work
        // there.
        final Activity again = AppRun.next();
        assertEquals(PhoneLoginCommitActivity.class, again.getClass());
        passwordLogin(again, "13700000703", "xyz789");
        AppRun.waitFor(again::isFinishing);
        assertTrue(Constants.haveAccount());
    }

    @Test
    public void retrievePasswordByRegisteredName() throws Exception {
        // The backend user gets a registered name, so a different name is refused first.
        AppRun.backend().state().addUser("13700000704", "123456").name = "李四";
        final Activity login = openFromUserCentre(AppRun.startMain());
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        tap(login, R.id.btn_user_sms);
        tap(login, R.id.btn_forget_password);
        final Activity retrieve = nextFor(login, req);
        type(retrieve, R.id.txt_retrieve_phone, "13700000704");
        type(retrieve, R.id.txt_retrieve_name, "王五");
        tap(retrieve, R.id.txt_retrieve_next);
        AppRun.waitFor(() -> "姓名与注册信息不符".equals(AppRun.toast()));
        type(retrieve, R.id.txt_retrieve_name, "李四");
        // With the matching name, the same button makes the backend send a new password by SMS.
        // The login screen stays open behind, so the sent password is then entered there.
        String sent = smsAfter(retrieve.findViewById(R.id.txt_retrieve_next), "13700000704", "new password");
        AppRun.waitFor(retrieve::isFinishing);
        type(login, R.id.username_tv, "13700000704");
        type(login, R.id.password_tv, sent);
        tap(login, R.id.cb_agreement);
        tap(login, R.id.login_tv);
        AppRun.waitFor(login::isFinishing);
        assertTrue(Constants.haveAccount());
    }

    @Test
    public void seedPhoneWithAccountsToMergeMergesAndSignsIn() throws Exception {
        final MainActivity main = AppRun.startMain();
        final Activity login = openFromUserCentre(main);
        passwordLogin(login, "13700009001", "123456");
        // The merge screen is started from the application rather than for a result, so the test
        // peeks at the application's next start without taking it until it is the merge screen.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null && JJMergeAccount.class.getName()
                .equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName()));
        final Activity merge = AppRun.next();
        assertEquals(JJMergeAccount.class, merge.getClass());
        // The login screen stays open while merging; both screens close only once the merge
        // succeeds.
        assertFalse(login.isFinishing());
        type(merge, R.id.name_et, "陈六");
        type(merge, R.id.pwd_et, "new123");
        type(merge, R.id.pwdagain_et, "new123");
        type(merge, R.id.phone_et, "13700009001");
        type(merge, R.id.code_et, smsAfter(merge.findViewById(R.id.getCode_tv), "13700009001", "code"));
        tap(merge, R.id.send_tv);
        AppRun.waitFor(() -> merge.isFinishing() && login.isFinishing());
        staysSignedIn(main);
        // After merging, the signed-in backend user carries the name, phone and password entered
        // on the merge screen.
        State.User u = AppRun.backend().state().users.get(AppRun.backend().state().sessions.get(Constants.TOKEN).userId);
        assertEquals("13700009001", u.phone);
        assertEquals("陈六", u.name);
        assertEquals("new123", u.password);
    }

    @Test
    public void loginWithSeveralLevelCardsPicksOneAndStaysSignedIn() throws Exception {
        State.User u = AppRun.backend().state().addUser("13700000708", "123456");
        // Adds a second card with level 1, whose id is the uid plus "-1" and whose card number is
        // the user's own plus "1"; with two cards the login leads to a card picker.
        u.cards.add(JSONObject.parseObject("{\"id\":\"" + u.uid + "-1\",\"level\":1,\"cardno\":\"" + u.cardno + "1\"}"));
        final MainActivity main = AppRun.startMain();
        final Activity login = openFromUserCentre(main);
        passwordLogin(login, "13700000708", "123456");
        AppRun.waitFor(login::isFinishing);
        final Activity pick = AppRun.next();
        assertEquals(MemberCardSelectionActivity.class, pick.getClass());
        AppRun.waitFor(() -> AppRun.find(pick.getWindow().getDecorView(), "银卡会员") != null);
        View card = AppRun.find(pick.getWindow().getDecorView(), "银卡会员");
        // The found text view is not itself clickable, so the tap goes to the nearest clickable
        // ancestor.
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        AppRun.tap(card);
        AppRun.waitFor(pick::isFinishing);
        // The choice is checked on the backend user through the picked card's id.
        assertEquals(u.uid + "-1", u.currentCardId);
        staysSignedIn(main);
    }

    @Test
    public void changePhoneThenLogOut() throws Exception {
        final MainActivity main = AppRun.startMain();
        // Signs in through the app's login call without the UI, so the user centre opens the
        // profile screen directly.
        AppRun.login("13700000705");
        final Activity info = openFromUserCentre(main);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        tap(info, R.id.ld_user_phone);
        final Activity phone = nextFor(info, req);
        // The old number is filled in asynchronously; codes are requested only once it shows.
        AppRun.waitFor(() -> "13700000705".equals(((TextView) phone.findViewById(R.id.old_input)).getText().toString()));
        // Both the old and the new number need an SMS code of their own.
        type(phone, R.id.old_code, smsAfter(phone.findViewById(R.id.old_sms), "13700000705", "code"));
        type(phone, R.id.new_input, "13700000706");
        type(phone, R.id.new_code, smsAfter(phone.findViewById(R.id.new_sms), "13700000706", "code"));
        tap(phone, R.id.commit);
        AppRun.waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        // The phone screen's result is handed back with no data; the profile then reloads and
        // shows the new number.
        shadowOf(info).receiveResult(req[0].intent, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> "13700000706".equals(((TextView) info.findViewById(R.id.txt_user_phone)).getText().toString()));

        // The token is kept so the old backend session can be checked after logout.
        String token = Constants.TOKEN;
        ViewGroup bar = info.findViewById(R.id.userinfo_title);
        AppRun.tap(bar.getChildAt(bar.getChildCount() - 1)); // the title's "退出"
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));
        AppRun.waitFor(() -> "退出成功!".equals(AppRun.toast()));
        // Logging out replaces the user token with a device token, recognised by its "device"
        // prefix.
        AppRun.waitFor(() -> Constants.TOKEN != null && Constants.TOKEN.startsWith("device"));
        assertFalse(Constants.haveAccount());
        // The old session stays known to the backend but no longer has a user.
        assertEquals(null, AppRun.backend().state().sessions.get(token).userId);
        assertEquals(MainActivity.class, AppRun.next().getClass());
    }

    /** The login screen from the user centre once it offers WeChat, and a tap on WeChat login. */
    static Activity weChatLogin(MainActivity main) throws Exception {
        AppRun.tap(main.findViewById(R.id.usercenter_rb));
        // Waits for the config flag the app saves under isShowWxLogin before opening the login
        // screen.
        AppRun.waitFor(() -> "1".equals(main.getSharedPreferences("config", 0).getString("isShowWxLogin", "")));
        Activity login = openFromUserCentre(main);
        tap(login, R.id.tv_loginWX);
        return login;
    }

    @Test
    public void weChatNotInstalledOrCancelledAndBindMobileAfterSignIn() throws Exception {
        final Activity login = weChatLogin(AppRun.startMain());
        // The Robolectric environment has no WeChat installed, so the tap only gives this toast.
        assertEquals("您还没有安装微信", AppRun.toast());

        // WeChat's answers, handed in as WeChat starts WXEntryActivity
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(-2, null)).setup();
        assertEquals("您取消了微信授权~", AppRun.toast());

        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0, "wxuser0707-1")).setup();
        // An unbound WeChat account leads the login screen to start the bind-mobile screen for a
        // result.
        AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null && BindMobileActivity.class.getName()
                .equals(shadowOf(login).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        final Activity bind = nextFor(login, req);
        type(bind, R.id.username_tv, "13700000707");
        type(bind, R.id.smscode_et, smsAfter(bind.findViewById(R.id.btn_get_sms_code), "13700000707", "code"));
        tap(bind, R.id.login_tv);
        AppRun.waitFor(bind::isFinishing);
        // The bind screen's own result code is passed on, and that closes the login screen.
        shadowOf(login).receiveResult(req[0].intent, shadowOf(bind).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertTrue(Constants.haveAccount());
        // The test expects the backend to record the open id as the code without its "-1" ending.
        assertEquals("wxuser0707",
                AppRun.backend().state().users.get(AppRun.backend().state().sessions.get(Constants.TOKEN).userId).wxOpenId);
    }

    @Test
    public void weChatSignInOfABoundAccountStaysSignedIn() throws Exception {
        // The open id is already on an existing user, so the WeChat answer signs straight in
        // without the bind screen.
        AppRun.backend().state().addUser("13700000709", "123456").wxOpenId = "wxuser0709";
        final MainActivity main = AppRun.startMain();
        final Activity login = weChatLogin(main);
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0, "wxuser0709-1")).setup();
        AppRun.waitFor(login::isFinishing);
        staysSignedIn(main);
        assertEquals("13700000709", AppRun.backend().state().users.get(AppRun.backend().state().sessions.get(Constants.TOKEN).userId).phone);
    }

    /** The Intent WeChat starts WXEntryActivity with after a sign-in request (the SDK's extras). */
    static Intent weChatAnswer(int errCode, String code) {
        // Only the extras that WXEntryActivity reads are set: command type, error code and the
        // authorisation code.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", errCode).putExtra("_wxapi_sendauth_resp_token", code);
    }
}
