/*
 * Robolectric tests of the automatic chain-site login run when a member card is bound. tapChain
 * seeds the replacement with a user and a saved site sign-in for one chain, then taps that chain
 * on the member-card screen. The tests then read the replacement's log for the SITE login and
 * WEBREPORT lines that follow.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;


/** Web reports: a failing step of a chain's site login is reported to the app's server. */
@RunWith(RobolectricTestRunner.class)
public class WebReportTest {

    /**
     * The server still keeps a sign-in the user saved for the chain, whose password has since
     * changed: binding the chain's card first logs in automatically with it; the site refuses,
     * the failed step is reported (without the password) and the app falls back to the login page.
     */
    @Test
    public void failedSiteLoginReported() throws Exception {
        tapChain("13700022001", "005", "云栖度假", "m00501", "oldpass9");
        AppRun.waitFor(() -> reports().size() > 0);
        List<String> reports = reports();
        // The wait is for any report; exactly one is then required, so a step reported twice
        // fails.
        assertEquals(1, reports.size());
        String r = reports.get(0);
        // The report gives the chain code, the failed step and the site's message, then the posted
        // data as JSON. That JSON is checked for the username and for the absence of the password.
        assertTrue(r, r.startsWith("WEBREPORT 005 login/do_login 账号或密码错误 user  data {"));
        assertTrue(r, r.contains("\"username\":\"m00501\""));
        assertFalse(r, r.contains("oldpass9"));
        // the automatic login failed: the chain's login page is opened for the user
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("请先登录~", AppRun.toast());
    }

    /**
     * A saved sign-in that the site accepts: the automatic login opens no login page, its session
     * cookie carries the member-info call (one site login), the card is bound, nothing is reported.
     */
    @Test
    public void automaticLoginKeepsSession() throws Exception {
        tapChain("13700022002", "004", "白鹭精选", "m00401", "123456");
        AppRun.waitFor(() -> MoneyTest.user("13700022002").memberCards.get("004") != null);
        // The card number comes from the replacement's data for this chain's site account.
        assertEquals("00488000028", MoneyTest.user("13700022002").memberCards.get("004").getString("cardNo"));
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.selvavik.hotel.view.MemberCardDetailActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Exactly one SITE login line: the member-info call used the first login's cookie rather
        // than logging in again.
        assertEquals(1, AppRun.backend().log().stream().filter(l -> l.equals("SITE 004 login m00401")).count());
        assertFalse(reports().stream().anyMatch(l -> l.contains("m00401")));
    }


    /**
     * Signed in as the user whose saved sign-in for the chain the server keeps; from the user
     * centre's member cards, taps the chain to bind.
     */
    private static Activity tapChain(String phone, String bt, String chain, String username, String password) throws Exception {
        AppRun.backend().state().addUser(phone, "123456");
        // Saved sign-ins are keyed by the user's uid, a slash and the chain code, such as uid +
        // '/005'. The value is username, then password.
        AppRun.backend().state().savedLogins.put(MoneyTest.user(phone).uid + "/" + bt, new String[]{username, password});
        Activity cards = MoneyTest.fromUserCentre(phone, "会员卡");
        // '可绑定品牌' heads the chains that can be bound; the chain is then tapped by its shown name.
        AppRun.waitFor(() -> MoneyTest.shows(cards, "可绑定品牌"));
        AppRun.tapText(cards, chain);
        return cards;
    }

    private static List<String> reports() {
        // Keeps only WEBREPORT lines, leaving out the other log lines such as SITE or LOGIN.
        return AppRun.backend().log().stream().filter(l -> l.startsWith("WEBREPORT")).collect(Collectors.toList());
    }
}
