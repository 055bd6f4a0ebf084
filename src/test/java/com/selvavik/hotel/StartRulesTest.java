/*
 * Robolectric tests for what the app does around start-up, against the test backend: the version
 * check and the APK download, the splash image URL kept in preferences, the city table's versioned
 * replacement, the notice pull loop, the promotion pages and the agreement dialog on the splash
 * screen. Several tests change the backend's State to reach their case and put the seed value back
 * in a finally block, so tests that run later see the seed again. launch builds SplashActivity as
 * a later launch would, and newPullLoop clears PullTaskManager's static instance so a test starts
 * with a fresh pull loop.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.CityDBHelper;
import com.selvavik.hotel.data.CityDbUtils;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.DownloadApkService;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SplashActivity;
import com.selvavik.hotel.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The rules the start rests on: version check and update file, splash image, city table, agreement. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    /**
     * The Robolectric application, used for preferences, the cache directory and started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionCheckOffersUpdateAndDownloadsTheFile() throws Exception {
        MainActivity main = AppRun.startMain();
        // The main screen checks the version on start and offers 5.2.0 in a dialog.
        AppRun.waitFor(() -> AppRun.screen(main).contains("马上更新"));
        assertTrue(AppRun.screen(main).toString().contains("发现新版本 5.2.0"));

        // The update button only records a started service under Robolectric, so the test builds
        // the service from that intent and runs startCommand itself.
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadApkService.class, service).create().startCommand(0, 1);
        // The cached file name carries the offered version.
        File apk = new File(app.getCacheDir(), "innMall_5.2.0.apk");
        // Waits until the service, once its download is done, starts the ACTION_VIEW install
        // intent.
        AppRun.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads the cached file through the app's provider
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(apk.length() > 0);
        // The content URI resolves to the same file: its size through the provider equals the
        // cached file's length.
        assertEquals(apk.length(), app.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
        assertTrue(AppRun.backend().log().contains("DOWNLOAD hotel-5.2.0.apk"));

        // asked by the user (我的, 更多, the version) with the offered version equal to the
        // client's: no dialog, a toast
        Backend b = AppRun.backend();
        // The offered version is saved so the finally block can restore it.
        String offered = b.state().version.getString("server_version");
        b.state().version.put("server_version", Constants.CLIENT_VERSION);
        try {
            AppRun.tap(main.findViewById(R.id.usercenter_rb));
            AppRun.waitFor(() -> AppRun.screen(main).contains("更多"));
            Activity more = UserCentreTest.open(main, "更多");
            AppRun.tap(more.findViewById(R.id.app_version));
            // The toast's text is read from its view through the support library's text id.
            AppRun.waitFor(() -> ShadowToast.getLatestToast() != null && "悄悄告诉你哟，这已经是最新版啦~".equals(
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.support.v4.R.id.text)).getText().toString()));
        } finally {
            b.state().version.put("server_version", offered);
        }
    }

    @Test
    public void splashImageKeptForTheNextLaunchOrCleared() throws Exception {
        AppRun.startMain();
        String url = AppRun.backend().url() + "/img/splash.png";
        // After a start with the seed data, the app stores the backend's splash image URL in
        // preferences.
        AppRun.waitFor(() -> url.equals(Preferences.getString(app, "splashImageUrl", "")));

        Backend b = AppRun.backend();
        // The backend now offers no splash image, so a launch shows the default splash view rather
        // than the local image.
        b.state().splashImage = null;
        try {
            Activity splash = launch();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_view).getVisibility());
            assertEquals(View.GONE, splash.findViewById(R.id.local_splash).getVisibility());
            // The default "x" makes this wait pass only once the key holds an empty string, not
            // while the key is missing.
            AppRun.waitFor(() -> "".equals(Preferences.getString(app, "splashImageUrl", "x")));
        } finally {
            b.state().splashImage = "/img/splash.png";
        }
        Activity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.local_splash).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_view).getVisibility());
    }

    @Test
    public void cityTableReplacedWhenTheListIsNewerOnly() throws Exception {
        // A city not in the backend's list marks the old table: its disappearance shows the table
        // was replaced.
        CityDbUtils.insertHistoryCity(app, city("旧城"));
        AppRun.startMain();
        // Waits for both the stored list version and a city from the new list.
        AppRun.waitFor(() -> "20240601".equals(cityVersion()) && cityNames().contains("杭州"));
        List<String> names = cityNames();
        assertFalse(names.contains("旧城"));
        assertTrue(names.contains("上海"));

        // the stored version is current: stat 2, the table stays as it is
        CityDbUtils.insertHistoryCity(app, city("新城"));
        // Log lines from earlier launches are skipped by only accepting a match at or past this
        // size.
        int before = AppRun.backend().log().size();
        launch();
        AppRun.waitFor(() -> AppRun.backend().log()
                .lastIndexOf("CITYLIST versionDate 20240601 current 20240601 (up to date)") >= before);
        // Leaves time for any late replacement to land before the table is checked.
        Thread.sleep(300);
        AppRun.idle(100);
        assertTrue(cityNames().contains("新城"));
        assertEquals("20240601", cityVersion());
    }

    /** A new process: no pull loop of an earlier test's main screen. */
    private static void newPullLoop() throws Exception {
        // Clears the static instance so the next getInstance call builds a new manager and pull
        // loop.
        java.lang.reflect.Field single = PullTaskManager.class.getDeclaredField("mPullTaskManager");
        single.setAccessible(true);
        single.set(null, null);
    }

    @Test
    public void signedInUserGetsTheNoticesPulled() throws Exception {
        newPullLoop();
        // Points the app's host at the test backend before login.
        Constants.HOST = AppRun.backend().url();
        AppRun.login("13900000601");
        AppRun.startMain();
        assertTrue(Constants.haveAccount());
        // Waits until the pull loop reports the user-centre notice as "1".
        AppRun.waitFor(() -> "1".equals(PullTaskManager.getInstance().getUserCenterNotice()));
    }

    /**
     * The 优惠 tab has a dot while there are activities the user has not seen; the tab shows the
     * activities page, and the activities shown are no longer new.
     */
    @Test
    public void promotionTabShowsItsPageAndClearsItsDot() throws Exception {
        newPullLoop();
        MainActivity main = AppRun.startMain();
        AppRun.waitFor(() -> PullTaskManager.getInstance().getNotice("activity") != null);
        // The seed holds one activity the user has not seen.
        assertEquals(1, PullTaskManager.getInstance().getNotice("activity").getCount());

        AppRun.tap(main.findViewById(R.id.promotion_rb));
        // Tapping the tab clears the notice at once, before the page loads.
        assertNull(PullTaskManager.getInstance().getNotice("activity"));
        AppRun.idle(400);
        // The promotion page's WebView sits inside fragmentgp2.
        ShadowWebView web = shadowOf(AppRun.views(main.findViewById(R.id.fragmentgp2), WebView.class).get(0));
        assertTrue(web.getLastLoadedUrl().startsWith(AppRun.backend().url() + "/home/union/promotion"));
        // what the browser gets with the page's headers
        HttpURLConnection page = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        // Sends the same extra headers the WebView was given, so the backend answers as it would
        // the browser.
        for (Map.Entry<String, String> h : web.getLastAdditionalHttpHeaders().entrySet()) {
            page.setRequestProperty(h.getKey(), h.getValue());
        }
        assertEquals(200, page.getResponseCode());
        String html = new java.util.Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("会员日") && html.contains("/page/memberday"));
        // Once the page has been served, the backend's pull list holds no activity notice.
        for (PullModel notice : InmallProtocol.pullList().getItems()) {
            assertFalse("activity".equals(notice.getSubject()));
        }
    }

    /** The home promotion 提前预订 opens its page (its schedule runs all day). */
    @Test
    public void homePromotionOpensItsPage() throws Exception {
        MainActivity main = AppRun.startMain();
        ViewGroup row = main.findViewById(R.id.ll_preferentialView);
        // The row must have both promotions and the second must be visible before it is tapped.
        AppRun.waitFor(() -> row.getChildCount() == 2 && AppRun.onScreen(row.getChildAt(1)));
        AppRun.tap(row.getChildAt(1));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppRun.backend().url() + "/page/early", page.getStringExtra("url"));
    }

    /** A forced update answered to the open-app report opens the upgrade page over the start. */
    @Test
    public void forcedUpdateOpensTheUpgradePage() throws Exception {
        Backend b = AppRun.backend();
        b.state().version.put("force", "1");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Lets the agreement dialog show; agreeing continues the start, and the forced-update
            // answer opens WebViewActivity on the upgrade page.
            AppRun.idle(600);
            AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.agree));
            AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(b.url() + "/page/upgrade", page.getStringExtra("url"));
        } finally {
            b.state().version.put("force", "0");
        }
    }

    @Test
    public void decliningTheAgreementFinishes() throws Exception {
        AppRun.backend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.idle(600);
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.unagree));
        assertTrue(splash.isFinishing());
        // Runs past any delayed start; after declining, no activity is started and the agreement
        // stays unset.
        AppRun.idle(2100);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(((InnmallApp) app).isAgreeProtocol());
    }

    /** The launcher activity again, on a later launch (the agreement is stored). */
    private Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A short idle lets the launch's own posted work run before the caller checks the screen.
        AppRun.idle(100);
        return splash;
    }

    /**
     * Only cityName matters to these checks; the pinyin and header fields get fixed filler values.
     */
    private static City city(String name) {
        City c = new City();
        c.cityName = name;
        c.pinyin = "x";
        c.PY_Sample = "x";
        c.header = "X";
        return c;
    }

    private String cityVersion() {
        // The stored city list version, or null when none has been stored.
        return app.getSharedPreferences("cityVersion", Context.MODE_PRIVATE).getString("cityVersion", null);
    }

    private List<String> cityNames() {
        List<String> names = new ArrayList<String>();
        // Reads every name in the city table in cursor order; the cursor is closed before
        // returning.
        Cursor c = CityDBHelper.getInstance(app, 1).getReadableDatabase().rawQuery("select cityName from city", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }
}
