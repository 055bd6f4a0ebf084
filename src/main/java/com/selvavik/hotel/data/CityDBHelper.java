/*
 * Owns the SQLite file holding the city table and the adwords history table, as a single shared
 * helper so every caller of getInstance works through the same SQLiteOpenHelper. onCreate builds
 * both tables the first time the file is opened. onUpgrade drops and rebuilds them when the stored
 * schema version is below DATABASE_VERSION, so every stored row is lost on upgrade. Column names
 * come from the Tables constants, so queries elsewhere must use the same names.
 */
package com.selvavik.hotel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

public class CityDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes and
     * recreates both tables.
     */
    public static final int DATABASE_VERSION = 3;

    private static String dbName = "innmallCity.db";
    public static String CITY_TABLE = "city";
    public static String ADWORDS_HISTORY_TABLE = "adwordshistory";
    private static CityDBHelper cityDBHelper;

    private CityDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates the instance on the first call only; later calls return that instance whatever
     * context is passed.
     */
    public static CityDBHelper getInstance(Context context, int version) {
        if (cityDBHelper == null)
            cityDBHelper = new CityDBHelper(context, dbName, null, DATABASE_VERSION);
        return cityDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createCityTables(db);
        createAdwordsHistoryTables(db);
    }

    public void createCityTables(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat call on an existing database do nothing instead of failing.
        String sql = Util.linkString("CREATE TABLE IF NOT EXISTS ", CITY_TABLE, " (", "_id", " INTEGER PRIMARY KEY AUTOINCREMENT,",
                Tables.CityTable.CITY_NAME, " TEXT,", Tables.CityTable.CITY_NAME_PY, " TEXT,", Tables.CityTable.PY_SAMPLE, " TEXT,", Tables.CityTable.LATITUDE,
                " TEXT,", Tables.CityTable.LONGITUDE, " TEXT,", Tables.CityTable.IS_PROV_Capital, " INTEGER,", Tables.CityTable.CITYCODE, " TEXT,", Tables.CityTable.HEADER,
                " TEXT", " )");
        db.execSQL(sql);
    }

    public void createAdwordsHistoryTables(SQLiteDatabase db) {

        // TIME_STAMP defaults to SQLite's CURRENT_TIMESTAMP (UTC), so inserts that leave it out
        // still get the insertion time.
        String sql = Util.linkString("CREATE TABLE IF NOT EXISTS ", ADWORDS_HISTORY_TABLE, " (", "_id",
                " INTEGER PRIMARY KEY AUTOINCREMENT,", Tables.AdwordsHistoryTable.SITENAME, " TEXT,", Tables.AdwordsHistoryTable.CITY,
                " TEXT,", Tables.AdwordsHistoryTable.HID, " TEXT,", Tables.AdwordsHistoryTable.ICON, " TEXT,", Tables.AdwordsHistoryTable.TAG,
                " TEXT,", Tables.AdwordsHistoryTable.TYPE, " TEXT,", Tables.AdwordsHistoryTable.LATITUDE, " TEXT,",
                Tables.AdwordsHistoryTable.LONGITUDE, " TEXT,", Tables.AdwordsHistoryTable.LOCATION, " TEXT,", Tables.AdwordsHistoryTable.TIME_STAMP,
                " DATETIME DEFAULT CURRENT_TIMESTAMP", " )");
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion)
            return;

        // With a lower new version it only reruns onCreate, whose IF NOT EXISTS statements leave
        // existing tables and rows as they are.
        if (oldVersion > newVersion) {
            onCreate(db);
        } else {
            String sql;
            // Tables are dropped first so the new column layout replaces the old one; an exception
            // is only logged and can leave a table missing.
            try {
                sql = "DROP TABLE IF EXISTS " + CITY_TABLE;
                db.execSQL(sql);
                sql = "DROP TABLE IF EXISTS " + ADWORDS_HISTORY_TABLE;
                db.execSQL(sql);
                createCityTables(db);
                createAdwordsHistoryTables(db);
            } catch (Exception e) {
                Debug.error(e.toString());
            }
        }
    }

}
