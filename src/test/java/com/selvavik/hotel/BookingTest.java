package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.order.OrderConfirmActivity;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.widget.HuoliInputItem;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/** Booking a room from a hotel's detail: confirm, pay (balance, third parties), success. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** From the main screen, as the user: the hotel list's detail screen, then a room's book button; the confirm screen. */
    private OrderConfirmActivity confirm(String phone) throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.login(phone);
        String in = TimeUtil.getTodayStr("yyyy-MM-dd");
        String out = TimeUtil.getTomorowStr("yyyy-MM-dd");
        Hotel hotel = InmallProtocol.searchHotels("上海", "31.2304", "121.4737", in, out, "10", "0").getHotels().get(0);
        HotelDetailActivity.launch(main, hotel, in, out, "", null, 1);
        final Activity detail = AppRun.next();
        final List<View> buttons = new ArrayList<View>();
        AppRun.waitFor(() -> {
            buttons.clear();
            find(detail.getWindow().getDecorView(), R.id.order_btn, buttons);
            return !buttons.isEmpty();
        });
        System.out.println("== detail: " + AppRun.screen(detail));
        buttons.get(0).performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        OrderConfirmActivity c = (OrderConfirmActivity) AppRun.next();
        AppRun.idle(300);
        System.out.println("== confirm: " + AppRun.screen(c));
        return c;
    }

    private static void find(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id && v.getTag() instanceof HotelDetailResult.Room) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Types into the form row of the given id (guestname, contactphone), as the user does. */
    private static void type(Activity a, String id, String text) {
        List<View> rows = new ArrayList<View>();
        findTagged(a.getWindow().getDecorView(), rows);
        for (View row : rows) {
            if (id.equals(((OrderFormItem) row.getTag()).getId())) {
                ((HuoliInputItem) row).setText(text);
            }
        }
    }

    private static void findTagged(View v, List<View> out) {
        if (v instanceof HuoliInputItem && v.getTag() instanceof OrderFormItem) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findTagged(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void bookAndPayFromBalance() throws Exception {
        OrderConfirmActivity c = confirm("13900001001");
        AppRun.backend().state().setBalance("13900001001", 1000);
        type(c, "guestname", "张三");
        c.findViewById(R.id.orderBtnView).performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity pay = AppRun.next();
        AppRun.waitFor(() -> pay.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        System.out.println("== pay: " + AppRun.screen(pay));
        pay.findViewById(R.id.pay_btn).performClick();
        AppRun.idle(1000);
        AppRun.waitFor(() -> AppRun.backend().log().toString().contains("by balance"));
        System.out.println("== log: " + AppRun.backend().log());
        System.out.println("== after: " + AppRun.screen(pay) + " toast " + ShadowToast.getTextOfLatestToast());
    }
}
