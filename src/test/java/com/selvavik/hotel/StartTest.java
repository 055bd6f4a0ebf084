/*
 * Drives a first start in Robolectric from the launch intent to the main screen, checking the
 * agreement dialog, the hand-over from the splash to MainActivity, and that only one launcher
 * entry is declared. Each step idles the main looper so delayed posts run before the next check.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The start, as a new user sees it: the launcher activity with the backend replacement behind it,
 * the agreement dialog, then the main screen. Prints each screen (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAgreementThenMainScreen() throws Exception {
        AppRun.backend();
        // The intent a launcher would send, so the splash receives the same action and category as
        // when it is started from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        AppRun.idle(600);
        List<String> agreement = AppRun.screen(splash);
        System.out.println("== start screen: " + agreement);
        // The agreement is a dialog over the splash, so the latest dialog Robolectric recorded is
        // the one checked here and tapped next.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.agree));
        AppRun.idle(2100);
        Activity main = AppRun.next();
        AppRun.idle(1000);
        System.out.println("== main screen: " + AppRun.screen(main));
        assertEquals(MainActivity.class, main.getClass());
        // The splash must finish itself once it has started the main screen.
        assertTrue(splash.isFinishing());
        // one launcher icon: the entry is the launcher alias the main screen switches to
        Intent icons = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(icons, 0).size());
    }
}
