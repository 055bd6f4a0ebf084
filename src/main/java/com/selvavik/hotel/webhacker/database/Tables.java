/*
 * Names the columns of the orders table and converts between Order objects and table rows.
 * generateOrderContentValues builds the values that OrderDBHelper inserts, and cursorToOrder
 * rebuilds an Order from the current cursor row by looking up each column by name. The two must
 * stay in step with the CREATE TABLE statement in OrderDBHelper and with COLUMNS, which every
 * query uses as its projection. Several fields do not round-trip one to one: guest contact data is
 * written from one pair of Order fields and read into another, and some Order fields are set to
 * constants on read.
 */
package com.selvavik.hotel.webhacker.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.selvavik.hotel.model.Coupon;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Tables {

    public static final class OrderTable implements BaseColumns {
        public static final String id = "id";
        /**
         * Paired with hotelId, this column is the key that OrderDBHelper uses to find, update and
         * delete a single order.
         */
        public static final String outOId = "outOId";
        public static final String totalPrice = "totalPrice";
        // 入住时间
        public static final String inDate = "inDate";
        // 离店时间
        public static final String outDate = "outDate";
        // 支付方式
        public static final String payment = "payment";
        public static final String guestName = "guestName";
        public static final String guestPhone = "guestPhone";
        public static final String lat = "lat";
        public static final String lnt = "lnt";
        // 房间数
        public static final String roomNum = "roomNum";
        public static final String hotelAddress = "hotelAddress";
        public static final String hotelId = "hotelId";
        public static final String ratePlanId = "ratePlanId";
        public static final String hotelName = "hotelName";
        public static final String hotelGroupId = "hotelGroupId";
        public static final String hotelBrand = "hotelBrand";
        public static final String roomType = "roomType";
        public static final String roomTypeName = "roomTypeName";
        /**
         * 酒店电话
         */
        public static final String hotelTel = "hotelTel";
        // 订单状态
        public static final String status = "status";
        // 状态描述
        public static final String statusDesc = "statusDesc";
        // 创建时间
        public static final String createTime = "createTime";
        public static final String userrank = "userrank";
        // 400电话
        public static final String tel400 = "tel400";
        public static final String coupon = "coupon";

        public static final String weborderinfo = "weborderinfo";
        public static final String webHotelId = "webHotelId";// 酒店id
        public static final String rows = "rows";

        /**
         * cursorToOrder reads columns by name, and getColumnIndex returns -1 for a column missing
         * from the projection, so every column read there must be listed here.
         */
        public static final String[] COLUMNS = new String[] { BaseColumns._ID, id, outOId, totalPrice,
                // 入住时间
                inDate,
                // 离店时间
                outDate,
                // 支付方式
                payment, guestName, guestPhone, lat, lnt,
                // 房间数
                roomNum, hotelAddress, hotelId, ratePlanId, hotelName, hotelGroupId, hotelBrand, roomType, roomTypeName,
                // 酒店电话
                hotelTel,
                // 订单状态
                status,
                // 状态描述
                statusDesc,
                // 创建时间
                createTime,
                userrank,
                // 400电话
                tel400, weborderinfo, webHotelId,rows,coupon };

        /**
         * createTime is stamped at call time rather than taken from the order. Three object fields
         * are stored as serialized blobs.
         */
        public static ContentValues generateOrderContentValues(Order order) {
            ContentValues values = new ContentValues();
            values.put(id, order.getOrderId());
            values.put(outOId, order.getOutOid());
            values.put(totalPrice, order.getTotalPrice());
            values.put(inDate, order.getCheckIn());
            values.put(outDate, order.getCheckOut());
            values.put(ratePlanId, order.getRatePlanId());
            values.put(payment, order.getPayment());
            // Prefers the real check-in name and falls back to the guest name when it is empty.
            // For example, an empty real name with guest name X stores X. The phone number below
            // follows the same rule.
            String realname = order.getRealCheckName();
            if(TextUtils.isEmpty(realname)) {
                realname = order.getGuestName();
            }
            values.put(guestName, realname);
            String realphone = order.getRealCheckPhone();
            if(TextUtils.isEmpty(realphone)) {
                realphone = order.getGuestPhone();
            }
            values.put(guestPhone, realphone);
            values.put(lat, order.getLat());
            values.put(lnt, order.getLnt());
            values.put(roomNum, order.getRoomNum());
            values.put(hotelAddress, order.getHotelAddress());
            values.put(hotelId, order.getHid());
            values.put(hotelName, order.getHotelName());
            values.put(hotelBrand, order.getHotelBrand());
            values.put(roomTypeName, order.getRoomTypeName());
            values.put(roomType, order.getRoomType());
            values.put(hotelTel, order.getHotelTel());
            values.put(statusDesc, order.getStatusDesc());
            values.put(userrank, order.getUserRank());
            values.put(tel400, order.getTel400());
            // Uses local time in yyyy-MM-dd HH:mm:ss format, so the stored strings sort in time
            // order.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            values.put(createTime, time);
            // Object fields are stored as serialized bytes. cursorToOrder casts them back to
            // HashMap, Coupon and ArrayList, so the stored types must match those casts.
            values.put(weborderinfo, Util.serializeObj(order.getWebOrderInfo()));
            values.put(webHotelId, order.getWebHotelId());
            values.put(status, order.getStatus());
            values.put(coupon, Util.serializeObj(order.getCouponEngine()));
            values.put(rows, Util.serializeObj(order.getWeborderForms()));
            return values;
        }

        /**
         * Reads only the row the cursor is on and does not move it; callers handle positioning. A
         * null cursor yields null.
         */
        public static Order cursorToOrder(Cursor cursor) {
            if (cursor != null) {
                Order order = new Order();
                order.setOrderId(cursor.getString(cursor.getColumnIndex(id)));
                order.setOutOid(cursor.getString(cursor.getColumnIndex(outOId)));
                order.setTotalPrice(cursor.getString(cursor.getColumnIndex(totalPrice)));
                order.setCheckIn(cursor.getString(cursor.getColumnIndex(inDate)));
                order.setCheckOut(cursor.getString(cursor.getColumnIndex(outDate)));
                order.setPayment(cursor.getString(cursor.getColumnIndex(payment)));
                // The stored guest name and phone fill the real check-in fields, matching the
                // fallback on write; the Order's plain guest fields are left unset.
                order.setRealCheckName(cursor.getString(cursor.getColumnIndex(guestName)));
                order.setRealCheckPhone(cursor.getString(cursor.getColumnIndex(guestPhone)));
                order.setLat(cursor.getDouble(cursor.getColumnIndex(lat)));
                order.setLnt(cursor.getDouble(cursor.getColumnIndex(lnt)));
                order.setRoomNum(cursor.getInt(cursor.getColumnIndex(roomNum)));
                order.setHotelAddress(cursor.getString(cursor.getColumnIndex(hotelAddress)));
                order.setHid(cursor.getString(cursor.getColumnIndex(hotelId)));
                order.setHotelName(cursor.getString(cursor.getColumnIndex(hotelName)));
                order.setHotelBrand(cursor.getString(cursor.getColumnIndex(hotelBrand)));
                order.setRoomTypeName(cursor.getString(cursor.getColumnIndex(roomTypeName)));
                order.setRoomType(cursor.getString(cursor.getColumnIndex(roomType)));
                order.setHotelTel(cursor.getString(cursor.getColumnIndex(hotelTel)));
                order.setStatusDesc(cursor.getString(cursor.getColumnIndex(statusDesc)));
                order.setCreateTime(cursor.getString(cursor.getColumnIndex(createTime)));
                order.setUserRank(cursor.getString(cursor.getColumnIndex(userrank)));
                order.setTel400(cursor.getString(cursor.getColumnIndex(tel400)));
                order.setRatePlanId(cursor.getString(cursor.getColumnIndex(ratePlanId)));
                order.setWebOrderInfo((HashMap<String, Object>) Util.deserialize(cursor.getBlob(cursor.getColumnIndex(weborderinfo))));
                order.setWebHotelId(cursor.getString(cursor.getColumnIndex(webHotelId)));
                // Status is read as a short from the INTEGER column.
                order.setStatus(cursor.getShort(cursor.getColumnIndex(status)));
                order.setCouponEngine((Coupon) Util.deserialize(cursor.getBlob(cursor.getColumnIndex(coupon))));
                order.setWeborderForms((ArrayList<OrderFormItem>) Util.deserialize(cursor.getBlob(cursor.getColumnIndex(rows))));
                // Every order read here gets booking type 0, the same fixed channel text and the
                // local flag set. None of these values come from the table.
                order.setBookingType(0);
                order.setChannelDesc("\u5b98\u7f51\u4f1a\u5458\u9884\u8ba2");
                order.setLocalOrder(true);
                return order;
            }
            return null;
        }

    }

}
