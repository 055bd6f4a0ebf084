/*
 * Stores and reads picked places in one SQLite table through static methods, each of which opens
 * the database through CityDBHelper. Any failure is logged and swallowed: queries then give an
 * empty list, zero or false. Writes build their row in toValues, which takes the location's
 * address and city as the row's key and stamps the current UTC time as text. Reads turn rows back
 * into InnLocation objects through toLocation. filedIsExist tells whether a key already has a row,
 * so a caller can choose updateHistoryAdword over inserting a second row. deleteHistoryOldFiled
 * removes the single oldest row.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.utility.Debug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 搜索历史: the places a user picked on the search screens, in the adwordshistory table of the city
 * database (CityDBHelper). A row is keyed by its site name (the place's address text) and city;
 * lists come newest first.
 */
public class AdwordsDBUtils {

    private static final String TAG = "AdwordsDBUtils";
    private static final String TABLE = CityDBHelper.ADWORDS_HISTORY_TABLE;
    /**
     * The timestamp text sorts chronologically. _id breaks ties between rows written in the same
     * second, so the later insert still comes first.
     */
    private static final String ORDER_NEWEST = Tables.AdwordsHistoryTable.TIME_STAMP + " DESC, _id DESC";

    private static SQLiteDatabase db(Context context) {
        // Every operation obtains the database again through this helper rather than holding a
        // handle.
        return CityDBHelper.getInstance(context, 1).getWritableDatabase();
    }

    /**
     * True when the table exists and holds at least one row.
     */
    public static boolean haveHistoryTable(Context context, String tableName) {
        Cursor cursor = null;
        try {
            // Looks the name up in sqlite_master as a bound argument first, so a missing table
            // gives false rather than an SQL error.
            cursor = db(context).rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName});
            if (!cursor.moveToFirst() || cursor.getInt(0) == 0) {
                return false;
            }
            // Closed by hand before the cursor is reassigned, because finally only closes the last
            // cursor.
            cursor.close();
            // The name is spliced into the SQL text here, so it must be a plain table name.
            cursor = db(context).rawQuery("SELECT count(*) FROM " + tableName, null);
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            Debug.error(TAG, "haveHistoryTable: " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 清空历史
     */
    public static void deleteHistoryTable(Context context) {
        try {
            // A null where clause removes every row.
            db(context).delete(TABLE, null, null);
        } catch (Exception e) {
            Debug.error(TAG, "deleteHistoryTable: " + e);
        }
    }

    public static boolean filedIsExist(Context context, String name) {
        // String.valueOf turns a null name into the text "null". Such a name therefore matches
        // only a row holding that literal text, never a NULL column.
        return count(context, Tables.AdwordsHistoryTable.SITENAME + " = ?", new String[]{String.valueOf(name)}) > 0;
    }

    public static boolean filedIsExist(Context context, String name, String city) {
        // Both the site name and the city must match, which is the same key that
        // updateHistoryAdword targets.
        return count(context, Tables.AdwordsHistoryTable.SITENAME + " = ? AND " + Tables.AdwordsHistoryTable.CITY + " = ?",
                new String[]{String.valueOf(name), String.valueOf(city)}) > 0;
    }

    /**
     * Counts rows matching the selection. Zero also stands for an error, so callers cannot tell an
     * empty result from a failed query.
     */
    private static int count(Context context, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db(context).query(TABLE, new String[]{"count(*)"}, selection, args, null, null, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Debug.error(TAG, "count: " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void insertHistoryAdwords(Context context, InnLocation location) {
        // With no item, toValues fills the location column with "latitude,longitude" built from
        // the location itself.
        insertHistoryAdwords(context, null, location);
    }

    public static void insertHistoryAdwords(Context context, AdwordsItems item, InnLocation location) {
        try {
            // Always adds a new row; duplicates are not checked here. A null location fails inside
            // toValues, and that failure is logged like any other.
            db(context).insert(TABLE, null, toValues(item, location));
        } catch (Exception e) {
            Debug.error(TAG, "insertHistoryAdwords: " + e);
        }
    }

    /**
     * Rewrites the row of the same site name and city, which then counts as the newest.
     */
    public static void updateHistoryAdword(Context context, AdwordsItems item, InnLocation location) {
        try {
            // The row's timestamp is rewritten as well, which moves it to the front of
            // ORDER_NEWEST. With a null item, the hid, icon, tag and type columns keep their old
            // values and only the location column is replaced. If no row matches, nothing changes.
            db(context).update(TABLE, toValues(item, location),
                    Tables.AdwordsHistoryTable.SITENAME + " = ? AND " + Tables.AdwordsHistoryTable.CITY + " = ?",
                    new String[]{String.valueOf(location.getAddress()), String.valueOf(location.getCity())});
        } catch (Exception e) {
            Debug.error(TAG, "updateHistoryAdword: " + e);
        }
    }

    /**
     * 删除最早的一条记录
     */
    public static void deleteHistoryOldFiled(Context context) {
        Cursor cursor = null;
        try {
            // Takes the row with the earliest timestamp, and the lowest _id among equal times,
            // limited to one row. Only that _id is then deleted.
            cursor = db(context).query(TABLE, new String[]{"_id"}, null, null, null, null,
                    Tables.AdwordsHistoryTable.TIME_STAMP + " ASC, _id ASC", "1");
            // An empty table yields no row, and nothing is deleted.
            if (cursor.moveToFirst()) {
                db(context).delete(TABLE, "_id = ?", new String[]{String.valueOf(cursor.getLong(0))});
            }
        } catch (Exception e) {
            Debug.error(TAG, "deleteHistoryOldFiled: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Every stored place.
     */
    public static List<InnLocation> getListAddress(Context context) {
        List<InnLocation> list = new ArrayList<InnLocation>();
        Cursor cursor = null;
        try {
            // All columns, newest first. If reading fails partway, the rows already read are still
            // returned.
            cursor = db(context).query(TABLE, null, null, null, null, null, ORDER_NEWEST);
            while (cursor.moveToNext()) {
                list.add(toLocation(cursor));
            }
        } catch (Exception e) {
            Debug.error(TAG, "getListAddress: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The places stored for a city.
     */
    public static ArrayList<AdwordsItems> getListAdwordsItems(Context context, String city) {
        ArrayList<AdwordsItems> list = new ArrayList<AdwordsItems>();
        Cursor cursor = null;
        try {
            // Same null handling as filedIsExist: a null city matches only rows whose city is the
            // text "null".
            cursor = db(context).query(TABLE, null, Tables.AdwordsHistoryTable.CITY + " = ?",
                    new String[]{String.valueOf(city)}, null, null, ORDER_NEWEST);
            while (cursor.moveToNext()) {
                AdwordsItems item = new AdwordsItems();
                item.sitename = getString(cursor, Tables.AdwordsHistoryTable.SITENAME);
                item.hid = getString(cursor, Tables.AdwordsHistoryTable.HID);
                item.icon = getString(cursor, Tables.AdwordsHistoryTable.ICON);
                item.tag = getString(cursor, Tables.AdwordsHistoryTable.TAG);
                item.location = getString(cursor, Tables.AdwordsHistoryTable.LOCATION);
                // Type is stored as text. An empty or non-numeric value leaves item.type as
                // AdwordsItems initialised it.
                String type = getString(cursor, Tables.AdwordsHistoryTable.TYPE);
                if (!TextUtils.isEmpty(type)) {
                    try {
                        item.type = Integer.parseInt(type);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Also rebuilds the place's coordinates from the same row, so each item carries
                // its position.
                item.innLocation = toLocation(cursor);
                list.add(item);
            }
        } catch (Exception e) {
            Debug.error(TAG, "getListAdwordsItems: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static ContentValues toValues(AdwordsItems item, InnLocation location) {
        ContentValues values = new ContentValues();
        // The address text becomes the site name, which together with the city is the key the
        // exist, update and read methods use.
        values.put(Tables.AdwordsHistoryTable.SITENAME, location.getAddress());
        values.put(Tables.AdwordsHistoryTable.CITY, location.getCity());
        // Coordinates are kept as decimal text, e.g. 31.2304 is stored as "31.2304", and
        // toLocation parses them back.
        values.put(Tables.AdwordsHistoryTable.LATITUDE, String.valueOf(location.getLatitude()));
        values.put(Tables.AdwordsHistoryTable.LONGITUDE, String.valueOf(location.getLongitude()));
        if (item != null) {
            values.put(Tables.AdwordsHistoryTable.HID, item.hid);
            values.put(Tables.AdwordsHistoryTable.ICON, item.icon);
            values.put(Tables.AdwordsHistoryTable.TAG, item.tag);
            values.put(Tables.AdwordsHistoryTable.TYPE, String.valueOf(item.type));
            values.put(Tables.AdwordsHistoryTable.LOCATION, item.location);
        } else {
            // For example, a location at 31.2304, 121.4737 gives "31.2304,121.4737".
            values.put(Tables.AdwordsHistoryTable.LOCATION, location.getLatitude() + "," + location.getLongitude());
        }
        // A new formatter on every call, because SimpleDateFormat keeps internal state. UTC and
        // Locale.US give ASCII digits in fixed-width fields, so text order equals time order.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        values.put(Tables.AdwordsHistoryTable.TIME_STAMP, format.format(new Date()));
        return values;
    }

    private static InnLocation toLocation(Cursor cursor) {
        InnLocation location = new InnLocation();
        location.setAddress(getString(cursor, Tables.AdwordsHistoryTable.SITENAME));
        location.setCity(getString(cursor, Tables.AdwordsHistoryTable.CITY));
        // A missing or non-numeric value stops parsing at that point. A bad latitude leaves both
        // coordinates at 0.0; a bad longitude keeps the parsed latitude and leaves longitude at
        // 0.0.
        try {
            location.setLatitude(Double.parseDouble(getString(cursor, Tables.AdwordsHistoryTable.LATITUDE)));
            location.setLongitude(Double.parseDouble(getString(cursor, Tables.AdwordsHistoryTable.LONGITUDE)));
        } catch (Exception ignored) {
        }
        return location;
    }

    private static String getString(Cursor cursor, String column) {
        // A column absent from the cursor gives null instead of an exception.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
