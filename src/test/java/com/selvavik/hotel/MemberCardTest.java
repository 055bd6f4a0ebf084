/*
 * Drives the app's member-card flows under Robolectric against the in-process backend that
 * AppRun.backend() exposes. Each test signs a phone number in and reaches the card list or wallet
 * through MoneyTest helpers. signInOnSite then stands in for the chain's login page: it posts the
 * credentials straight to the URL the web view loaded, reads the redirect without following it,
 * and hands that redirect to the web view's client. Outcomes are checked on screen and in backend
 * state (a user's memberCards, cards and currentCardId). bound counts bind lines in the backend
 * log, so a duplicate bind shows up as a count above one.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.view.MainActivity;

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

/** Member cards: bind a chain's card after logging into its site, from the list or a web page, unbind it; switch member level. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

    /** As the user: signed in, the user centre, its member-card entry; the card list, offering the chains to bind. */
    private static Activity cardList(String phone) throws Exception {
        // fromUserCentre starts MainActivity, logs in and opens the named entry; waiting for the
        // bindable-brands heading means the chain rows exist before a caller taps one.
        Activity cards = MoneyTest.fromUserCentre(phone, "会员卡");
        AppRun.waitFor(() -> MoneyTest.shows(cards, "可绑定品牌"));
        return cards;
    }

    /**
     * The chain's login page the app opened in its web view, where the user signs in: the page's
     * answer (a redirect back to the app) goes to the web view's client as the browser would hand it on.
     */
    private static void signInOnSite(String username, String password) throws Exception {
        // Tapping a chain returns before the login screen is recorded as started, so this polls
        // until Robolectric has it queued.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the queued intent, so a later peek in the caller sees
        // only activities started after the login screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class comes from the intent's component, so whichever login screen the app chose is
        // built with the intent's own extras.
        ActivityController<? extends Activity> site = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Gives the web view time to load, so getLastLoadedUrl is set before it is read.
        AppRun.idle(400);
        WebView web = AppRun.views(site.get().getWindow().getDecorView(), WebView.class).get(0);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed because the answer's Location names the app's own scheme,
        // which the test reads and then passes on itself.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        // The body is a plain form string with no URL encoding; the usernames and passwords passed
        // here are letters and digits only.
        c.getOutputStream().write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        // Reading a header sends the request and waits for the answer.
        String back = c.getHeaderField("Location");
        assertTrue(back, back.startsWith("innmall://localgetparam?"));
        // True means the client handled the app-scheme link itself rather than loading it as a
        // page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        assertTrue(site.get().isFinishing());
        // The finishing login screen is taken through pause, stop and destroy so it does not
        // linger into later steps.
        site.pause().stop().destroy();
    }

    private static long bound(String phone) {
        // Each successful bind adds one log line that starts with the marker followed by the
        // phone.
        return AppRun.backend().log().stream().filter(l -> l.startsWith("CARD bound " + phone)).count();
    }

    @Test
    public void bindAndUnbind() throws Exception {
        Activity cards = cardList("13700018001");
        // Before any bind, the list shows the sign-in hint for the first chain.
        assertTrue(MoneyTest.shows(cards, "登录悦途酒店账号即可绑定"));
        AppRun.tapText(cards, "悦途酒店");
        signInOnSite("m00101", "123456");
        // After binding, the list starts the card's detail screen; once that start is queued, the
        // bind round trip is over.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The backend files the card under the chain key "001" with the card number that belongs
        // to site account m00101.
        assertEquals("00188000007", MoneyTest.user("13700018001").memberCards.get("001").getString("cardNo"));
        assertTrue(MoneyTest.shows(cards, "9.0折"));
        Activity detail = AppRun.next();
        AppRun.waitFor(() -> MoneyTest.shows(detail, "13900001001"));
        assertTrue(MoneyTest.shows(detail, "银卡会员"));
        // bound once: the list's own bind, not also by the user-info call it made
        assertEquals(1, bound("13700018001"));
        AppRun.waitFor(() -> !MoneyTest.shows(detail, "正在同步会员卡信息")); // the card's sync with the chain's site
        AppRun.tap(detail.findViewById(R.id.unBindTv));
        AppRun.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppRun.waitFor(() -> detail.isFinishing());
        assertEquals("成功解除会员卡~", AppRun.toast());
        assertNull(MoneyTest.user("13700018001").memberCards.get("001"));
        // Robolectric does not pass a finished activity's result back by itself, so the detail's
        // result is delivered to the list by hand; the list then reloads and shows its empty hint.
        shadowOf(cards).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        AppRun.waitFor(() -> MoneyTest.shows(cards, "还没有绑定快捷酒店"));
    }

    /** A chain's card already bound to another account is refused, and the app says so. */
    @Test
    public void cardOfAnotherAccount() throws Exception {
        // The other account is created directly in backend state and already holds chain "002"'s
        // card for site account m00202, the account signed into below.
        State.User other = AppRun.backend().state().addUser("13700018002", "123456");
        other.memberCards.put("002", JSON.parseObject("{\"username\":\"m00202\",\"cardNo\":\"00288000015\",\"cardName\":\"金卡会员\"}"));
        Activity cards = cardList("13700018003");
        AppRun.tapText(cards, "青禾连锁");
        signInOnSite("m00202", "654321");
        AppRun.waitFor(() -> "该会员卡已绑定其他账号".equals(AppRun.toast()));
        // The refused bind must leave the new user without a "002" entry.
        assertNull(MoneyTest.user("13700018003").memberCards.get("002"));
    }

    /**
     * The wallet's member-card page links a chain's card to bind: the link goes to the app, which
     * has the user sign in on the chain's site and binds the card once; its progress dialog closes.
     */
    @Test
    public void bindFromWebPage() throws Exception {
        Activity wallet = MoneyTest.fromUserCentre("13700018005", "我的钱包");
        AppRun.waitFor(() -> MoneyTest.shows(wallet, "会员卡"));
        AppRun.tapText(wallet, "会员卡");
        Activity page = AppRun.next();
        // This is the app-scheme link that the wallet page must carry for chain "006".
        String link = "innmall://starbind?cardtype=006";
        // page() fetches the HTML the way the web view asked for it, so this checks what the
        // server rendered for this user.
        assertTrue(MoneyTest.page(page).contains("href=\"" + link + "\""));
        WebView web = AppRun.views(page.getWindow().getDecorView(), WebView.class).get(0);
        // Handing the link to the web view's client plays the user's tap; true means the app took
        // it over.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link)); // the link tapped
        signInOnSite("m00601", "123456");
        AppRun.waitFor(() -> MoneyTest.user("13700018005").memberCards.get("006") != null);
        AppRun.waitFor(() -> page.isFinishing());
        // The extra idle lets any second bind request land before the count is checked.
        AppRun.idle(500);
        assertEquals(1, bound("13700018005"));
        // No dialog that is still showing may contain the binding-progress text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && AppRun.find(d.getWindow().getDecorView(), "正在绑定会员卡") != null);
        }
    }

    /** Two level cards: the user centre's card flips to the other one. */
    @Test
    public void switchLevel() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login("13700018004");
        State.User u = MoneyTest.user("13700018004");
        // Adds a level-1 card with id uid-1 and a card number that extends the user's own; the
        // line at 139 expects the other card's id to be uid-0.
        u.cards.add(JSON.parseObject("{\"id\":\"" + u.uid + "-1\",\"level\":1,\"cardno\":\"" + u.cardno + "1\"}"));
        AppRun.tap(main.findViewById(R.id.usercenter_rb));
        AppRun.waitFor(() -> MoneyTest.shows(main, "银卡会员"));
        AppRun.tap(main.findViewById(R.id.iv_exchange));
        // The exchange icon makes the backend's current card the uid-0 one, and the user centre
        // then shows that level's name.
        AppRun.waitFor(() -> (u.uid + "-0").equals(u.currentCardId));
        AppRun.waitFor(() -> MoneyTest.shows(main, "普通会员"));
    }
}
