package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.SimpleWebViewActivity;
import com.selvavik.hotel.view.SplashActivity;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Job 11: web pages and their bridge, customer-service chat, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class WebAndChatTest {

    /**
     * Waits for the upgrade prompt's text before dismissing the latest dialog, so the dismiss hits
     * that prompt and not an earlier one. A null phone skips login and leaves the app signed out.
     */
    static MainActivity start(String phone) throws Exception {
        final MainActivity main = AppRun.startMain();
        AppRun.waitFor(() -> AppRun.screen(main).contains("软件升级"));
        ShadowDialog.getLatestDialog().dismiss();
        if (phone != null) {
            AppRun.login(phone);
        }
        return main;
    }

    /** The more page, from the user-centre tab. */
    static Activity more(MainActivity main) throws Exception {
        // Reaches the more page through the user-centre tab and returns only once the feedback
        // entry is drawn, so callers can tap it straight away.
        AppRun.tap(main.findViewById(R.id.usercenter_rb));
        AppRun.waitFor(() -> AppRun.screen(main).contains("更多"));
        AppRun.tapText(main.findViewById(R.id.itemviewgroup), "更多");
        final Activity more = AppRun.next();
        AppRun.waitFor(() -> AppRun.screen(more).contains("意见反馈"));
        return more;
    }

    /**
     * Takes the first WebView under the decor view. get(0) throws if the page holds none.
     */
    static ShadowWebView web(Activity activity) {
        return shadowOf(AppRun.views(activity.getWindow().getDecorView(), WebView.class).get(0));
    }

    @Test
    public void chatMessageAndPictureGetTheServiceReplies() throws Exception {
        // Each test signs in with its own phone number, so backend log lines can be matched to
        // that test.
        Activity more = more(start("13800001601"));
        AppRun.tapText(more.getWindow().getDecorView(), "意见反馈");
        final Activity chat = AppRun.next();
        assertEquals(ConsumerServiceActivity.class, chat.getClass());
        AppRun.waitFor(() -> AppRun.screen(chat).contains("您好，有问题请在这里反馈"));
        EditText input = chat.findViewById(R.id.edt_service_center_input);
        AppRun.type(input, "我想申请退款");
        // the keyboard's send key
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRun.waitFor(() -> AppRun.screen(chat).contains(
                "取消已支付的订单后，款项会原路退回到您的钱包余额，可在钱包明细中查看。"));
        // The backend logs "MESSAGE <phone> <text>", which proves the text reached the server
        // under the signed-in number.
        assertTrue(AppRun.backend().log().contains("MESSAGE 13800001601 我想申请退款"));

        // a picture from the album is uploaded and answered too
        File pic = new File(chat.getCacheDir(), "pic.jpg");
        // A real 40×30 JPEG is written so the upload has a file that decodes.
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppRun.tap(chat.findViewById(R.id.btn_service_center_extra));
        AppRun.tap(chat.findViewById(R.id.selphoto));
        // the album hands back the picked file
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<String>();
        files.add(pic.getPath());
        // The picked paths come back as a string list under "albums".
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("albums", files));
        AppRun.waitFor(() -> AppRun.backend().log().stream().anyMatch(l -> l.startsWith("MESSAGE 13800001601 [图片]")));
        // The count of exactly 1 checks that the picture gets a single reply, not a repeated one.
        AppRun.waitFor(() -> AppRun.screen(chat).stream().filter(t -> t.startsWith("您好，客服已收到")).count() == 1);

        // the talk is kept: opened again, it shows from the phone's store
        chat.finish();
        AppRun.tapText(more.getWindow().getDecorView(), "意见反馈");
        final Activity again = AppRun.next();
        AppRun.waitFor(() -> AppRun.screen(again).contains("我想申请退款"));
    }

    @Test
    public void webPageAnswersItsBridgeCalls() throws Exception {
        Activity more = more(start("13800001602"));
        AppRun.tapText(more.getWindow().getDecorView(), "用户协议");
        final Activity page = AppRun.next();
        assertEquals(WebViewActivity.class, page.getClass());
        // Gives the page time to load before its WebView is inspected.
        AppRun.idle(500);
        ShadowWebView web = web(page);
        WebView view = AppRun.views(page.getWindow().getDecorView(), WebView.class).get(0);
        // the app's own page is a trusted host: it gets the session header and the user's id
        assertTrue(web.getLastLoadedUrl().startsWith(AppRun.backend().url() + "/page/agreement?uid=" + Constants.uid + "&p="));
        assertEquals(Constants.TOKEN, web.getLastAdditionalHttpHeaders().get("Authorization"));
        assertFalse(web.getLastAdditionalHttpHeaders().get("PP").isEmpty());
        String agreement = web.getLastLoadedUrl();

        // the page asks for the signed-in user: its callback is run at once
        web.getWebViewClient().shouldOverrideUrlLoading(view, "innmall://logininnmall?callback=onLogin");
        assertEquals("javascript:onLogin()", web.getLastLoadedUrl());
        // a link to a hotel opens its page
        view.loadUrl(agreement);
        web.getWebViewClient().shouldOverrideUrlLoading(view, "innmall://hoteldetail?hid=00100001");
        Intent hotel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals("00100001", ((Hotel) hotel.getSerializableExtra("hotel")).getHid());
        // a page on another host gets no answer
        view.loadUrl("http://elsewhere.example/");
        web.getWebViewClient().shouldOverrideUrlLoading(view, "innmall://hoteldetail?hid=00100001");
        // A null here means no activity was started for the foreign page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        view.loadUrl(agreement);
        // signed out, the login screen opens first
        Constants.TOKEN = null;
        Constants.uid = null;
        web.getWebViewClient().shouldOverrideUrlLoading(view, "innmall://logininnmall?callback=onLogin");
        assertEquals(PhoneLoginCommitActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        // The backend is obtained before the splash screen is built, so it is in place when the
        // splash runs.
        AppRun.backend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.idle(600);
        // The agreement dialog is the latest dialog once the splash has idled.
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.agree_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // a tap on the link in the shown text
        assertTrue(AppRun.onScreen(content));
        // The second clickable span in the agreement text is tapped, and it should open the
        // privacy page in SimpleWebViewActivity.
        links[1].onClick(content);
        Activity page = AppRun.next();
        assertEquals(SimpleWebViewActivity.class, page.getClass());
        assertEquals("http://agreement.example/privacy_statement/index.html", web(page).getLastLoadedUrl());
    }
}
