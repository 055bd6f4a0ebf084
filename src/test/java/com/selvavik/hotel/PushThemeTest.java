/*
 * Covers the debug screens that list network requests and the handling of push messages. The debug
 * switch is a hidden input in the city search box that takes effect only when the application is
 * flagged debuggable. debugOff clears the static flags and the debuggable bit after every test,
 * because statics and the application's info would otherwise carry into later tests. push builds a
 * MiPushMessage and broadcasts it explicitly to MessageReceiver. The test then follows the link or
 * notification the receiver produced.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.Function;
import com.selvavik.hotel.log.debuglog.DebugActivity;
import com.selvavik.hotel.log.debuglog.LogActivity;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.push.MessageReceiver;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SwitchActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Job 11: debug log screens and push messages, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PushThemeTest {

    @After
    public void debugOff() {
        // Constants.DEBUG and Function.CLOSE_ENCRYPT are static and the application info is
        // shared, so all three go back to their defaults after each test.
        Constants.DEBUG = false;
        Function.CLOSE_ENCRYPT = false;
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void debugLogShowsTheRequests() throws Exception {
        MainActivity main = WebAndChatTest.start(null);
        Activity before = WebAndChatTest.more(main);
        // Before the switch is on, the more screen has no debug entry.
        assertFalse(AppRun.screen(before).contains("调试"));
        before.finish();
        // the hidden input in the city search box turns the debug switch on, in a debuggable build only
        AppRun.tap(main.findViewById(R.id.search_rb));
        AppRun.tap(main.findViewById(R.id.city_view));
        final Activity city = AppRun.next();
        AppRun.waitFor(() -> city.findViewById(R.id.searchBox).getVisibility() == View.VISIBLE);
        // Typed while the app is not debuggable, the input leaves DEBUG off.
        AppRun.type((EditText) city.findViewById(R.id.searchBox), "@greedisgood");
        assertFalse(Constants.DEBUG);
        // With the debuggable bit set, the same input turns DEBUG on and clears the search box.
        city.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppRun.type((EditText) city.findViewById(R.id.searchBox), "@greedisgood");
        assertTrue(Constants.DEBUG);
        assertEquals("", ((EditText) city.findViewById(R.id.searchBox)).getText().toString());
        city.finish();

        Activity more = WebAndChatTest.more(main);
        AppRun.tapText(more.getWindow().getDecorView(), "调试");
        Activity debug = AppRun.next();
        assertEquals(DebugActivity.class, debug.getClass());
        AppRun.tapText(debug.getWindow().getDecorView(), "查看网络日志");
        Activity log = AppRun.next();
        assertEquals(LogActivity.class, log.getClass());
        AppRun.idle(100);
        // each request made since is an entry; tapped, it shows the whole request and its answer
        String entry = AppRun.screen(log).stream().filter(t -> t.contains(AppRun.backend().url())).findFirst().get();
        AppRun.tapText(log.getWindow().getDecorView(), entry);
        // The opened entry shows the request's answer, including the "stat":1 reply.
        assertTrue(AppRun.screen(log).stream().anyMatch(t -> t.contains("请求结果:{\"stat\":1")));
    }

    /** Delivers a message to the app's push receiver as the push service does. */
    private static void push(boolean notified, String title, String description, String... extras) {
        MiPushMessage m = new MiPushMessage();
        // nanoTime gives each message a distinct id.
        m.setMessageId("m" + System.nanoTime());
        m.setNotified(notified);
        m.setTitle(title);
        m.setDescription(description);
        HashMap<String, String> extra = new HashMap<String, String>();
        // extras are read as key, value pairs, so they must come in pairs: "t", "url" becomes
        // t=url.
        for (int i = 0; i < extras.length; i += 2) {
            extra.put(extras[i], extras[i + 1]);
        }
        m.setExtra(extra);
        Context app = RuntimeEnvironment.getApplication();
        // setClass makes the broadcast explicit, so only MessageReceiver gets it; the idle after
        // it lets the receiver run.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setClass(app, MessageReceiver.class)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, m));
        AppRun.idle(100);
    }

    @Test
    public void pushMessageOpensTheOrder() throws Exception {
        WebAndChatTest.start("13800001603");
        String oid = OrdersTest.book("00100001", "R1", "13800001603").getInnerId();
        // A message already shown (notified true) with t=orderdetail and the order's id makes the
        // receiver start a link intent right away.
        push(true, "订单已确认", "您的订单已确认", "t", "orderdetail", "orderid", oid);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link intent must resolve to SwitchActivity through the package manager.
        assertEquals(SwitchActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Building SwitchActivity with the link makes it start the order's detail.
        Robolectric.buildActivity(SwitchActivity.class, link).setup();
        final Activity detail = AppRun.next();
        assertEquals(OrderDetailActivity.class, detail.getClass());
        AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.orderStatus_tv)).getText().length() > 0);
        assertTrue(AppRun.screen(detail).containsAll(java.util.Arrays.asList(AppRun.backend().state().orders.get(oid).outId, "张三", "待支付")));

        // a message not yet shown becomes a notice that opens the same link
        push(false, "", "周末特惠开始了", "t", "url", "v", AppRun.backend().url() + "/page/weekend");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("周末特惠开始了", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification opens the app-scheme link built from the extras, with the URL in v
        // encoded by Uri.encode.
        assertEquals(Uri.parse("innmall://innmall?t=url&v=" + Uri.encode(AppRun.backend().url() + "/page/weekend")),
                shadowOf(n.contentIntent).getSavedIntent().getData());
    }
}
