/*
 * Caches hotel detail records and room groups in two SQLite tables. hoteldetails is keyed by hid;
 * hotelrooms is keyed by hid plus check-in and check-out dates. Inserts first delete any row with
 * the same key, so a re-insert replaces the cached entry instead of adding another. After every
 * insert the table is trimmed: details above 70 rows and rooms above 50 rows lose their rows with
 * an _id below the 41st smallest. Reads return null and writes return -1 when an exception occurs.
 * The read and write methods synchronize on the class; the clear methods do not.
 */
package com.selvavik.hotel.data;

import android.database.Cursor;

import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

public class HotelDetailDBUtil {

    private static final String TAG = "HotelDetailDBUtil";


    /**
     * 取出与hid对应的酒店对象信息
     *
     * @param hid
     *            酒店id
     * @return HotelInfo对象信息
     */
    public synchronized static HotelDetailResult.HotelInfo getHotelDetailInfo(String hid) {
        Cursor result = null;
        try {
            InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
            // The hid is bound as a query argument. String.valueOf turns a null hid into the text
            // "null", which then matches only a row stored with that text.
            String selection = Util.linkString("hid", " = ?");
            result = db.getReadableDatabase().query("hoteldetails",
                    Tables.HotelDetailTable.CACHE_COLUMNS, selection,
                    new String[] {String.valueOf(hid)}, null, null, null);

            // Only the first matching row is read. With no row, control falls through to the final
            // return null.
            if (result.moveToFirst())
                return Tables.HotelDetailTable.cursorToHotelDetail(result);
        } catch (Exception e) {
            Debug.error(TAG, "getHotelDetailInfo() ERROR" + e);
        } finally {
            // The cursor is closed on every path, including the early return from inside the try.
            if (null != result)
                result.close();
        }
        return null;
    }


    /**
     * 插入酒店详细数据
     *
     * @param key
     *            酒店id
     * @param value
     *            酒店详细信息
     * @return 插入行的id, 失败返回-1
     */
    public synchronized static long insertHotelDetailInfo(String key, HotelDetailResult.HotelInfo value) {
        try {
            InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
            String selection = Util.linkString("hid", " = ?");
            // Deleting the old row first keeps at most one details row per hid after the insert.
            db.getWritableDatabase().delete("hoteldetails", selection,
                    new String[] {String.valueOf(key)});
            // Passing "hid" as the null-column argument lets SQLite insert a row even if the
            // generated values are empty. The insert returns the new row id, or -1 if it fails.
            return db.getWritableDatabase().insert("hoteldetails", "hid",
                Tables.HotelDetailTable.generateHotelDetailValues(key, value));
        } catch (Exception e) {
            return -1;
        } finally {
            // Trimming runs after every insert attempt, including failed ones.
            clearHotelDetailInfo();
        }
    }


    /**
     * 酒店详细超过70条数据就直接干掉比较早的数据
     * 
     */
    public static void clearHotelDetailInfo() {
        InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
        int total = db.getRowCount("hoteldetails");
        Debug.log(TAG, "======clearHotelDetailInfo()发现酒店数据:" + total + "条======");
        // Below the threshold nothing is deleted, so the table can hold up to 70 rows.
        if (total > 70) {

            Cursor cursor = null;
            try {
                // Reads all ids sorted ascending, so the cursor position is the rank of each _id.
                cursor = db.getWritableDatabase().query("hoteldetails",
                        new String[] {"_id"}, null, null, null, null, "_id");

                // Position 40 is the 41st smallest _id, and everything below it is deleted.
                // Example: 71 rows with ids 1 to 71 give start 41, so ids 1 to 40 go and 31 rows
                // remain.
                if (cursor.moveToPosition(40)) {
                    long start = cursor.getLong(cursor.getColumnIndex("_id"));

                    Debug.log(TAG, "======clearHotelDetailInfo()删除酒店数据:"
                            + db.getWritableDatabase().delete("hoteldetails", "_id" + "< '"
                                    + start + "'", null) + "条======");
                }
            } catch (Exception e) {

            } finally {
                if (null != cursor)
                    cursor.close();
            }
        }
    }


    /**
     * 更新酒店详细数据
     *
     * @param key
     *            酒店id
     * @param value
     *            酒店详细信息
     * @return 更新条数, 失败返回-1
     */
    public synchronized static long updateHotelDetailInfo(String key, HotelDetailResult.HotelInfo value) {
        try {
            InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
            String selection = Util.linkString("hid", " = ?");
            // update returns how many rows matched the hid. When no cached row exists it returns 0
            // and inserts nothing.
            int res = db.getWritableDatabase().update("hoteldetails",
                    Tables.HotelDetailTable.generateHotelDetailValues(key, value), selection,
                    new String[] {String.valueOf(key)});

            Debug.log(TAG, "=======updateHotelDetailInfo()更新酒店信息======" + res + "条");

            return res;
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * 修改是否是收藏
     */
    public synchronized static void updateHotelFav(String hid, boolean fav) {

        // The read and the write each take the class lock that this method already holds. No other
        // synchronized method can change the record between the read and the update. If no cached
        // record exists, nothing is changed.
        HotelDetailResult.HotelInfo info = getHotelDetailInfo(hid);
        if (null != info) {
            info.setIsFavorite(fav ? 1 : 0);
            updateHotelDetailInfo(hid, info);
        }
    }


    /**
     * 取出与hid及入住、离店日期对应的房间信息
     * 
     * @param hid
     *            酒店id
     * @param checkin
     *            入住日期
     * @param checkout
     *            离店日期
     * @return RoomGroup对象信息
     */
    public synchronized static HotelDetailResult.RoomGroup getHotelRooms(String hid, String checkin, String checkout) {
        Cursor result = null;
        try {
            InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
            // Matches all three parts of the key, bound as three arguments in the same order as
            // the placeholders.
            String selection = Util.linkString("(", "hid", " = ?) AND (", "checkin",
                    " = ?) AND (", "checkout", " = ?)");
            result = db.getReadableDatabase().query("hotelrooms",
                    Tables.HotelRoomsTable.CACHE_COLUMNS, selection,
                    new String[] {String.valueOf(hid), String.valueOf(checkin), String.valueOf(checkout)},
                    null, null, null);

            // Returns the first matching row; any exception is swallowed silently and null is
            // returned.
            if (result.moveToFirst())
                return Tables.HotelRoomsTable.cursorToHotelRooms(result);
        } catch (Exception e) {
        } finally {
            if (null != result)
                result.close();
        }
        return null;
    }


    /**
     * 插入酒店房间详细数据
     *
     * @param hid
     *            酒店id
     * @param roomgroup
     *            房间信息
     * @return 插入行的id, 失败返回-1
     */
    public synchronized static long insertHotelRooms(String hid, HotelDetailResult.RoomGroup roomgroup) {
        try {
            InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
            String selection = Util.linkString("(", "hid", " = ?) AND (", "checkin",
                    " = ?) AND (", "checkout", " = ?)");
            // The key to delete comes from the room group's own check-in and check-out dates, not
            // from separate arguments, so its dates decide which cached row is replaced.
            db.getWritableDatabase().delete("hotelrooms", selection,
                    new String[] {String.valueOf(hid), String.valueOf(roomgroup.getCheckIn()),
                            String.valueOf(roomgroup.getCheckOut())});
            return db.getWritableDatabase().insert("hotelrooms", "hid",
                Tables.HotelRoomsTable.generateHotelRoomsValues(hid, roomgroup));
        } catch (Exception e) {
            return -1;
        } finally {
            // Runs after every insert attempt, successful or not, to keep the rooms table within
            // its limit.
            clearHotelDetailRooms();
        }
    }

    /**
     * 更新酒店房间详细数据
     *
     * @param hid
     *            酒店id
     * @param checkin
     *            入住日期
     * @param checkout
     *            离店日期
     * @param roomgroup
     *            房间信息
     * @return 更新条数, 失败返回-1
     */
    public synchronized static long updateHotelRooms(String hid, String checkin, String checkout,
            HotelDetailResult.RoomGroup roomgroup) {

        try {
            InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
            String selection = Util.linkString("(", "hid", " = ?) AND (", "checkin",
                    " = ?) AND (", "checkout", " = ?)");
            // Rows are matched by the checkin and checkout arguments, which may differ from the
            // dates inside roomgroup. Returns the number of rows changed, 0 when none match.
            return db.getWritableDatabase().update("hotelrooms",
                    Tables.HotelRoomsTable.generateHotelRoomsValues(hid, roomgroup), selection,
                    new String[] {String.valueOf(hid), String.valueOf(checkin), String.valueOf(checkout)});
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * 酒店房间数据超过50条数据就直接干掉比较早的数据
     * 
     */
    public static void clearHotelDetailRooms() {
        InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
        int total = db.getRowCount("hotelrooms");
        Debug.log(TAG, "======clearHotelDetailRooms()发现酒店数据:" + total + "条======");
        // The trim uses the same position 40 as the details table, so each trim leaves about 10
        // rows. Example: 51 rows with ids 1 to 51 lose ids 1 to 40, leaving 11.
        if (total > 50) {

            Cursor cursor = null;
            try {
                cursor = db.getWritableDatabase().query("hotelrooms",
                        new String[] {"_id"}, null, null, null, null, "_id");

                if (cursor.moveToPosition(40)) {
                    long start = cursor.getLong(cursor.getColumnIndex("_id"));

                    Debug.log(TAG, "======clearHotelDetailRooms()删除酒店数据:"
                            + db.getWritableDatabase().delete("hotelrooms", "_id" + " < '"
                                    + start + "'", null) + "条======");
                }
            } catch (Exception e) {

            } finally {
                if (null != cursor)
                    cursor.close();
            }
        }
    }

    /**
     * 清除酒店房间中hid以brand开头的数据
     * 
     */
    public static void clearHotelDetailRoomsByBrand(String brand) {
        InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
        try {
            // LIKE with brand followed by % is a prefix match; for example brand "AB" removes rows
            // whose hid starts with "AB". Any % or _ inside brand also acts as a wildcard.
            String selection = Util.linkString("hid", " like ?");
            Debug.log(TAG, "======clearHotelDetailRoomsByBrand()删除酒店数据:"
                    + db.getWritableDatabase().delete("hotelrooms", selection,
                            new String[] {brand + "%"}) + "条======");
        } catch (Exception e) {

            // Any exception from the delete, not only a missing table, ends here and is only
            // logged.
            Debug.log(TAG, "没有HOTELROOMS_TABLE这个表格");
        }
    }


    /**
     * Deletes every details row and logs how many were removed; failures are only logged.
     */
    public static void clearAllHotelDetailInfos() {
        InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
        try {
            Debug.log(TAG, "======clearHotelDetailInfosByBrand()删除酒店数据:"
                    + db.getWritableDatabase().delete("hoteldetails", null, null) + "条======");
        } catch (Exception e) {

            Debug.log(TAG, "没有HOTELDETAIL_TABLE这个表格");
        }
    }

    /**
     * Deletes every cached room row and logs the count; failures are only logged.
     */
    public static void clearAllHotelDetailRooms() {
        InnmallDB db = InnmallDB.getInstance(InnmallAppContext.context);
        try {
            Debug.log(TAG, "======clearHotelDetailRoomsByBrand()删除酒店数据:"
                    + db.getWritableDatabase().delete("hotelrooms", null, null) + "条======");
        } catch (Exception e) {

            Debug.log(TAG, "没有HOTELROOMS_TABLE这个表格");
        }
    }
}
