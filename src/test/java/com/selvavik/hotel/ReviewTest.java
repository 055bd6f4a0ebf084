/*
 * Drives the review flow end to end under Robolectric. pastStay books and pays an order through
 * the app's own protocol calls, then moves that order's stored dates into the past in the
 * backend's state. fromDetail walks the orders tab to the order's detail and opens the rating
 * screen from its comment button. The tests rate with synthetic touches, check the review the
 * backend stored, and open the same detail again to read the review back. The main and detail
 * fields are shared by these helpers within one test, so pastStay must run before fromDetail.
 */
package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;
import com.selvavik.hotel.widget.TagGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.State;

/** Reviews: rating a stay from its order, and reading the review back. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * Set by pastStay; fromDetail taps this screen's tabs, so it must be set first.
     */
    private MainActivity main;
    /**
     * Null until fromDetail first opens the order's detail. Later calls reuse that same screen and
     * only wait for its comment button's label to change.
     */
    private Activity detail;

    /**
     * A signed-in user's order, booked and paid through the app's own calls on the first hotel of
     * the app's hotel-list search, its stay then past its check-out.
     */
    private String pastStay(String phone) throws Exception {
        main = AppRun.startMain();
        AppRun.login(phone);
        // Funds the account so the later payCommit with the balance method has money to draw on.
        AppRun.backend().state().setBalance(phone, 1000);
        String in = TimeUtil.getTodayStr("yyyy-MM-dd");
        // Searches around the given coordinates for a stay from today to tomorrow and takes the
        // first hotel returned; get(0) throws if the search returns none.
        Hotel hotel = InmallProtocol.searchHotelsV2("31.2304", "121.4737", in, TimeUtil.getTomorowStr("yyyy-MM-dd"), "上海", "0", "10", "1",
                null, null, null, null, null, null).getHotels().get(0);
        Order order = new Order();
        order.setHid(hotel.getHid());
        // The room type is the id of the first room in the backend's own record of that hotel, not
        // a value from the search result.
        order.setRoomType(AppRun.backend().state().hotelById.get(hotel.getHid()).getJSONArray("rooms").getJSONObject(0).getString("id"));
        order.setRatePlanId("std");
        order.setCheckIn(in);
        order.setRoomNum(1);
        order.setRealCheckName("张三");
        order.setRealCheckPhone(phone);
        // The inner id is the key for the payment call and for the backend's orders map below.
        String innerId = InmallProtocol.orderCreate(order).getInnerId();
        InmallProtocol.payCommit(innerId, "balance", "", "", "0");
        State.Order stored = AppRun.backend().state().orders.get(innerId);
        // The dates are rewritten after payment, directly on the backend's stored order: two days
        // ago to yesterday, so the order the app reads back lies wholly in the past.
        stored.checkIn = LocalDate.now().minusDays(2).toString();
        stored.checkOut = LocalDate.now().minusDays(1).toString();
        return innerId;
    }

    /** The order's detail from the orders tab, then its comment button showing the given text; the rating screen. */
    private Activity fromDetail(String innerId, String button) throws Exception {
        // Only the first call walks from the orders tab; a second call in the same test starts
        // from the detail already open.
        if (detail == null) {
            AppRun.tap(main.findViewById(R.id.orderlist_rb));
            ListView list = ((PullToRefreshListView) main.findViewById(R.id.orderList_lv)).getRefreshableView();
            // The list fills asynchronously, so the position is looked up again on each poll until
            // the order's row is there; it is then looked up once more for the tap.
            AppRun.waitFor(() -> at(list, innerId) >= 0);
            AppRun.tapRow(list, at(list, innerId));
            detail = AppRun.next();
        }
        final TextView b = (TextView) detail.findViewById(R.id.btn_comment);
        // The label tells the two states apart, 去点评 before a review and 查看点评 after one, and
        // waiting on it also waits for the detail to load.
        AppRun.waitFor(() -> button.equals(b.getText().toString()));
        AppRun.tap(b);
        final Activity rating = AppRun.next();
        AppRun.waitFor(() -> !tags(rating).isEmpty()); // loaded, and the impressions faded in
        return rating;
    }

    /** The position of the order in the list, or -1. */
    private static int at(ListView list, String innerId) {
        // Checking the adapter in the loop condition returns -1 while the list is still empty,
        // instead of failing. Rows that are not an Order are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Order && innerId.equals(((Order) item).getOrderId())) {
                return i;
            }
        }
        return -1;
    }

    private static List<RatingBar> bars(Activity a) {
        // Every RatingBar under the window's decor view, in the order AppRun.views yields them.
        return AppRun.views(a.getWindow().getDecorView(), RatingBar.class);
    }

    /**
     * The texts of all tag views on the screen; the list is empty until the impressions are shown.
     */
    private static List<String> tags(Activity a) {
        List<String> out = new ArrayList<String>();
        for (TagGroup.TagView t : AppRun.views(a.getWindow().getDecorView(), TagGroup.TagView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps the rating bar where its given star is, as a person does. */
    private static void rate(RatingBar bar, int stars) {
        assertTrue("not on the screen: a rating bar", AppRun.onScreen(bar));
        // Aims at the middle of the chosen star inside the padding. For example, a bar 250 px wide
        // with no padding and 5 stars, asked for 4, gets x = 250 × 3.5 / 5 = 175, inside the
        // fourth star's 150 to 200 span.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap at that point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The showing dialog with the given text. */
    private static Dialog dialog(String text) {
        // ShadowDialog lists every dialog ever shown. The isShowing check skips dismissed ones, so
        // an earlier dialog with the same text is not returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppRun.find(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    /** The impressions' fade runs to its end: the animation library keeps running animations across tests. */
    @After
    public void letAnimationsEnd() {
        AppRun.idle(2000);
    }

    @Test
    public void rateAStayAndReadItBack() throws Exception {
        // Uses a different phone number from the other test.
        String innerId = pastStay("13900015001");
        Activity rating = fromDetail(innerId, "去点评");
        List<String> screen = AppRun.screen(rating);
        // The rating screen shows its title together with the order's room type and a one-night
        // stay.
        assertTrue(screen.toString(), screen.contains("发表点评") && screen.contains("双床房") && screen.contains("1晚"));
        // Every bar gets 4 stars, which is why the total score and each aspect's score read 4
        // below.
        for (RatingBar bar : bars(rating)) {
            rate(bar, 4);
        }
        // Lets the impressions offered for this score appear before one is tapped.
        AppRun.idle(1000);
        // The backend stores the chosen impression as an id, not as its text; see the tags
        // assertion below.
        AppRun.tapText(rating, "干净卫生");
        AppRun.type((TextView) rating.findViewById(R.id.content_container), "房间干净，早餐不错，下次还来");
        AppRun.tap(rating.findViewById(R.id.rating_commit));
        AppRun.waitFor(() -> dialog("评论成功") != null);
        AppRun.tap(dialog("评论成功").findViewById(R.id.positive_btn));
        assertTrue(rating.isFinishing());
        // The backend saves the review on the stored order. The total score is an integer, while
        // each aspect's score is kept as the string 4.0.
        JSONObject review = AppRun.backend().state().orders.get(innerId).review;
        assertEquals(4, review.getIntValue("score"));
        assertEquals("4.0", review.getJSONObject("scores").getString("facility"));
        assertEquals("[\"1\"]", review.getJSONArray("tags").toJSONString());

        Activity mine = fromDetail(innerId, "查看点评"); // the detail reloaded on the review posted
        screen = AppRun.screen(mine);
        assertTrue(screen.toString(), screen.contains("我的点评") && screen.contains("房间干净，早餐不错，下次还来") && screen.contains("4分"));
        assertEquals("[干净卫生]", tags(mine).toString());
        // The read-back screen shows five bars. Each is an indicator, so it only shows the stored
        // 4 stars and cannot be changed.
        assertEquals(5, bars(mine).size());
        for (RatingBar bar : bars(mine)) {
            assertEquals(4f, bar.getRating(), 0f);
            assertTrue(bar.isIndicator());
        }
        // The commit button is hidden in read-back mode.
        assertEquals(View.GONE, mine.findViewById(R.id.rating_commit).getVisibility());
    }

    @Test
    public void reviewRulesOnTheScreen() throws Exception {
        String innerId = pastStay("13900015003");
        Activity rating = fromDetail(innerId, "去点评");
        assertTrue(AppRun.screen(rating).toString(), tags(rating).contains("干净卫生"));
        AppRun.tap(rating.findViewById(R.id.rating_commit)); // no star given yet
        Dialog noScore = dialog("请为酒店打分");
        assertNotNull(noScore);
        // The negative button only closes the dialog; the rating screen stays open for the missing
        // score.
        AppRun.tap(noScore.findViewById(R.id.negtive_btn));
        rate(bars(rating).get(0), 2); // a low total score offers the low impressions
        AppRun.idle(1000);
        // The exact list and its order: only the three low impressions remain.
        assertEquals("[房间偏小, 隔音较差, 服务一般]", tags(rating).toString());

        // Now there is a score but no text, so the next prompt asks for the content.
        AppRun.tap(rating.findViewById(R.id.rating_commit));
        Dialog tips = dialog("请填写点评内容");
        assertNotNull(tips);
        AppRun.tap(tips.findViewById(R.id.negtive_btn));
        // Two characters, below the five-character minimum that the next dialog names.
        AppRun.type((TextView) rating.findViewById(R.id.content_container), "还行");
        AppRun.tap(rating.findViewById(R.id.rating_commit));
        assertNotNull(dialog("至少写5个字"));
        // After idling, nothing has been stored and the screen is still open: none of the three
        // refused commits reached the backend.
        AppRun.idle(500);
        assertNull(AppRun.backend().state().orders.get(innerId).review);
        assertFalse(rating.isFinishing());
    }
}
