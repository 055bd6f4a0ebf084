/*
 * Static helpers that read and write the city table through the shared CityDBHelper. The table
 * holds two kinds of rows told apart by the header column: the full city list, grouped by header,
 * and recently visited cities stored under the header "最近访问的城市". insertCityToDb replaces all rows
 * with a new list inside one transaction, while the search methods run prefix LIKE queries and map
 * each row through findCityCommon into SearchCity objects. History is trimmed by deleting one
 * history row once three or more exist. isUpdateNow compares a saved "upDateTime" against the
 * current time.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.selvavik.hotel.model.City;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CityDbUtils {

    /**
     * Orders cities by getPinyi(); when either pinyin field is null or empty the pair is treated
     * as equal.
     */
    public static class SortCityByHeader implements Comparator<City> {

        @Override
        public int compare(City lhs, City rhs) {
            if (TextUtils.isEmpty(lhs.pinyin) || TextUtils.isEmpty(rhs.pinyin)) {
                return 0;
            }
            return lhs.getPinyi().compareTo(rhs.getPinyi());
        }

    }

    /**
     * @param context
     * @param cityName 模糊搜索全国城市
     * @return
     */
    public static List<City> findOneCityByFiledByChina(Context context, String cityName) {

        SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
        // The appended % makes this a prefix match, so a name argument of "北" matches every city
        // name starting with that character; a null argument becomes the pattern "null%".
        Cursor cursor = db.rawQuery("select * from city where cityName like ? ", new String[] { cityName + "%" });
        // A HashSet of SearchCity drops duplicates according to SearchCity's hashCode and equals,
        // and the returned list has no defined order.
        Set<SearchCity> citySet = new HashSet<CityDbUtils.SearchCity>();
        while (cursor.moveToNext()) {
            SearchCity city = new SearchCity();
            findCityCommon(cursor, city);
            // 去重并剔除综合搜索结果里的热点城市
            if (!"热点城市".equals(city.header)) {
                citySet.add(city);
            }
        }
        cursor.close();
        return new ArrayList<City>(citySet);
    }

    /**
     * @param context
     * @param py      根据拼音模糊搜索全国城市的拼音或者拼音代码
     * @return
     */
    public static List<City> findOneCityByFiledByPinY(Context context, String py) {

        SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
        // The same prefix pattern is bound to both placeholders, so "bj" matches a row whose full
        // pinyin or whose PY_Sample starts with "bj".
        Cursor cursor = db.rawQuery("select * from city where cityNamePY like ? or PY_Sample like ?",
                new String[] { py + "%", py + "%" });
        Set<SearchCity> citySet = new HashSet<CityDbUtils.SearchCity>();
        while (cursor.moveToNext()) {
            SearchCity city = new SearchCity();
            findCityCommon(cursor, city);
            // 去重并剔除综合搜索结果里的热点城市
            if (!"热点城市".equals(city.header)) {
                citySet.add(city);
            }
        }
        cursor.close();
        return new ArrayList<City>(citySet);
    }

    /**
     * @param context
     * @param cityName 根据城市名称在库中精确查找城市
     * @return
     */
    public static City findOneByName(Context context, String cityName) {
        // Exact match on cityName; only the first matching row is read. With no match it returns
        // an empty SearchCity with unset fields, not null; null comes back only when the query
        // throws.
        try {
            SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from city where cityName = ?", new String[] { cityName });
            SearchCity city = new SearchCity();
            if (cursor.moveToNext()) {
                findCityCommon(cursor, city);
                if (!"热点城市".equals(city.header)) {
                    findCityCommon(cursor, city);
                }
            }
            cursor.close();
            return city;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 把城市信息存入数据库
     *
     * @param c
     * @param cityList
     */
    public static synchronized void insertCityToDb(Context c, List<City> cityList) {

        // tabIsExist is true only when the table has rows. The delete removes every row, history
        // rows included, and runs before the transaction begins, so it is not undone if the
        // inserts later fail.
        if (tabIsExist(c, "city")) {
            deleteSomeCity(c);
        }

        City city;
        SQLiteDatabase sqLiteDatabase = CityDBHelper.getInstance(c, 1).getWritableDatabase();
        // All inserts share one transaction: if setTransactionSuccessful is never reached,
        // endTransaction rolls every insert back.
        sqLiteDatabase.beginTransaction();
        try {
            // One ContentValues is reused; each put overwrites its key, so every row gets all
            // eight columns from its own city.
            ContentValues cv = new ContentValues();
            for (int cityIndex = 0; cityIndex < cityList.size(); cityIndex++) {
                city = cityList.get(cityIndex);
                cv.put("cityName", city.cityName);
                cv.put("cityNamePY", city.pinyin);
                cv.put("PY_Sample", city.PY_Sample);
                cv.put("latitude", city.latitude);
                cv.put("longitude", city.longitude);
                cv.put("isProvCapital", city.isProvCapital);
                cv.put("header", city.header);
                cv.put("citycode", city.cityCode);
                sqLiteDatabase.insert("city", null, cv);
            }
            sqLiteDatabase.setTransactionSuccessful();
            cv.clear();
        } catch (RuntimeException e) {
            SharedPreferences sharedPreferences = c.getSharedPreferences("cityVersion", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("cityVersion").commit();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 删除城市
     *
     * @param context
     */
    private static void deleteSomeCity(Context context) {
        SQLiteDatabase sqLiteDatabase = CityDBHelper.getInstance(context, 1).getWritableDatabase();
        sqLiteDatabase.delete("city", null, null);
    }

    /**
     * @param context
     * @param des     查找城市并按对应的头文件存放
     * @return
     */
    public static Map<String, List<SearchCity>> findAllCity(Context context, String[] des) {
        SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
        Cursor cursor = db.rawQuery("select header from city", null);
        // 使用头文件为key存放分好组的数据
        Map<String, List<SearchCity>> headIndexMap = new LinkedHashMap<String, List<SearchCity>>();
        // Each header in des gets its own query. The LinkedHashMap keeps keys in des order, and a
        // header with no rows still maps to an empty list.
        for (String header : des) {
            List<SearchCity> cityModeList = new ArrayList<SearchCity>();
            // 根据头文件查找对应的数据库
            Cursor cu = db.rawQuery("select * from city where cityName is not null and header = ?", new String[] { header });

            if (cu.moveToFirst()) {
                do {
                    SearchCity city = new SearchCity();
                    findCityCommon(cu, city);
                    cityModeList.add(city);
                } while (cu.moveToNext());
            }
            headIndexMap.put(header, cityModeList);
            cu.close();
        }
        cursor.close();
        return headIndexMap;
    }

    /**
     * 检查表是否存在且有数据
     *
     * @param context
     * @param tableName
     * @return
     */
    public static boolean tabIsExist(Context context, String tableName) {
        // Counts rows instead of checking the schema, so an empty table returns false. A missing
        // table also returns false, because its query throws and the exception is logged.
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        SQLiteStatement s = null;
        try {
            SQLiteDatabase sqLiteDatabase = CityDBHelper.getInstance(context, 1).getReadableDatabase();
            // The table name is concatenated into the SQL because SQLite cannot bind identifiers
            // as parameters.
            s = sqLiteDatabase.compileStatement("select count(*) from " + tableName);
            int count = (int) s.simpleQueryForLong();
            if (count > 0)
                result = true;
        } catch (Exception e) {
            Debug.log("CityDbUtils", "getRowCount:" + e);
        } finally {
            if (s != null)
                s.close();
        }
        return result;
    }

    /**
     * 从游标当前行读取城市字段
     *
     * @param cursor
     * @param city
     */
    private static void findCityCommon(Cursor cursor, City city) {
        // Every column is looked up by name, so the cursor must select all eight columns, as the
        // select * queries in this class do.
        String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
        String pinyin = cursor.getString(cursor.getColumnIndex("cityNamePY"));
        String PY_Sample = cursor.getString(cursor.getColumnIndex("PY_Sample"));
        String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        int isProvCapital = cursor.getInt(cursor.getColumnIndex("isProvCapital"));
        String header = cursor.getString(cursor.getColumnIndex("header"));
        String citycode = cursor.getString(cursor.getColumnIndex("citycode"));
        city.cityName = cityName;
        city.pinyin = pinyin;
        city.PY_Sample = PY_Sample;
        city.latitude = latitude;
        city.longitude = longitude;
        city.isProvCapital = isProvCapital;
        city.cityCode = citycode;
        city.header = header;
    }

    /**
     * 删除城市表
     *
     * @param context
     * @return
     */
    public static boolean droptable(Context context) {
        // Any RuntimeException from the DROP is turned into false instead of propagating.
        SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
        try {
            // Until createTable runs again, the queries in this class that read city have no table
            // to read.
            String sql = "DROP TABLE if exists 'city'";
            db.execSQL(sql);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    /**
     * 检查是否有最近访问的城市
     *
     * @param context
     * @return
     */
    public static boolean isHaveHistory(Context context) {

        try {
            SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
            // The WHERE clause is folded into the table-name string so the select count(*) prefix
            // still works. Any exception, such as a missing table, falls through to false.
            String tableName = "city where cityName is not null and header = '最近访问的城市'";
            SQLiteStatement s = db.compileStatement("select count(*) from " + tableName);
            boolean isHave = (int) s.simpleQueryForLong() > 0;
            return isHave;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 创建市的数据库
     *
     * @param context
     * @param tableName
     * @return
     */
    public static boolean createTable(Context context, String tableName) {
        // The statement always creates a table named city, with the columns findCityCommon reads.
        // Because it lacks IF NOT EXISTS it throws when the table already exists, and that returns
        // false.
        SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getReadableDatabase();
        try {
            String sql = "create table city(_id integer primary key autoincrement,cityName " + "text,cityNamePY text,PY_Sample text,latitude text,longitude text,"
                    + "isProvCapital " + "integer,citycode text,header text)";
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 判断是否在一个周期内更新
     *
     * @param context
     * @return 距上次更新不超过7天时为true
     */
    public static boolean isUpdateNow(Context context) {
        boolean flag = false;
        long currentTime = System.currentTimeMillis();
        // If upDateTime was never saved, the default is the current time, so the difference is 0
        // days and the result is true.
        SharedPreferences mSharedPreferences = InnmallAppContext.context.getSharedPreferences("cityVersion", Context.MODE_PRIVATE);
        // 读取上次更新的时间
        long showtime = mSharedPreferences.getLong("upDateTime", currentTime);
        // 距上次更新的天数
        int hours = (int) (((currentTime - showtime) / 1000) / 60 / 60 / 24);
        Debug.log("Hours", "" + hours);
        if (hours <= 7) {
            flag = true;
        }
        return flag;
    }

    /**
     * hashCode reads cityName directly, so cityName must be non-null before an instance goes into
     * a HashSet.
     */
    public static class SearchCity extends City {
        @Override
        public int hashCode() {
            return cityName.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof City)) {
                return false;
            }
            City city = (City) o;
            return city.cityName == city.getName();
        }

    }

    /**
     * Each call removes at most one row, and only when three or more history rows exist. A null
     * list, from a failed query, removes nothing.
     */
    public static void deleteHistoryOldFiled(Context context) {
        List<City> historyLists = getAllHistoryCity(context);
        if (historyLists != null && historyLists.size() > 2) {
            deleteHistory(historyLists, context);
        }
    }

    private static void deleteHistory(List<City> historyLists, Context context) {
        SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getWritableDatabase();
        // No ORDER BY is given; the row deleted is whichever history row the cursor returns first.
        Cursor cursor = db.rawQuery("select _id from city where cityName is not null and header = ?", new String[] { "最近访问的城市" });
        List<Integer> primaryKeys = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            int historyCityPrimaryKey = cursor.getInt(cursor.getColumnIndex("_id"));
            primaryKeys.add(historyCityPrimaryKey);
        }

        // primaryKeys is not empty here, because the only caller checked that more than two
        // history rows exist.
        String sql = "delete from city where _id = " + primaryKeys.get(0).toString();
        db.execSQL(sql);

        cursor.close();
    }

    public static void insertHistoryCity(Context context, City city) {
        // Inserts without checking for duplicates and keeps the city's own header, so the row
        // counts as history only if that header is "最近访问的城市"; findOneHistoryByName can check for
        // an existing entry first.
        SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("cityName", city.cityName);
        cv.put("cityNamePY", city.pinyin);
        cv.put("PY_Sample", city.PY_Sample);
        cv.put("latitude", city.latitude);
        cv.put("longitude", city.longitude);
        cv.put("isProvCapital", city.isProvCapital);
        cv.put("header", city.header);
        cv.put("citycode", city.cityCode);
        db.insert("city", null, cv);
    }

    public static List<City> getAllHistoryCity(Context context) {

        // Returns an empty list when no history exists, and null only when the query throws, for
        // example when the table is missing.
        SQLiteDatabase db = CityDBHelper.getInstance(context, 1).getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from city where cityName is not null and header = ?", new String[] { "最近访问的城市" });
            List<City> cities = new ArrayList<City>();
            while (cursor.moveToNext()) {
                SearchCity city = new SearchCity();
                findCityCommon(cursor, city);
                cities.add(city);
            }
            cursor.close();
            return cities;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean findOneHistoryByName(Context context, String cityName) {
        // Skips entries with a null cityName, compares getName() with equals and returns true on
        // the first match. A null or empty history gives false.
        boolean result = false;
        List<City> historyCityList = CityDbUtils.getAllHistoryCity(context);
        for (int i = 0; historyCityList != null && i < historyCityList.size(); i++) {
            if (historyCityList != null && historyCityList.get(i).cityName != null) {
                result = historyCityList.get(i).getName().equals(cityName);
                if (result) {
                    return result;
                }

            }
        }
        return result;
    }
}
