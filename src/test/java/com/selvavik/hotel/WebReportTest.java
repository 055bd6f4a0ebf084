package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import backend.State;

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
        MainActivity main = AppRun.startMain();
        AppRun.login("13700022001");
        State.User u = MoneyTest.user("13700022001");
        AppRun.backend().state().savedLogins.put(u.uid + "/001", new String[]{"m00101", "oldpass9"});
        main.findViewById(R.id.usercenter_rb).performClick();
        AppRun.waitFor(() -> MoneyTest.find(main.getWindow().getDecorView(), "会员卡") != null);
        MoneyTest.click(main, "会员卡");
        Activity cards = AppRun.next();
        AppRun.waitFor(() -> MoneyTest.shows(cards, "可绑定品牌"));
        ListView list = cards.findViewById(R.id.cardlist_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object card = list.getAdapter().getItem(i);
            if (card instanceof HotelCard && "悦途酒店".equals(((HotelCard) card).getBrandName())) {
                list.performItemClick(null, i, i);
            }
        }
        AppRun.waitFor(() -> reports().size() > 0);
        List<String> reports = reports();
        assertEquals(1, reports.size());
        String r = reports.get(0);
        assertTrue(r, r.startsWith("WEBREPORT 001 login/do_login 账号或密码错误 user  data {"));
        assertTrue(r, r.contains("\"username\":\"m00101\""));
        assertFalse(r, r.contains("oldpass9"));
        // the automatic login failed: the chain's login page is opened for the user
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("请先登录~", MoneyTest.toast());
    }

    private static List<String> reports() {
        return AppRun.backend().log().stream().filter(l -> l.startsWith("WEBREPORT")).collect(Collectors.toList());
    }
}
