/*
 * Reads and writes customer-service chat messages in consumer_service_table of the InnmallDB
 * database, converting rows and models through Tables.ConsumerServiceTable. Paging runs backwards
 * by _id: queryLast20MsgById loads up to twenty rows just below a given id. Inserts skip any model
 * whose msg id is already stored, and the list insert wraps the single inserts in one InnmallDB
 * transaction. Updates and deletes are keyed by msg_id.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.util.ArrayList;
import java.util.List;

public class ConsumerServiceDBUtil {
    public static ArrayList<ConsumerServiceMsgModel> queryLast20MsgById(int id) {
        Cursor cursor = null;
        ArrayList<ConsumerServiceMsgModel> models = null;
        try {
            // Rows come back newest first (_id descending), at most 20. For id 100 this returns
            // ids 99 down to 80 if all of them exist. The result is null, not an empty list, when
            // nothing matches or the query fails.
            cursor = InnmallDB.getInstance(InnmallAppContext.context).getWritableDatabase().query("consumer_service_table", null, "_id < " + id, null, null, null, "_id desc", "20");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                models = new ArrayList<ConsumerServiceMsgModel>();
                while (!cursor.isAfterLast()) {
                    ConsumerServiceMsgModel csmm = Tables.ConsumerServiceTable.cursor2Csmm(cursor);
                    cursor.moveToNext();
                    models.add(csmm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return models;
    }

    public static synchronized void insertConsumerServiceMsg(List<ConsumerServiceMsgModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        SQLiteDatabase db = InnmallDB.getInstance(InnmallAppContext.context).getWritableDatabase();
        // Each nested insert fetches its database from the same InnmallDB instance that opened
        // this transaction.
        InnmallDB.getInstance(InnmallAppContext.context).beginTransaction(db);
        for (ConsumerServiceMsgModel x : models) {
            if (x != null) {
                insertConsumerServiceMsg(x);
            }
        }
        InnmallDB.getInstance(InnmallAppContext.context).endTransaction(db);
    }

    public static synchronized void insertConsumerServiceMsg(ConsumerServiceMsgModel msgModel) {
        if (msgModel == null) {
            return;
        }
        // The duplicate check by msg id turns a repeated delivery of the same message into a
        // no-op.
        if (isConsumerServiceMsgExist(msgModel.getMsgid())) {
            return;
        }
        SQLiteDatabase db = InnmallDB.getInstance(InnmallAppContext.context).getWritableDatabase();
        ContentValues cv = Tables.ConsumerServiceTable.createContentValue(msgModel);
        db.insert("consumer_service_table", null, cv);
    }

    public static boolean isConsumerServiceMsgExist(String msgId) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // A limit of 1 is enough because only existence matters. A query failure reports
            // false, which lets the insert go ahead.
            cursor = InnmallDB.getInstance(InnmallAppContext.context).getWritableDatabase().query("consumer_service_table", null, "msg_id = ?", new String[]{msgId}, null, null, null, "1");
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return isExist;
    }

    /**
     * Rewrites the key itself: every row with msg_id equal to oldid gets newid, and msg_is_sended
     * is set to isPlay. Later lookups must use newid.
     */
    public static void updateConsumerServiceMsg(String oldid, String newid, int isPlay) {
        ContentValues cv_old = new ContentValues();
        cv_old.put("msg_id", newid);
        cv_old.put("msg_is_sended", isPlay);
        InnmallDB.getInstance(InnmallAppContext.context).getWritableDatabase().update("consumer_service_table", cv_old, "msg_id = ?", new String[]{oldid});
    }

    public static void deleteConsumerServiceMsg(String msgid){
        // Deletes every row whose msg_id equals msgid; nothing happens if none match.
        InnmallDB.getInstance(InnmallAppContext.context).getWritableDatabase().delete("consumer_service_table", "msg_id = ?", new String[]{msgid});
    }
}
