package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.MemberCardSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.State;

/** Member cards: bind a chain's card after logging into its site, unbind it; switch member level. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

    /** As the user: signed in, the user centre, its member-card entry; the card list. */
    private static Activity cardList(String phone) throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login(phone);
        main.findViewById(R.id.usercenter_rb).performClick();
        AppRun.waitFor(() -> MoneyTest.find(main.getWindow().getDecorView(), "会员卡") != null);
        MoneyTest.click(main, "会员卡");
        return AppRun.next();
    }

    /**
     * Taps the chain in the list to bind; the app opens the chain's login page in its web view,
     * where the user signs in: the page's answer (a redirect back to the app) goes to the web
     * view's client as the browser would hand it on.
     */
    private static void bindThroughSite(Activity cards, String chain, String username, String password) throws Exception {
        AppRun.waitFor(() -> MoneyTest.shows(cards, "可绑定品牌"));
        ListView list = cards.findViewById(R.id.cardlist_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object card = list.getAdapter().getItem(i);
            if (card instanceof HotelCard && chain.equals(((HotelCard) card).getBrandName())) {
                list.performItemClick(null, i, i);
            }
        }
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> site = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        AppRun.idle(400);
        WebView web = (WebView) MoneyTest.first(site.get().getWindow().getDecorView(), WebView.class);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        String back = c.getHeaderField("Location");
        assertTrue(back, back.startsWith("innmall://localgetparam?"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        assertTrue(site.get().isFinishing());
        site.pause().stop().destroy();
    }

    @Test
    public void bindAndUnbind() throws Exception {
        Activity cards = cardList("13700018001");
        bindThroughSite(cards, "悦途酒店", "m00101", "123456");
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("00188000007", MoneyTest.user("13700018001").memberCards.get("001").getString("cardNo"));
        assertTrue(MoneyTest.shows(cards, "9.0折"));
        Activity detail = AppRun.next();
        AppRun.waitFor(() -> MoneyTest.shows(detail, "13900001001"));
        assertTrue(MoneyTest.shows(detail, "银卡会员"));
        // bound once: the list's own bind, not also by the user-info call it made
        assertEquals(1, AppRun.backend().log().stream().filter(l -> l.startsWith("CARD bound 13700018001")).count());
        detail.findViewById(R.id.unBindTv).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppRun.waitFor(() -> detail.isFinishing());
        assertEquals("成功解除会员卡~", MoneyTest.toast());
        assertNull(MoneyTest.user("13700018001").memberCards.get("001"));
        shadowOf(cards).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        AppRun.waitFor(() -> MoneyTest.shows(cards, "还没有绑定快捷酒店"));
    }

    /** A chain's card already bound to another account is refused, and the app says so. */
    @Test
    public void cardOfAnotherAccount() throws Exception {
        State.User other = AppRun.backend().state().addUser("13700018002", "123456");
        other.memberCards.put("002", JSON.parseObject("{\"username\":\"m00202\",\"cardNo\":\"00288000015\",\"cardName\":\"金卡会员\"}"));
        Activity cards = cardList("13700018003");
        bindThroughSite(cards, "青禾连锁", "m00202", "654321");
        AppRun.waitFor(() -> "该会员卡已绑定其他账号".equals(MoneyTest.toast()));
        assertNull(MoneyTest.user("13700018003").memberCards.get("002"));
    }

    /** Two level cards: the user centre's card flips to the other one, the selection screen switches back. */
    @Test
    public void switchLevel() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13700018004");
        State.User u = MoneyTest.user("13700018004");
        u.cards.add(JSON.parseObject("{\"id\":\"" + u.uid + "-1\",\"level\":1,\"cardno\":\"" + u.cardno + "1\"}"));
        main.findViewById(R.id.usercenter_rb).performClick();
        AppRun.waitFor(() -> MoneyTest.shows(main, "银卡会员"));
        main.findViewById(R.id.iv_exchange).performClick();
        AppRun.waitFor(() -> (u.uid + "-0").equals(u.currentCardId));
        AppRun.waitFor(() -> MoneyTest.shows(main, "普通会员"));
        MemberCardSelectionActivity.Companion.launch(main);
        Activity select = AppRun.next();
        AppRun.waitFor(() -> MoneyTest.shows(select, "银卡会员"));
        assertEquals(View.VISIBLE, ((View) MoneyTest.find(select.getWindow().getDecorView(), "普通会员").getParent()).findViewById(R.id.tv_indicator).getVisibility());
        tap(select.getWindow().getDecorView(), "银卡会员");
        AppRun.waitFor(() -> select.isFinishing());
        assertEquals(u.uid + "-1", u.currentCardId);
    }

    /** Clicks the clickable view around the visible text. */
    static void tap(View root, String text) {
        View v = MoneyTest.find(root, text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
