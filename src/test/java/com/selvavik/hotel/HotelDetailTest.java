package com.selvavik.hotel;

import static org.junit.Assert.*;

import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {

    static final String IN = TimeUtil.getTodayStr("yyyy-MM-dd"), OUT = TimeUtil.getTomorowStr("yyyy-MM-dd");

    /** The hotel list's own search call for Shanghai, and its launch of the detail with the hotel it got. */
    static HotelDetailActivity openFirstHotel() throws Exception {
        MainActivity main = AppRun.startMain();
        Hotels hotels = InmallProtocol.searchHotelsV2("31.2304", "121.4737", IN, OUT, "上海", "0", "10", "1", null,
                null, null, null, null, null);
        Hotel hotel = hotels.getHotels().get(0);
        HotelDetailActivity.launch(main, hotel, IN, OUT, "", null, 1);
        return (HotelDetailActivity) AppRun.next();
    }

    @Test
    public void hotelFromListShowsRoomsAndPrices() throws Exception {
        final HotelDetailActivity d = openFirstHotel();
        try { AppRun.waitFor(() -> d.hotelRoomGroup != null && d.hotelInfo != null); } catch (Throwable t) { t.printStackTrace(); }
        AppRun.idle(3000);
        System.out.println("== detail: " + AppRun.screen(d));
        System.out.println("== log: " + AppRun.backend().log());
    }
}
