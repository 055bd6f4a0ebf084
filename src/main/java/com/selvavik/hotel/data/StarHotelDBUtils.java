/*
 * Stores and reads, per brand type, one row of the starhotelCrop table that holds two serialized
 * lists, a bound list and an unbound list. getCropList reads the first matching row and
 * deserializes both blobs. insrtBind and insrtUnBind both go through insrtCrop, which counts rows
 * for the brand type and then either updates the one column it was given or inserts a new row.
 * Every call gets the database from the InnmallDB singleton built on the app context, and every
 * row match uses the escaped brand type condition.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

public class StarHotelDBUtils {

    private static final String TAG = "StarHotelDBUtils";

    // 品牌类型查询条件，值经转义后拼入
    private static String brandTypeWhere(String brandType){
        // sqlEscapeString wraps the value in single quotes and doubles inner quotes, so "a'b"
        // becomes brandType = 'a''b'; String.valueOf turns a null brandType into the text 'null',
        // which matches only that text and never SQL NULL.
        return Tables.StarHotelCropTable.BRANDTYPE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(brandType));
    }

    /**
     * 按品牌类型读取已绑定和未绑定列表，无记录时返回null
     */
    public static StarHotelCropList getCropList(String brandType){
        InnmallDB sd = InnmallDB.getInstance(InnmallAppContext.context);
        String  where=brandTypeWhere(brandType);
        Cursor cursor  = null;
        StarHotelCropList starHotelCropList = null;
        try {
            cursor=sd.getReadableDatabase().query("starhotelCrop", Tables.StarHotelCropTable.COLUMNS,
                    where, null, null, null, null);

            // Only the first row is read, so if several rows share a brand type the rest are
            // ignored.
            if (cursor.moveToFirst()){
                starHotelCropList = new StarHotelCropList();
                starHotelCropList.brand_type =cursor.getString(cursor.getColumnIndex(Tables.StarHotelCropTable.BRANDTYPE));
                // The cast checks only that the object is an ArrayList; element types are not
                // checked until elements are used.
                starHotelCropList.binding=(ArrayList<StarHotelCropList.StarHotelCrop>) Util.deserialize(cursor.getBlob(cursor.getColumnIndex(Tables.StarHotelCropTable.BINDED)));
                starHotelCropList.canbinding=(ArrayList<StarHotelCropList.StarHotelCrop>) Util.deserialize(cursor.getBlob(cursor.getColumnIndex(Tables.StarHotelCropTable.UNBIND)));
            }else {
                starHotelCropList = null;
            }
        }
        finally {
                       // The cursor is closed even when deserialization throws, and such an
                       // exception still propagates because there is no catch here.
                       if (cursor != null){cursor.close();}
        }
        return starHotelCropList;
    }

    public static boolean insrtBind( String brandType ,ArrayList<StarHotelCropList.StarHotelCrop> binded){
        return insrtCrop(brandType,Tables.StarHotelCropTable.BINDED,binded);
    }

    public static boolean insrtUnBind(String brandType,ArrayList<StarHotelCropList.StarHotelCrop> unBind){
       return insrtCrop(brandType,Tables.StarHotelCropTable.UNBIND,unBind);
    }

    private static boolean insrtCrop(String brandType,String column,ArrayList<StarHotelCropList.StarHotelCrop> crop){
        InnmallDB sd = InnmallDB.getInstance(InnmallAppContext.context);
        try {
            String  where=brandTypeWhere(brandType);
            SQLiteStatement statement = null;
            // The count decides between update and insert; with one or more rows, updateCrop
            // rewrites the given column in every row with this brand type.
            statement=sd.getReadableDatabase().compileStatement("select count(*) from starhotelCrop where " + where);
            long result = statement.simpleQueryForLong();
            if (result > 0) {
                updateCrop(brandType,column,crop);
            } else {
                ContentValues argsBinding = createContentValue(brandType,column,crop);
                // An insert sets only brand type and the given column, so the other list column
                // stays empty until its own insrtBind or insrtUnBind call.
                sd.getWritableDatabase().insert("starhotelCrop", Tables.StarHotelCropTable.BRANDTYPE, argsBinding);
            }
        }catch (Exception e){
            // Errors are logged and swallowed, and the method returns true either way, so the
            // result cannot tell a caller whether the write happened.
            Debug.error(TAG,e.toString());
        }
         return true;
    }

    public static boolean updateCrop(String brandType,String column,ArrayList<StarHotelCropList.StarHotelCrop> crop){
        InnmallDB sd = InnmallDB.getInstance(InnmallAppContext.context);
        try {
             String  where=brandTypeWhere(brandType);
             ContentValues cv = createContentValue(brandType,column,crop);
             // The number of rows updated is not checked; a brand type with no row updates nothing
             // and is not reported.
             sd.getWritableDatabase().update("starhotelCrop", cv, where, null);
        }catch (Exception e){
            Debug.error(TAG,e.toString());
        }
        return true;
    }

    /**
     * Serializes the list into the named column and repeats the brand type, so an update with
     * these values keeps the row's key unchanged.
     */
    public static ContentValues createContentValue(String brand_type,String column,ArrayList<StarHotelCropList.StarHotelCrop> binded){
        ContentValues coin = new ContentValues();
        coin.put(column , Util.serializeObj(binded));
        coin.put(Tables.StarHotelCropTable.BRANDTYPE, brand_type);
       return coin;
    }
}
