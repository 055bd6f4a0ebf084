package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 7: login, registration, passwords, phone change and logout, from the user-centre tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static String lastCode(String phone) {
        String code = null;
        for (String line : AppRun.backend().log()) {
            if (line.startsWith("SMS " + phone + " code ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** The user-centre tab, then its header: the login screen. */
    static Activity openLogin(MainActivity main) throws Exception {
        main.findViewById(R.id.usercenter_rb).performClick();
        AppRun.idle(500);
        main.findViewById(R.id.userinfo_view).performClick();
        return AppRun.next();
    }

    @Test
    public void smsLoginFromUserCentre() throws Exception {
        MainActivity main = AppRun.startMain();
        final Activity login = openLogin(main);
        assertEquals(PhoneLoginCommitActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.username_tv)).setText("13700000701");
        login.findViewById(R.id.btn_get_sms_code).performClick();
        AppRun.waitFor(() -> lastCode("13700000701") != null);
        ((EditText) login.findViewById(R.id.smscode_et)).setText(lastCode("13700000701"));
        login.findViewById(R.id.cb_agreement).performClick();
        login.findViewById(R.id.login_tv).performClick();
        AppRun.waitFor(login::isFinishing);
        AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.tv_cardno)).getText().length() > 3);
        System.out.println("uid " + Constants.uid + " token " + Constants.TOKEN);
        System.out.println("== user centre: " + AppRun.screen(main));
        assertTrue(Constants.haveAccount());
    }
}
