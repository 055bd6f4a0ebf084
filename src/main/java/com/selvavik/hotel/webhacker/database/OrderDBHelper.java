/*
 * Stores hotel orders in the orders table of the OrderDB SQLite database through one shared
 * instance. Rows are built by Tables.OrderTable.generateOrderContentValues and turned back into
 * Order objects by cursorToOrder. Single-order lookup, update and delete identify a row by the
 * pair outOId and hotelId. Every public method catches and logs its exceptions, so callers receive
 * null, 0 or no effect instead of an error.
 */
package com.selvavik.hotel.webhacker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.webhacker.database.Tables.OrderTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderDBHelper {

    /**
     * onUpgrade drops and recreates the table for any stored version below 10, so raising this
     * value above 10 makes it call upgradeTo once for each intermediate version.
     */
    public static final int DATABASE_VERSION = 10;
    public static final String DATABASE_NAME = "OrderDB";
    public static final String ORDER_TABLE = "orders";
    public static final String TAG = "OrderDBHelper";

    /**
     * getWritableDatabase and getReadableDatabase on this helper open or create the database
     * lazily on first use.
     */
    DatabaseHelper mOpenHelper = null;

    /**
     * Holds the instance handed out by getInstance.
     */
    private static OrderDBHelper mDB = null;

    static class DatabaseHelper extends SQLiteOpenHelper {
        
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names come from OrderTable, and queries use OrderTable.COLUMNS, so each
            // listed column must exist here. _ID as INTEGER PRIMARY KEY gives new rows a larger
            // _ID than existing ones, which the _ID DESC ordering relies on for newest-first
            // results.
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + ORDER_TABLE
                    + " ("
                    + OrderTable._ID       + " INTEGER PRIMARY KEY,"
                    + OrderTable.id        + " TEXT,"
                    + OrderTable.outOId    + " TEXT,"
                    + OrderTable.guestName  + " TEXT,"
                    + OrderTable.guestPhone + " TEXT,"
                    + OrderTable.hotelAddress + " TEXT,"
                    + OrderTable.hotelId   + " TEXT,"
                    + OrderTable.hotelGroupId + " TEXT,"
                    + OrderTable.hotelName+ " TEXT,"
                    + OrderTable.hotelTel+ " TEXT,"
                    + OrderTable.hotelBrand  + " TEXT,"
                    + OrderTable.inDate    + " TEXT,"
                    + OrderTable.lat       + " INTEGER,"
                    + OrderTable.lnt       + " INTEGER,"
                    + OrderTable.outDate     + " TEXT,"
                    + OrderTable.payment   + " TEXT,"
                    + OrderTable.ratePlanId+ " TEXT,"
                    + OrderTable.userrank  + " TEXT,"
                    + OrderTable.roomNum   + " INTEGER,"
                    + OrderTable.roomType  + " TEXT,"
                    + OrderTable.tel400    + " TEXT,"
                    + OrderTable.statusDesc+ " TEXT,"
                    + OrderTable.createTime+ " TEXT,"
                    + OrderTable.weborderinfo  + " BLOB,"
                    + OrderTable.rows          + " BLOB,"
                    + OrderTable.coupon          + " BLOB,"
                    + OrderTable.webHotelId    + " TEXT,"
                    + OrderTable.status        + " INTEGER,"
                    + OrderTable.roomTypeName  + " TEXT,"
                    + OrderTable.totalPrice    + " TEXT"
                    + ");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // For example, old 7 and new 10 drops and recreates the table, which loses every
            // stored order. Old 10 and new 12 calls upgradeTo(11) and then upgradeTo(12).
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

            if (oldVersion == newVersion) {
                return;
            }
            if (oldVersion < 10) {
                db.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE);
                onCreate(db);
                return;
            }
            if(oldVersion > newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE);
                onCreate(db);
                return;
            }
            for(int i =oldVersion+1; i <= newVersion; i++) {
                upgradeTo(db, i);
            }
        }

        private void upgradeTo(SQLiteDatabase db, int i) {

        }

        /**
         * ALTER TABLE ADD COLUMN appends the column, and existing rows read NULL for it.
         */
        private void addColumn(SQLiteDatabase db, String table, String column, String type) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }

    }

    public OrderDBHelper(Context context) {
        mOpenHelper = new DatabaseHelper(context);
    }

    /**
     * Only the first call creates the instance, so the Context from that first call is the one the
     * open helper keeps; later Context arguments are ignored.
     */
    public static OrderDBHelper getInstance(Context context) {
        if (mDB == null) {
            mDB = new OrderDBHelper(context);
        }
        return mDB;
    }
    
    public synchronized boolean saveOrder(Order order) {
        // OrderTable.id is passed as the null-column hack, so insert can still build a valid
        // statement from an empty ContentValues.
        SQLiteDatabase wdb = mOpenHelper.getWritableDatabase();
        try {
            wdb.insert(ORDER_TABLE, OrderTable.id, OrderTable.generateOrderContentValues(order));
        } catch (Exception e) {
            Debug.error(TAG, "======saveOrder error=======\n" + e);
        }
        return false;
    }
    
    public synchronized int getOrderCount() {
        int count = 0;
        try {
            SQLiteDatabase rwd = mOpenHelper.getReadableDatabase();
            SQLiteStatement stmt = rwd.compileStatement("select count(*) from " + ORDER_TABLE);
            // count(*) yields a single row and column, which simpleQueryForLong reads; the result
            // is narrowed to int.
            count = (int)stmt.simpleQueryForLong();
            stmt.close();
        } catch (Exception e) {
            Debug.log(TAG, "========getOrderCount error======\n" + e);
        }
        return count;
    }

    /**
     * Returns every stored order, newest first. The list is empty when the table is empty, and
     * null if the query throws before the list is created.
     */
    public ArrayList<Order> getOrders() {
        SQLiteDatabase rwd = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Order> orders = null;
        try {
            cursor = rwd.query(ORDER_TABLE, OrderTable.COLUMNS, null, null, null, null, Tables.OrderTable._ID  + " DESC");
            if (cursor != null) {
                orders = new ArrayList<Order>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        Order order = OrderTable.cursorToOrder(cursor);
                        orders.add(order);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Debug.log(TAG, "getOrders" + e.toString());
        }
        return orders;
    }
    
    /**
     * Returns the first row whose outOId and hotelId both match, or null. String.valueOf turns a
     * null argument into the text "null", so a null id matches only rows that store that text.
     */
    public synchronized Order getOrder(String outOId, String hotelId) {
        SQLiteDatabase rwd = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        Order order = null;
        try {
            String where = Util.linkString("(", OrderTable.outOId, " = ?) AND (", OrderTable.hotelId, " = ?)");
            String[] whereArgs = {String.valueOf(outOId), String.valueOf(hotelId)};
            cursor = rwd.query(ORDER_TABLE, OrderTable.COLUMNS, where, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                order = OrderTable.cursorToOrder(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            Debug.log(TAG, "getOrder" + e.toString());
        }
        return order;
    }
    
    /**
     * Takes the 20 newest rows and keeps those whose check-in date, parsed as yyyy-MM-dd at local
     * midnight, is less than a week before now. For example, a check-in 3 days ago differs by
     * about 259,200,000 ms and is kept, while one 8 days ago is dropped. Future check-ins give a
     * negative difference and are kept.
     */
    public synchronized ArrayList<Order> getTop20ValideOrder() {
        SQLiteDatabase rwd = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Order> orders = null;
        try {
            // The LIMIT is applied before the date filter, so fewer than 20 orders may come back.
            cursor = rwd.query(ORDER_TABLE, OrderTable.COLUMNS, null, null, null, null, Tables.OrderTable._ID  + " DESC", "20");
            if (cursor != null) {
                orders = new ArrayList<Order>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    Date now = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    while (!cursor.isAfterLast()) {
                        Order order = OrderTable.cursorToOrder(cursor);
                        String checkIn = order.getCheckIn();
                        // Orders with an empty check-in are skipped. A check-in that fails to
                        // parse throws, and the list built up to that row is returned.
                        if(!TextUtils.isEmpty(checkIn)) {
                            Date date = format.parse(checkIn);
                            if(date != null) {
                                long temp = now.getTime() - date.getTime();
                                if(temp < DateUtils.WEEK_IN_MILLIS) {
                                    orders.add(order);
                                }
                            }
                            
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Debug.log(TAG, "getTop20ValideOrder" + e.toString());
        }
        return orders;
    }

    /**
     * Only the status, the status description and the order id are rewritten; every other stored
     * column keeps its saved value.
     */
    public synchronized void updateOrder(Order order) {
        ContentValues values = new ContentValues();
        values.put(OrderTable.status, order.getStatus());
        values.put(OrderTable.statusDesc, order.getStatusDesc());
        values.put(OrderTable.id, order.getOrderId());
        try {
            String where = Util.linkString("(", OrderTable.outOId, " = ?) AND (", OrderTable.hotelId, " = ?)");
            String[] whereArgs = {String.valueOf(order.getOutOid()), String.valueOf(order.getHid())};
            mOpenHelper.getWritableDatabase().update(ORDER_TABLE, values, where, whereArgs);
        } catch (Exception e) {
            Debug.log(TAG, "updateOrder" + e.toString());
        }
    }

    /**
     * A null order is ignored. Otherwise the row is removed with the same outOId and hotelId match
     * that getOrder and updateOrder use.
     */
    public synchronized void deleteOrder(Order order) {
        if(order == null) {
            return;
        }
        try {
            String where = Util.linkString("(", OrderTable.outOId, " = ?) AND (", OrderTable.hotelId, " = ?)");
            String[] whereArgs = {String.valueOf(order.getOutOid()), String.valueOf(order.getHid())};
            mOpenHelper.getWritableDatabase().delete(ORDER_TABLE, where, whereArgs);
        } catch (Exception e) {
            Debug.log(TAG, "updateOrder" + e.toString());
        }
    }


}
