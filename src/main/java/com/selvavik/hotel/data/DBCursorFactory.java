/*
 * Cursor factory for SQLiteDatabase that builds a plain SQLiteCursor for each query, the same
 * cursor type the framework creates when no factory is given.
 */
package com.selvavik.hotel.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * 创建标准 SQLiteCursor 的游标工厂
 *
 */
class DBCursorFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {

        return new SQLiteCursor(db, masterQuery, editTable, query);
    }

}
