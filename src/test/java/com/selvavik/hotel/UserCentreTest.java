/*
 * Robolectric tests of the user-centre tab. Each test builds the main screen, signs in a phone the
 * backend replacement knows (or stays signed out), opens the tab and then a screen from it. It
 * checks both what is drawn and what the replacement recorded, through its State records and its
 * log. Screens reached by taps are built with AppRun.next; intents that only need checking are
 * read from the application's shadow queue.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.view.FavoriteActivity;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.InviteSendActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.MemberRightsActivity;
import com.selvavik.hotel.view.MoreActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.SwitchActivity;
import com.selvavik.hotel.view.UserInfoActivity;
import com.selvavik.hotel.view.UserInviteActivity;
import com.selvavik.hotel.widget.MyClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.State;

/** Job 8: the user-centre tab and the screens it opens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /** The main screen, once its update offer is up (so no dialog of this start shows up in a later test). */
    private static MainActivity start() throws Exception {
        final MainActivity main = AppRun.startMain();
        AppRun.waitFor(() -> AppRun.screen(main).contains("软件升级"));
        return main;
    }

    /** The main screen with the user-centre tab open, signed in as the given phone (or not, when null). */
    private static MainActivity userCentre(String phone) throws Exception {
        final MainActivity main = start();
        // A null phone skips login, giving the signed-out tab that loggedOutUserCentreAsksForLogin
        // checks.
        if (phone != null) {
            AppRun.login(phone);
        }
        AppRun.tap(main.findViewById(R.id.usercenter_rb));
        // Waiting for the grid's '更多' entry means the tab has been drawn before callers search it.
        AppRun.waitFor(() -> AppRun.screen(main).contains("更多"));
        return main;
    }

    /** Taps an entry of the user-centre grid and builds the screen it starts. */
    static Activity open(MainActivity main, String entry) throws Exception {
        // the grid is drawn from the cache, then again from the server's answer: a tap on a cell
        // that has just been replaced is tried again on the new one, as a person does
        AppRun.waitFor(() -> {
            try {
                // The label's parent is the tapped cell. An AssertionError raised here makes the
                // lambda give false, so waitFor tries again; any other exception ends the test.
                AppRun.tap((View) AppRun.find(main.findViewById(R.id.itemviewgroup), entry).getParent());
                return true;
            } catch (AssertionError replaced) {
                return false;
            }
        });
        // Built only after a tap has succeeded, so it is the screen that tap started.
        return AppRun.next();
    }

    private static State.User user(String phone) {
        // The tests read back fields the app changed, such as name and favourites. They therefore
        // depend on addUser handing back the record already kept for a known phone.
        return AppRun.backend().state().addUser(phone, "123456");
    }

    @Test
    public void userCentreTabShowsTheSignedInUser() throws Exception {
        final MainActivity main = userCentre("13800001301");
        // Polled rather than asserted, since the signed-in texts may not yet be drawn when the tab
        // first shows.
        AppRun.waitFor(() -> AppRun.screen(main).contains("用户1301"));
        // The card line is the replacement's cardno with a '0' appended, as the app shows it.
        // containsAll checks presence only, not order or position.
        assertTrue(AppRun.screen(main).containsAll(Arrays.asList("NO." + user("13800001301").cardno + "0",
                "再住 3 晚即可升级为银卡会员", "普通会员", "我的收藏", "邀请好友", "预订享会员专属价")));
        // each member right is a cell of its own, its title over its text, both inside the cell
        ViewGroup rights = main.findViewById(R.id.ll_rights);
        // A row with no cells passes trivially. In each cell the text must start at or below the
        // title's bottom and lie strictly inside the cell horizontally. The title is the view with
        // id subTitle, and the text is the one with id title.
        for (int i = 0; i < rights.getChildCount(); i++) {
            View cell = rights.getChildAt(i), title = cell.findViewById(R.id.subTitle), text = cell.findViewById(R.id.title);
            assertTrue(text.getTop() >= title.getBottom() && text.getLeft() > 0 && text.getRight() < cell.getWidth());
        }
        // '1' is the single welcome coupon the replacement's newUser adds to every new account.
        assertEquals("1", ((TextView) main.findViewById(R.id.coupon)).getText().toString());
        // Signed in, the login prompt is GONE, taking no space, not merely invisible.
        assertEquals(View.GONE, main.findViewById(R.id.login_view).getVisibility());

        // the more page builds its menu from the answer
        Activity more = open(main, "更多");
        assertEquals(MoreActivity.class, more.getClass());
        AppRun.waitFor(() -> AppRun.screen(more).contains("关于我们"));
        assertTrue(AppRun.screen(more).containsAll(Arrays.asList("推荐给好友", "意见反馈", "用户协议")));
    }

    @Test
    public void loggedOutUserCentreAsksForLogin() throws Exception {
        final MainActivity main = userCentre(null);
        // Checked at once, since the signed-out prompt is there as soon as the tab is. The coupon
        // count is hidden only later, hence the wait on the next line.
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_view).getVisibility());
        AppRun.waitFor(() -> main.findViewById(R.id.coupon).getVisibility() == View.GONE);
        AppRun.tap(main.findViewById(R.id.userinfo_view));
        // getNextStartedActivity takes the intent off the application's queue without building the
        // screen, which is all this check needs.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoneLoginCommitActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void editedNameIsKept() throws Exception {
        final MainActivity main = userCentre("13800001302");
        AppRun.tap(main.findViewById(R.id.userinfo_view));
        final Activity info = AppRun.next();
        assertEquals(UserInfoActivity.class, info.getClass());
        AppRun.type((EditText) info.findViewById(R.id.txt_user_name), "王小明");
        AppRun.tap(info.findViewById(R.id.commit));
        // Finishing is awaited because the screen closes only after the server has accepted the
        // name.
        AppRun.waitFor(info::isFinishing);
        assertEquals("王小明", user("13800001302").name);

        // Opened afresh, the field must show the stored name, not text left over from the closed
        // screen.
        AppRun.tap(main.findViewById(R.id.userinfo_view));
        Activity again = AppRun.next();
        assertEquals("王小明", ((EditText) again.findViewById(R.id.txt_user_name)).getText().toString());
    }

    @Test
    public void profileRules() throws Exception {
        final MainActivity main = userCentre("13800001303");
        AppRun.tap(main.findViewById(R.id.userinfo_view));
        final Activity info = AppRun.next();
        // a refused e-mail keeps the screen and shows the server's reason
        AppRun.type((EditText) info.findViewById(R.id.txt_user_email), "not-an-address");
        AppRun.tap(info.findViewById(R.id.commit));
        // '邮箱格式不正确' (wrong e-mail format) is the server's refusal shown as a toast. The stored
        // e-mail stays empty.
        AppRun.waitFor(() -> "邮箱格式不正确".equals(AppRun.toast()));
        assertFalse(info.isFinishing());
        assertEquals("", user("13800001303").email);
        // nothing changed: the screen closes without saving
        AppRun.type((EditText) info.findViewById(R.id.txt_user_email), "");
        AppRun.tap(info.findViewById(R.id.commit));
        assertTrue(info.isFinishing());
    }

    @Test
    public void appLinkOpensThroughSwitchActivity() throws Exception {
        MainActivity main = start();
        // linkAction is handed the kjgj link directly instead of tapping a span. The intent it
        // starts is first checked against the manifest, then built, since an intent left in the
        // queue never runs.
        MyClickableSpan.linkAction(main, "kjgj://hoteldetail?hid=00100001");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SwitchActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity sw = Robolectric.buildActivity(SwitchActivity.class, link).setup().get();
        // SwitchActivity only forwards. It finishes during setup and leaves the hotel screen's
        // intent, carrying a Hotel whose hid is the link's hid parameter.
        assertTrue(sw.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00100001", ((Hotel) next.getSerializableExtra("hotel")).getHid());
    }

    @Test
    public void favouritesListAndCancel() throws Exception {
        final MainActivity main = userCentre("13800001304");
        // Added through the app's own protocol call before the list opens, so the list has an
        // entry to show.
        InmallProtocol.addFav("00100001");
        final Activity fav = open(main, "我的收藏");
        assertEquals(FavoriteActivity.class, fav.getClass());
        // The expected row text is the hotel's name from the replacement's hotel table, not its
        // hid.
        String name = AppRun.backend().state().hotelById.get("00100001").getString("name");
        AppRun.waitFor(() -> AppRun.find(fav.getWindow().getDecorView(), name) != null);

        // a long press on the hotel's row asks to cancel the favourite
        View row = (View) AppRun.find(fav.getWindow().getDecorView(), name).getParent().getParent();
        AppRun.longPress(row);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));
        // The empty-list state is awaited first. The backend record is checked last, so the
        // removal is known to have reached the server, not only the list.
        AppRun.waitFor(() -> fav.findViewById(R.id.nofavorite).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fav.findViewById(R.id.nofavorite_fl).getVisibility());
        assertTrue(user("13800001304").favourites.isEmpty());
    }

    @Test
    public void sendInviteMarksTheCardUsed() throws Exception {
        final MainActivity main = userCentre("13800001305");
        final Activity invites = open(main, "邀请好友");
        assertEquals(UserInviteActivity.class, invites.getClass());
        // '去邀请' (go invite) shows once the invite page has loaded its data.
        AppRun.waitFor(() -> AppRun.screen(invites).contains("去邀请"));

        AppRun.tap(AppRun.find(invites.getWindow().getDecorView(), "去邀请"));
        final Activity send = AppRun.next();
        assertEquals(InviteSendActivity.class, send.getClass());
        AppRun.type((EditText) send.findViewById(R.id.invite_mobile), "13912345678");
        AppRun.tap(send.findViewById(R.id.invite_confirm));
        assertTrue(send.isFinishing());
        // Robolectric does not hand a finishing activity's result to the one that started it. So
        // the request recorded on the invite page is paired with the send screen's result intent
        // and delivered by hand.
        Intent request = shadowOf(invites).getNextStartedActivityForResult().intent;
        shadowOf(invites).receiveResult(request, Activity.RESULT_OK, shadowOf(send).getResultIntent());

        AppRun.waitFor(() -> AppRun.screen(invites).contains("已邀请 13912345678"));
        assertTrue(AppRun.screen(invites).contains("已邀请"));
        // The log line shows the replacement sent the invite by SMS with the inviter's own invite
        // code.
        assertTrue(AppRun.backend().log().contains("SMS 13912345678 invite " + user("13800001305").inviteCode + " from 13800001305"));
    }

    @Test
    public void inviteRules() throws Exception {
        final MainActivity main = userCentre("13800001306");
        final Activity invites = open(main, "邀请好友");
        AppRun.waitFor(() -> AppRun.screen(invites).contains("去邀请"));
        AppRun.tap(AppRun.find(invites.getWindow().getDecorView(), "去邀请"));
        Activity send = AppRun.next();
        // a number that is no mobile gives no result
        AppRun.type((EditText) send.findViewById(R.id.invite_mobile), "12345");
        // '12345' fails the app's own mobile check, so the toast comes at once and no result is
        // set.
        AppRun.tap(send.findViewById(R.id.invite_confirm));
        assertEquals("请输入有效手机号码~", AppRun.toast());
        assertFalse(send.isFinishing());
        // a friend who already has an account is refused by the server
        Intent data = new Intent().putExtra("mobile", "13800001301").putExtra("invite_code", user("13800001306").inviteCode);
        // The friend's account must exist before the result is delivered, because delivering it is
        // what sends the invite request.
        AppRun.backend().state().addUser("13800001301", "123456");
        // This is still the request from the earlier tap on '去邀请', since the refused send screen
        // never finished.
        Intent request = shadowOf(invites).getNextStartedActivityForResult().intent;
        shadowOf(invites).receiveResult(request, Activity.RESULT_OK, data);
        AppRun.waitFor(() -> "该手机号已注册".equals(AppRun.toast()));
        assertTrue(user("13800001306").invites.isEmpty());
    }

    @Test
    public void memberRightsPages() throws Exception {
        final MainActivity main = userCentre("13800001307");
        AppRun.waitFor(() -> AppRun.screen(main).contains("用户1307"));
        AppRun.tap(main.findViewById(R.id.ll_levelContainer));
        final Activity rights = AppRun.next();
        assertEquals(MemberRightsActivity.class, rights.getClass());
        final ViewPager pager = rights.findViewById(R.id.ll_pagers);
        // Three level pages are expected. The adapter is set only once the answer arrives, so a
        // null adapter is waited out too.
        AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(0, pager.getCurrentItem());
        View items = rights.findViewById(R.id.ll_items);
        // The first page is the user's own level, which lists no late checkout ('延迟退房'). find
        // gives null for a text it does not find.
        assertNull(AppRun.find(items, "延迟退房"));

        // swiped to the next level's page: its rights, greyed as not reached
        pager.setCurrentItem(1, false);
        AppRun.idle(500);
        TextView late = AppRun.find(items, "延迟退房");
        assertEquals(rights.getResources().getColor(R.color.v5_txt_black_light), late.getCurrentTextColor());
        // Free breakfast ('免费早餐') must not be listed on the second page either.
        assertNull(AppRun.find(items, "免费早餐"));
    }
}
