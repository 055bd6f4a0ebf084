/*
 * Handles the booking action for a room on a hotel screen. verifyOrder reads the room's booking
 * status. Status 2 leads to a phone call, with a dialog to pick among several numbers. Status 1
 * fills the shared order from the hotel and room and hands it to HotelInternalOrderHelper for
 * verification. orderSwitch chooses by booking type between web verification, which first needs a
 * web session login for the hotel's group, and the same internal path.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.webhacker.LoginHelper;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Booking logic processing
 */
public class HotelOrderHelper {
    /**
     * Passed by reference to HotelInternalOrderHelper, which writes further fields into this same
     * order.
     */
    Order order;
    Hotel hotel;
    Activity activity;

    public HotelOrderHelper(Order order, Hotel hotel, Activity activity) {
        this.order = order;
        this.hotel = hotel;
        this.activity = activity;
    }

    public void verifyOrder(final HotelDetailResult.Room room) {
        // The analytics event is sent before any check, so it also counts taps on rooms without
        // booking data.
        MA.onEvent("hoteldetailorder");
        if (room == null || room.getBooking() == null)
            return;
        HotelDetailResult.RoomBooking book = room.getBooking();
        if (book == null) {
            return;
        }
        // Status 2: telephone booking; status 1: online booking; anything else is not bookable
        // Call center order
        if (book.getStatus() == 2) {

            // More than one number opens a choice dialog, exactly one is dialled directly, and an
            // empty list does nothing.
            ArrayList<KeyValueModel> tels = book.getTels();
            if (Util.getListSize(tels) > 1) {
                CustomAlertDialog dialog = new CustomAlertDialog(activity);
                // Set the phone number selection dialog
                String[] items = new String[tels.size()];
                // Dialog labels come from each entry's key, while the dialled number is its value,
                // so item positions match list indexes.
                int i = 0;
                for (KeyValueModel tel : tels) {
                    items[i++] = tel.getKey();
                }
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bounds check keeps the selection index inside the list before
                        // reading it.
                        if (which >= 0 && which < tels.size()) {// Many hotel telephones, choose the one to call
                            KeyValueModel telValue = tels.get(which);
                            ViewUtility.goTelView(activity, telValue.getValue());
                        }
                        // The dialog closes whether or not a valid number was picked.
                        dialog.dismiss();
                    }
                });
                dialog.setTitle("拨打电话");
                dialog.show();
            } else if (Util.getListSize(tels) == 1) {// If there is only one phone number, call it directly
                KeyValueModel telValue = tels.get(0);
                // A null single entry is skipped silently.
                if (telValue != null) {
                    ViewUtility.goTelView(activity, telValue.getValue());
                }
            }

        } else if (book.getStatus() == 1) { // Online booking: fill the order and verify it internally
            // fillOrder runs first so the internal helper works on an order that already holds the
            // hotel and room fields.
            fillOrder(order, room);
            orderInternal(room);
        }
    }

    /**
     * Stores the hotel and room information in the order.
     * 
     * @param order
     * @param room
     */
    private void fillOrder(Order order, final HotelDetailResult.Room room) {
        // Leaves the order unchanged when there is no booking; otherwise it defaults to one guest
        // and one room.
        if (room == null || room.getBooking() == null)
            return;
        order.setPerson(1);
        order.setRoomNum(1);
        // Default hotel payment
        order.setPayment("到店付款");
        // Hotel information
        order.setHid(hotel.getHid());
        order.setHotelName(hotel.getName());
        order.setHotelTel(hotel.getPhone());
        order.setHotelAddress(hotel.getAddress());
        order.setHotelBrand(hotel.getBrand());
        order.setLat(hotel.getLat());
        order.setLnt(hotel.getLnt());
        // Room room type
        order.setRoomType(room.getBooking().getRoomId());
        // The room id is stored as both room type and internal room type; HotelInternalOrderHelper
        // later sets the room type again from the same booking.
        order.setInternalRoomType(room.getBooking().getRoomId());
        order.setRoomTypeName(room.getRoomName());
        order.setActivityTags(room.getBooking().getActivityTags());

        // Booking type 1 matches the internal reservation branch in orderSwitch.
        order.setBookingType(1);
        order.setRatePlanId(room.getBooking().getRatePlanId());
        order.setChannelDesc(hotel.getBrand());
        // These booking cookies are replaced by the ones a later verification result returns.
        order.setImCookies(room.getBooking().getImcookies());
    }

    private void orderSwitch(final HotelDetailResult.Room room, ActionParam actionParam, ActionParam.BookingType bookingType,
            CustomProgressDialog dialog) {
        // Missing either argument stops the flow with an error toast before the order is touched.
        if (bookingType == null || actionParam == null) {
            MyToast.makeText(activity, "程序出错,请稍后重试~", MyToast.LENGTH_SHORT).show();
            return;
        }

        // The booking type is recorded before branching; values other than 0 and 1 are stored and
        // nothing else happens.
        order.setBookingType(bookingType.bookingType);
        if (bookingType.bookingType == 0) {// Web Online Hotel Reservation

            // The login type stays empty when the parameters lack a logintype entry, and is passed
            // to the session check as it is.
            String logintype = "";
            if (actionParam.getParams() != null) {// Read the login type from the parameters
                HashMap<String, Object> paramMap = actionParam.getParamMap();
                if (paramMap != null && paramMap.containsKey("logintype")) {
                    logintype = paramMap.get("logintype").toString();
                }
            }
            // Copied into a final variable so the anonymous login listener can read it.
            final String finalLogintype = logintype;

            // The session is looked up by the type mapped from the hotel's group id; an existing
            // login goes straight to web verification.
            if (WebSession.getInstance(activity, TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel))).isLogin(
                    finalLogintype)) {
                MA.onEvent("ordervalidation", MA.createMap("bindWhether", "已登录"));// statistics

                new HotelWebOrderVerify(activity, order, hotel, room, null).verifyOrder(actionParam, dialog);

            } else {
                // The from=order entry is added to the map handed to the LoginHelper constructor.
                HashMap<String, Object> paramMap = actionParam.getParamMap();
                if (paramMap != null) {
                    paramMap.put("from", "order");
                }

                new LoginHelper(activity, TypeUtils.hotelGroupTotype(hotel.getGroupId()), paramMap, true, null).login(
                        actionParam.getParamMap(), new LoginHelper.OnLoginFinish() {
                            @Override
                            public void onLoginFinish(InnmallTask task, Map<String, Object> params, boolean success,
                                    String logMsg) {
                                // Success is judged by checking the session again, not by the
                                // success flag passed in.
                                if (WebSession.getInstance(activity,
                                        TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel))).isLogin(finalLogintype)) {
                                    /* Verify the order */
                                    new HotelWebOrderVerify(activity, order, hotel, room, null).verifyOrder(
                                            actionParam, dialog);

                                    /* statistics */
                                    try {
                                        // A client_newregister value of 1 logs one label and
                                        // anything else the other; a non-numeric value throws
                                        // inside the try, so no event is logged.
                                        if (params != null && params.containsKey("client_newregister")
                                                && Integer.parseInt(params.get("client_newregister").toString()) == 1) {
                                            MA.onEvent("ordervalidation",
                                                    MA.createMap("bindWhether", "点预订后登录"));
                                        } else {
                                            MA.onEvent("ordervalidation", MA.createMap("bindWhether", "注册登录"));
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // With neither a message nor a login type, a fallback message
                                    // is chosen, the developer one when Constants.DEBUG is set.
                                    if (TextUtils.isEmpty(logMsg) && TextUtils.isEmpty(finalLogintype)) {
                                        logMsg = Constants.DEBUG ? "翻译接口没返回logintype~"
                                                : "登录失败，您可以尝试其他房型或稍候重试~";
                                    }
                                    if (!TextUtils.isEmpty(logMsg)) {
                                        MyToast.makeText(activity, logMsg, MyToast.LENGTH_SHORT).show();
                                    }

                                    // On failure, the login task's progress dialog, if any, is
                                    // dismissed.
                                    if (task.getDialog() != null) {
                                        task.getDialog().dismiss();
                                    }
                                }
                            }
                        }, dialog);
            }

        } else if (bookingType.bookingType == 1) {// Internal reservation
            // Type 1 goes to the same internal verification used for status 1 bookings, using the
            // order as it stands.
            orderInternal(room);
        }
    }

    /**
     * Internal order
     * 
     * @param room
     */
    private void orderInternal(final HotelDetailResult.Room room) {
        // A new helper is created for each call; it stays registered on the EventBus until login
        // finishes if the user was logged out.
        new HotelInternalOrderHelper(activity, order, hotel, room).verifyOrder();
    }
}
