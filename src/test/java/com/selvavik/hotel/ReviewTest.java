package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.mvp.Comment.RatingComment.RatingCommentActivity;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.widget.TagGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.State;

/** Reviews: rating a stay from its order, and the picture comment flow. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    private MainActivity main;
    private Activity detail;

    /** A signed-in user's order booked and paid through the app's own calls, its stay then past its check-out. */
    private String pastStay(String phone) throws Exception {
        main = AppRun.startMain();
        AppRun.login(phone);
        AppRun.backend().state().setBalance(phone, 1000);
        String in = TimeUtil.getTodayStr("yyyy-MM-dd");
        String out = TimeUtil.getTomorowStr("yyyy-MM-dd");
        Hotel hotel = InmallProtocol.searchHotels("上海", "31.2304", "121.4737", in, out, "10", "0").getHotels().get(0);
        Order order = new Order();
        order.setHid(hotel.getHid());
        order.setRoomType(AppRun.backend().state().hotelById.get(hotel.getHid()).getJSONArray("rooms").getJSONObject(0).getString("id"));
        order.setRatePlanId("std");
        order.setCheckIn(in);
        order.setCheckOut(out);
        order.setRoomNum(1);
        order.setRealCheckName("张三");
        order.setRealCheckPhone(phone);
        OrderCreateInfo created = InmallProtocol.orderCreate(order);
        String innerId = created.getInnerId();
        InmallProtocol.payCommit(innerId, "balance", "", "", "0");
        State.Order stored = AppRun.backend().state().orders.get(innerId);
        stored.checkIn = LocalDate.now().minusDays(2).toString();
        stored.checkOut = LocalDate.now().minusDays(1).toString();
        return innerId;
    }

    /** The order's detail screen, as the order list opens it, and its comment button. */
    private Activity ratingFromDetail(String innerId) throws Exception {
        OrderDetailActivity.launch(main, innerId, OrderDetailActivity.ORDER_LIST);
        detail = AppRun.next();
        final TextView button = (TextView) detail.findViewById(R.id.btn_comment);
        AppRun.waitFor(() -> "去点评".equals(button.getText().toString()));
        button.performClick();
        final Activity rating = AppRun.next();
        AppRun.waitFor(() -> rating.findViewById(R.id.rating_hotelinfo).getVisibility() == View.VISIBLE);
        AppRun.idle(1000);
        return rating;
    }

    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /** The showing dialog with the given text. */
    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            for (TextView v : all(d.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                if (d.isShowing() && text.equals(v.getText().toString())) {
                    return d;
                }
            }
        }
        return null;
    }

    @Test
    public void rateAStayAndReadItBack() throws Exception {
        String innerId = pastStay("13900015001");
        Activity rating = ratingFromDetail(innerId);
        System.out.println("SCREEN " + AppRun.screen(rating));
        List<RatingBar> bars = all(rating.getWindow().getDecorView(), RatingBar.class, new ArrayList<RatingBar>());
        for (RatingBar bar : bars) {
            bar.setRating(4);
        }
        AppRun.idle(1500);
        List<TagGroup.TagView> tags = all(rating.getWindow().getDecorView(), TagGroup.TagView.class, new ArrayList<TagGroup.TagView>());
        System.out.println("TAGS " + tags.size());
        tags.get(0).performClick();
        ((EditText) rating.findViewById(R.id.content_container)).setText("房间干净，早餐不错，下次还来");
        rating.findViewById(R.id.rating_commit).performClick();
        AppRun.waitFor(() -> dialog("评论成功") != null);
        dialog("评论成功").findViewById(R.id.positive_btn).performClick();
        assertTrue(rating.isFinishing());
        final TextView button = (TextView) detail.findViewById(R.id.btn_comment);
        AppRun.waitFor(() -> "查看点评".equals(button.getText().toString()));
        button.performClick();
        final Activity mine = AppRun.next();
        AppRun.waitFor(() -> mine.findViewById(R.id.rating_hotelinfo).getVisibility() == View.VISIBLE);
        System.out.println("MINE " + AppRun.screen(mine));
        for (RatingBar bar : all(mine.getWindow().getDecorView(), RatingBar.class, new ArrayList<RatingBar>())) System.out.println("BAR " + bar.getRating());
        System.out.println("REVIEW " + AppRun.backend().state().orders.get(innerId).review);
    }
}
