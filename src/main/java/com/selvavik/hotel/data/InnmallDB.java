/*
 * Caches hotel search results in a local SQLite database, with each search stored as a circle on
 * the map. insertHotels writes one radius row for a search and then one hotels row per hotel, each
 * carrying that radius row's id. getHotels finds the nearest fresh circle that covers a point for
 * a check-in date, loads its hotels, sets their distances and sorts them. clearExpiredCache and
 * deleteHotelData remove radius rows together with their hotels. Access goes through one lazily
 * created instance whose helper keeps a single open database handle; the schema is rebuilt on
 * create, on downgrade and on each upgrade to versions 3 to 6.
 */
package com.selvavik.hotel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.QuickSort;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class InnmallDB {
	/**
	 * Raising this runs onUpgrade on the next open, and each step to versions 3 through 6 drops
	 * and recreates every table, so all cached rows are lost.
	 */
	public static final int DATABASE_VERSION = 6;
	public static final String DATABASE_NAME = "Innmall";
	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static InnmallDB mDBHelper;
	public static final String TAG = "InnmallDB";

	/**
	 * Every query and write in this class goes through this helper's cached database handle.
	 */
	DatabaseHelper mOpenHelper = null;
	
	public static final String HOTEL_TABLE = "hotels";
	public static final String RADIUS_TABLE = "radius";
	public static final String HOTELDETAIL_TABLE = "hoteldetails";
	public static final String HOTELROOMS_TABLE = "hotelrooms";
	public static final String CONSUMER_SERVICE_CENTER_MSG_TABLE = "consumer_service_table";
	public static final String STARHOTELCROP = "starhotelCrop";




	
	/**
	 * Opens the database in its constructor and keeps the handle in mDB, so the overridden getters
	 * below return that same handle on every call.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private SQLiteDatabase mDB = null;
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			try {
				// mDB is still null here, so this reaches the framework getter, which runs
				// onCreate or onUpgrade as needed; if that throws SQLiteException, the file is
				// opened directly with flags 0 (read-write), which skips those callbacks.
				mDB = getWritableDatabase();
			} catch (SQLiteException e) {
				mDB = SQLiteDatabase.openDatabase(
						context.getDatabasePath(DATABASE_NAME).getPath(),
						new DBCursorFactory(), 0);
			}
		}
		

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The drops come first so the same method can also reset the schema when onUpgrade
			// calls it on a downgrade; drop errors are swallowed so table creation still runs.
			try {
				db.execSQL("DROP TABLE IF EXISTS " + HOTEL_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + RADIUS_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + HOTELDETAIL_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + HOTELROOMS_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + CONSUMER_SERVICE_CENTER_MSG_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + STARHOTELCROP);
			} catch (Exception e) {
			}

			createHotelsTable(db);
			createRadiusTable(db);
			createHotelDetailTable(db);
			createHotelRoomsTable(db);
			createConsumerServiceMsgTable(db);
			createStarHotelCrop(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			if (oldVersion == newVersion) {
				return;
			}

			// A downgrade, for example from 6 to 4, rebuilds every table through onCreate and
			// loses the cached data.
			if (oldVersion > newVersion) {
				onCreate(db);
			} else {
				// Runs each intermediate step in order: from 1 to 6 it calls upgradeTo with 2, 3,
				// 4, 5 and 6, so starhotelCrop is created and then all tables are dropped and
				// recreated four times.
				for (int i = oldVersion + 1; i <= newVersion; i++) {
					upgradeTo(db, i);
				}
			}
		}

		private void upgradeTo(SQLiteDatabase db, int version) {
			switch (version) {
			case 2:
				createStarHotelCrop(db);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				// Versions 3 to 6 share this full rebuild; an exception is only logged, and the
				// loop in onUpgrade goes on to the next version.
				try {
					db.execSQL("DROP TABLE IF EXISTS " + HOTEL_TABLE);
					db.execSQL("DROP TABLE IF EXISTS " + RADIUS_TABLE);
					db.execSQL("DROP TABLE IF EXISTS " + HOTELDETAIL_TABLE);
					db.execSQL("DROP TABLE IF EXISTS " + HOTELROOMS_TABLE);
					db.execSQL("DROP TABLE IF EXISTS " + CONSUMER_SERVICE_CENTER_MSG_TABLE);
					db.execSQL("DROP TABLE IF EXISTS " + STARHOTELCROP);

					createHotelsTable(db);
					createRadiusTable(db);
					createHotelDetailTable(db);
					createHotelRoomsTable(db);
					createConsumerServiceMsgTable(db);
					createStarHotelCrop(db);
				} catch (Exception e) {
					Debug.error(TAG, "Drop table hotels error: " + e.toString());
				}
				break;
			default:
				break;
			}
		}

		/**
		 * One row per hotel per cached search; radiusId holds the _ID of the radius row the hotel
		 * was stored under, and the BLOB columns hold serialized lists and maps that are read back
		 * with Util.deserialize.
		 */
		private void createHotelsTable(SQLiteDatabase db) {
			db.execSQL(Util.linkString("CREATE TABLE IF NOT EXISTS ",
					HOTEL_TABLE, " (", BaseColumns._ID, " INTEGER PRIMARY KEY,", 
					"hid", " TEXT,",
					"status", " INTEGER,",
					"name", " TEXT,",
					"address", " TEXT,",
					"minpriceDec", " TEXT,",
					"minPrice", " TEXT,",
					"radiusId", " INTEGER,",
					"latitude", " INTEGER,",
					"longtitude", " INTEGER,",
					"hotelGroup", " TEXT,",
					"tags", " BLOB,",
					"tagsRight", " BLOB,",
					"activityTag", " BLOB,",
					"roomTag", " BLOB,",
					"logo", " TEXT,",
					"rate", " TEXT,",
					"sv", " TEXT,",
					"act", " TEXT,",
					"pt", " TEXT,",
					"isCurRsrv", " TEXT,",
					"rt", " TEXT,",
					"tejiaimg_list", " TEXT,",
					"tejiaimg_map", " TEXT,",
					"pc", " TEXT,",
					"hot", " TEXT,",
					"specialVouchers", " TEXT,",
					"buildTime", " TEXT,",
					"coupnDesc", " TEXT,",
					"star", " INTEGER,",
					"minilogourl", " TEXT,",
					"hotelbrand", " TEXT,",
					"rack", " TEXT", ");"));
		}

		/**
		 * One row per cached search: centre lat/lnt, a radius that lookups multiply by 1000 before
		 * comparing it with a distance, cache_time in epoch milliseconds, check_date, and sh.
		 */
		private void createRadiusTable(SQLiteDatabase db) {
			db.execSQL(Util.linkString("CREATE TABLE IF NOT EXISTS ",
					RADIUS_TABLE, " (", BaseColumns._ID, " INTEGER PRIMARY KEY,", 
					"sh", " TEXT,",
					"cache_time",
					" INTEGER,",
					"lat", " INTEGER,",
					"lnt", " INTEGER,",
					"check_date",
					" TEXT,",
					"radius", " INTEGER", ");"));
		}

		/**
		 * hid is UNIQUE, so the table can hold only one details row per hotel id.
		 */
		private void createHotelDetailTable(SQLiteDatabase db) {
			db.execSQL(Util.linkString("CREATE TABLE IF NOT EXISTS ",
					HOTELDETAIL_TABLE, " (", BaseColumns._ID, " INTEGER PRIMARY KEY,", 
					"hid",
					" TEXT UNIQUE, ",
					"hotelinfo", " BLOB,",
					"infotime", " TEXT", ");"));
		}

		private void createHotelRoomsTable(SQLiteDatabase db) {
			db.execSQL(Util.linkString("CREATE TABLE IF NOT EXISTS ",
					HOTELROOMS_TABLE, " (", BaseColumns._ID, " INTEGER PRIMARY KEY,", 
					"hid", " TEXT, ",
					"checkin", " TEXT,",
					"checkout", " TEXT,",
					"rooms", " BLOB,",
					"rooms_time", " TEXT", ");"));
		}
		
		/**
		 * This statement has no IF NOT EXISTS, unlike the others, so it throws if the table
		 * already exists; both callers drop the table first.
		 */
		private void createConsumerServiceMsgTable(SQLiteDatabase db){
			String sql =  "CREATE TABLE " + CONSUMER_SERVICE_CENTER_MSG_TABLE + " ( " +
							BaseColumns._ID + " integer primary key autoincrement, " +
							"msg_id" + " text, " +
							"msg_type" + " int, " +
							"msg_title" + " text, " +
							"msg_content" + " text, " +
							"msg_thumb" + " text, " +
							"msg_imgurl" + " text, " +
							"msg_imgsize" + " text, " +
							"msg_is_sended" + " int, " +
							"msg_is_readed" + " int, " +
							"msg_link" + " text, " +
							"msg_send_time" + " text )";
			db.execSQL(sql);
		}

		/**
		 * brandType is UNIQUE, so each brand type has at most one row.
		 */
		private void createStarHotelCrop(SQLiteDatabase db) {
			db.execSQL(Util.linkString("CREATE TABLE IF NOT EXISTS ",
					STARHOTELCROP, " (", BaseColumns._ID, " INTEGER PRIMARY KEY,", 
					"brandType", " TEXT UNIQUE,",
					"binded", " BLOB,",
					"unbind", " BLOB", ");"));
		}
		
		/**
		 * Returns the handle opened in the constructor; the framework getter is used only while
		 * mDB is still null.
		 */
		public SQLiteDatabase getWritableDatabase() {
			if(mDB != null) { 
				return mDB;
			}
			
			return super.getWritableDatabase();
		}
		
		public SQLiteDatabase getReadableDatabase() {
			if(mDB != null) { 
				return mDB;
			} 
			
			return super.getReadableDatabase();
		}
		
		/**
		 * Exceptions are printed and swallowed, so the caller cannot tell whether a transaction
		 * actually started.
		 */
		public void beginTransaction(SQLiteDatabase db) {
			try {
				db.beginTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Always marks the transaction successful before ending it, so everything done since
		 * beginTransaction is committed; with a null db the NullPointerException is caught and the
		 * finally block skips endTransaction.
		 */
		public void endTransaction(SQLiteDatabase db) {
			try {
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db != null) {
					db.endTransaction();
				}
			}
		}
		
		public void destroy() {
			
		}
	}

	public InnmallDB(Context context) {
		mOpenHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Cache lifetime, 15 * 60 * 1000 = 900000 ms; getRadiusId uses only radius rows newer than
	 * this and clearExpiredCache deletes the older ones.
	 */
	static int DURATION = 15 * 60 * 1000;

	/**
	 * ctx is used only on the first call; later calls return the existing instance whatever
	 * context they pass.
	 */
	public static InnmallDB getInstance(Context ctx) {
		if (mDBHelper == null) {
			mDBHelper = new InnmallDB(ctx);
		}
		return mDBHelper;
	}
	
	public SQLiteDatabase getWritableDatabase() {
		return mOpenHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDatabase() {
		return mOpenHelper.getReadableDatabase();
	}
	
	/**
	 * Pair with endTransaction on the same db; that call always commits, so there is no rollback
	 * path through these wrappers.
	 */
	public void beginTransaction(SQLiteDatabase db) {
		mOpenHelper.beginTransaction(db);
	}
	
	public void endTransaction(SQLiteDatabase db) {
		mOpenHelper.endTransaction(db);
	}

	/**
	 * Returns null when no fresh radius row covers the point for the date or when that row has no
	 * hotels; otherwise stat is 1 and the list is sorted by the distances that
	 * caculateHotelDistance has just set.
	 */
	public Hotels getHotels(double lat, double lnt, String inDate) {
		Hotels hotels = new Hotels();
		long radiusId = getRadiusId(lat, lnt, hotels, inDate);
		if (radiusId > 0) {
			ArrayList<Hotel> hotelsList = getHotelsByRadiusId(radiusId);
			if(hotelsList == null) {
				return null;
			}
			hotels.setHotels(hotelsList);
			hotels.setStat(1);
			HotelUtil.caculateHotelDistance(hotels.getHotels(), lat, lnt);
			// 通过距离进行排序
			QuickSort.sort(hotels.getHotels(), 0, hotels.getHotels().size() - 1);
			return hotels;
		}
		return null;
	}

	/**
	 * Unlike the overload above, this passes sh to the distance calculation and reorders only when
	 * sorttype is 3; for any other sorttype the hotels keep the order the query returned them in.
	 */
	public Hotels getHotels(double lat, double lnt, String inDate, String sh, int sorttype) {
		Hotels hotels = new Hotels();
		long radiusId = getRadiusId(lat, lnt, hotels, inDate);
		if (radiusId > 0) {
			ArrayList<Hotel> hotelsList = getHotelsByRadiusId(radiusId);
			if(hotelsList == null) {
				return null;
			}
			hotels.setHotels(hotelsList);
			hotels.setStat(1);
			HotelUtil.caculateHotelDistance(hotels.getHotels(), lat, lnt, sh);
			if(sorttype == 3) {
				HotelUtil.hotelSort(hotels.getHotels());
			}
			return hotels;
		}
		return null;
	}

	/**
	 * Returns null when no row matches or when the query itself fails; an exception after the list
	 * is created returns the hotels read so far.
	 */
	private ArrayList<Hotel> getHotelsByRadiusId(long radiusId) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		ArrayList<Hotel> result = null;

		Cursor cursor = null;
		try {
			StringBuilder sb = new StringBuilder();
			// radiusId is written as a quoted text literal, but the column's INTEGER affinity
			// makes SQLite convert '5' to 5 before comparing.
			sb.append("(").append("radiusId")
					.append(" = '").append(radiusId).append("')");

			cursor = db.query(HOTEL_TABLE, Tables.HotelTable.CACHE_COLUMNS,
					sb.toString(), null, null, null, null);
			
			int count = cursor.getCount();
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}

			// 200 is only an initial capacity; the list grows past it when more rows match.
			result = new ArrayList<Hotel>(200);

			// Column indexes are looked up once before the loop rather than once per row.
			int indexGroup = cursor
					.getColumnIndex("hotelGroup");
			int indexHid = cursor
					.getColumnIndex("hid");
			int indexhid = cursor
					.getColumnIndex("hid");
			int indexName = cursor
					.getColumnIndex("name");
			int indexLatitude = cursor
					.getColumnIndex("latitude");
			int indexLongtitude = cursor
					.getColumnIndex("longtitude");
			int indexStatus = cursor
					.getColumnIndex("status");
			int indexAddress = cursor
					.getColumnIndex("address");
			int indexMinPrice = cursor
					.getColumnIndex("minPrice");
			int indexMinpriceDec = cursor
					.getColumnIndex("minpriceDec");
			int indexTags = cursor
					.getColumnIndex("tags");
			int indexTagsRight = cursor
					.getColumnIndex("tagsRight");
			int indexActivity = cursor
					.getColumnIndex("activityTag");
			int indexRoomTag = cursor
					.getColumnIndex("roomTag");
			int indexLogo = cursor
					.getColumnIndex("logo");
			int indexScore = cursor.getColumnIndex("rate");
			int indexSv = cursor.getColumnIndex("sv");
			int indexAct = cursor
					.getColumnIndex("act");
			int indexPt = cursor.getColumnIndex("pt");
			int indexRt = cursor.getColumnIndex("rt");
			int indexMinlogourl = cursor.getColumnIndex("minilogourl");
			int indexHotelbrand = cursor.getColumnIndex("hotelbrand");
			int indexRack = cursor.getColumnIndex("rack");
			int indexTejiaimg_list = cursor.getColumnIndex("tejiaimg_list");
			int indexTejiaimg_map = cursor.getColumnIndex("tejiaimg_map");
			int indexCoupnDesc = cursor.getColumnIndex("coupnDesc");
			int indexSpecialVouchers = cursor.getColumnIndex("specialVouchers");
			int indexBuildTime = cursor.getColumnIndex("buildTime");
			int indexHotCity = cursor
					.getColumnIndex("hot");
			int indexPC = cursor
					.getColumnIndex("pc");
			int indexIsCurRsrv = cursor
					.getColumnIndex("isCurRsrv");

			int indexStar = cursor.getColumnIndex("star");
			while (!cursor.isAfterLast()) {
				Hotel hotel = new Hotel();
				hotel.setBrand(cursor.getString(indexGroup));
				hotel.setHid(cursor.getString(indexHid));
				hotel.setName(cursor.getString(indexName));

				// The coordinate columns are declared INTEGER, but under SQLite's INTEGER affinity
				// fractional values stay REAL, so getDouble returns them unchanged.
				hotel.setLat(cursor.getDouble(indexLatitude));
				hotel.setLnt(cursor.getDouble(indexLongtitude));
				hotel.setStatus(cursor.getShort(indexStatus));
				
				hotel.setMinPrice(cursor.getString(indexMinPrice));
				hotel.setMinPriceDesc(cursor.getString(indexMinpriceDec));
				
				// The blobs are deserialized and cast without type checks; the element types
				// depend on what was serialized when the row was written.
				ArrayList tags = (ArrayList) Util.deserialize(cursor.getBlob(indexTags));
				hotel.setTags(tags);
				
				ArrayList tagsRight = (ArrayList) Util.deserialize(cursor.getBlob(indexTagsRight));
				hotel.setTagsRight(tagsRight);
				
				ArrayList activityTags = (ArrayList) Util.deserialize(cursor.getBlob(indexActivity));
				hotel.setActivityTags(activityTags);
				
				HashMap roomTag = (HashMap) Util.deserialize(cursor.getBlob(indexRoomTag));
				hotel.setRoomTag(roomTag);
				
				hotel.setLogo(cursor.getString(indexLogo));
				hotel.setScore(cursor.getString(indexScore));

				hotel.setSv(cursor.getString(indexSv));
				hotel.setAct(cursor.getString(indexAct));
				hotel.setPt(cursor.getString(indexPt));
				hotel.setRt(cursor.getString(indexRt));
				hotel.setMiniLogoUrl(cursor.getString(indexMinlogourl));
				hotel.setHotelTypeName(cursor.getString(indexHotelbrand));
				hotel.setRackPrice(cursor.getString(indexRack));
				hotel.setTejiaimg_list(cursor.getString(indexTejiaimg_list));
				hotel.setTejiaimg_map(cursor.getString(indexTejiaimg_map));
				hotel.setBuildTime(cursor.getString(indexBuildTime));
				hotel.setSpecialVouchers(cursor.getString(indexSpecialVouchers));
				hotel.setCouponDesc(cursor.getString(indexCoupnDesc));
				hotel.setHot(cursor.getString(indexHotCity));
				hotel.setPc(cursor.getString(indexPC));
				hotel.setIsCurRsrv(cursor.getString(indexIsCurRsrv));
				hotel.setStar(cursor.getInt(indexStar));
				result.add(hotel);
				cursor.moveToNext();
			}
			
			cursor.close();
		} catch (Exception e) {
			Debug.log(TAG, "getHotelsByRadiusId"+e.toString());
			// A "no such column" error means the table predates the current schema, so a long
			// toast telling the user the database is outdated and the app should be reinstalled is
			// posted through the app context.
			if(e.toString().contains("no such column")){
				InnmallAppContext.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						MyToast.makeText(InnmallAppContext.context,"数据库过时，请卸载客户端重新安装~", MyToast.LENGTH_LONG).show();
						
					}
				});
			}
		}
		return result;
	}

	
	
	/**
	 * The update has no radiusId filter, so it changes status and price on every cached copy of
	 * this hid across all stored searches; the logged row count is the number of copies changed.
	 */
	public synchronized void updateHotelStatus(Hotel hotel) {
		if(hotel == null) {
			return;
		}
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		try {
			ContentValues cv = new ContentValues();
	        cv.put("status", hotel.getStatus());
	        cv.put("minPrice", hotel.getMinPrice());
	        cv.put("minpriceDec", hotel.getMinPriceDesc());
	       
	        int row = db.update(HOTEL_TABLE, cv, 
	        		"hid" + " = ?", new String[] { hotel.getHid() });
	        
	        Debug.log(TAG, "update hotel status:" + hotel.getHid() + " row:" + row);
		} catch (Exception e) {
			Debug.log(TAG, "updateHotelStatus:" + e);
		}
		
	}
	
	/**
	 * Works in two passes: it first collects the ids of radius rows older than DURATION, then
	 * deletes each one together with its hotels. For example, with now = 1,000,000,000 the cutoff
	 * is 999,100,000.
	 */
	public synchronized void clearExpiredCache() {
		long now = System.currentTimeMillis();
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		

		LinkedList<Long> delKeys = new LinkedList<Long>();
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("cache_time").append("<")
					.append(now - DURATION);
			cursor = db.query(RADIUS_TABLE, Tables.RadiusTable.CACHE_COLUMNS,
					sb.toString(), null, null, null, null);

			if (cursor.moveToFirst()) {
				int indexId = cursor.getColumnIndex(BaseColumns._ID);

				while (!cursor.isAfterLast()) {
					long id = cursor.getLong(indexId);
					delKeys.add(id);
					cursor.moveToNext();
				}
			}
			// The read cursor is closed before any deletes start.
			cursor.close();
			
			SQLiteDatabase writableDB = mOpenHelper.getWritableDatabase();
			for (long id : delKeys) {
				// Each id gets its own transaction, so a failure on one id rolls back only that
				// id's radius and hotels deletes, and the loop goes on to the next id.
				try {
					writableDB.beginTransaction();
					// 先删除radius表
					writableDB.delete(RADIUS_TABLE, BaseColumns._ID + "=" + id,
							null);
					// 再删除Hotel表
					writableDB.delete(HOTEL_TABLE,
							"radiusId" + "=" + id,
							null);

					writableDB.setTransactionSuccessful();

					Debug.log(TAG, "delete hotels that RADIUS_ID=" + id);
				} catch (Exception e) {
					
				} finally {
					if (writableDB.inTransaction()) {
						writableDB.endTransaction();
					}
				}
			}
			
		} catch (Exception e) {
			Debug.log(TAG, "clearExpiredCache"+e.toString());
		}
	}
	
	public synchronized void deleteHotelData() {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		try {
			SQLiteDatabase writableDB = mOpenHelper.getWritableDatabase();
			
			try {
				// Both tables are cleared in one transaction; if either delete throws,
				// setTransactionSuccessful is never reached and both deletes roll back.
				writableDB.beginTransaction();
				// 先删除radius表
				writableDB.delete(RADIUS_TABLE, null, null);
				// 再删除Hotel表
				writableDB.delete(HOTEL_TABLE, null, null);

				writableDB.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				if (writableDB.inTransaction()) {
					writableDB.endTransaction();
				}
			}
		} catch (Exception e) {
		}
	
	}

	/***************************************************************
	 * hotel operations
	 **************************************************************/
	/**
	 * 查找覆盖目的地且距离最近的缓存半径记录
	 * 
	 * @param lat
	 *            目的地纬度
	 * @param lnt
	 *            目的地经度
	 * @param hotels
	 *            用于写入所找到记录的半径、入住日期和sh
	 * @param inDate
	 *            入住日期，为空时使用今天
	 * @return 缓存半径记录的id，找不到时为-1
	 */
	private long getRadiusId(double lat, double lnt, Hotels hotels, String inDate) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		long radiusID = -1;

		Cursor cursor = null;
		
		// An empty inDate is replaced with today's date, so lookups without a date still filter on
		// check_date.
		if(TextUtils.isEmpty(inDate)) {
			inDate = TimeUtil.getTodayStr("yyyy-MM-dd");
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			// The cutoff is quoted as text, but cache_time's INTEGER affinity converts it to a
			// number before the comparison.
			sb.append("cache_time").append(" > '");
			sb.append(System.currentTimeMillis() - DURATION);
			sb.append("')");
			
			String[] selectionArgs = null;
			// 处理checkDate
			if(!TextUtils.isEmpty(inDate)) {
				sb.append(" AND (");
				sb.append("check_date").append(" = ?");
				sb.append(")");
				selectionArgs = new String[] { inDate };
			}
			
			// Rows come back newest first, and the strict < test below keeps the first of several
			// equally distant rows, so ties go to the most recent search.
			cursor = db.query(RADIUS_TABLE, Tables.RadiusTable.CACHE_COLUMNS,
					sb.toString(), selectionArgs, null, null, "cache_time DESC");

			if (cursor.moveToFirst()) {
				float minDistance = Float.MAX_VALUE;

				int indexId = cursor.getColumnIndex(BaseColumns._ID);
				int indexRadius = cursor
						.getColumnIndex("radius");
				int indexLatitude = cursor
						.getColumnIndex("lat");
				int indexLongtitude = cursor
						.getColumnIndex("lnt");
				int indexCheckDate = cursor
						.getColumnIndex("check_date");
				int indexSh = cursor
						.getColumnIndex("sh");
				while (!cursor.isAfterLast()) {
					double tempLatitude = cursor.getDouble(indexLatitude);
					double tempLongtitude = cursor.getDouble(indexLongtitude);
					double tempRadius = cursor.getDouble(indexRadius);
					String tempCheckDate = cursor.getString(indexCheckDate);
					long id = cursor.getLong(indexId);

					float distance = LocationUtils.distance(lat, lnt,
							tempLatitude, tempLongtitude);
					
					String sh = cursor.getString(indexSh);
					
					// A row qualifies when the point lies inside its circle and is closer to its
					// centre than any row seen so far; for example, a distance of 800 with radius
					// 1 gives 800 <= 1000, so the row qualifies.
					if (distance <= 1000 * tempRadius
							&& distance < minDistance) {
						minDistance = distance;
						radiusID = id;

						// hotels is overwritten each time a closer row is found, so it ends up
						// holding the radius, date and sh of the row whose id is returned.
						if (hotels != null) {
							hotels.setMr(tempRadius);
							hotels.setIn(tempCheckDate);
							hotels.setSh(sh);
						}
					}

					cursor.moveToNext();
				}
				
			}

			cursor.close();

		} catch (Exception e) {
			Debug.log(TAG, "getRadiusId"+e.toString());
			if(e.toString().contains("no such column")){
				InnmallAppContext.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						MyToast.makeText(InnmallAppContext.context,"数据库过时，请卸载客户端重新安装~", MyToast.LENGTH_LONG).show();
						
					}
				});
			}
		}

		return radiusID;
	}

	/**
	 * Writes the radius row first so that its new _ID can be stored as radiusId on every hotel
	 * row, all inside one transaction.
	 */
	public synchronized boolean insertHotels(Hotels hotels) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		boolean success = false;
		try {
			db.beginTransaction();
			// 先插入radius表
			long lastRadius = db.insert(RADIUS_TABLE, BaseColumns._ID,
					Tables.generateRadiusContentValues(hotels));
			// 再插入缓存表
			ArrayList<Hotel> hotelList = hotels.getHotels();
			if (hotelList != null && hotelList.size() > 0) {
				for (int i = 0; i < hotelList.size(); i++) {
					db.insert(
							HOTEL_TABLE,
							"hid",
							Tables.generateHotelContentValues(hotelList.get(i),
									lastRadius));
				}
			} else {
				// An empty or null list returns false before setTransactionSuccessful, so the
				// finally block ends the transaction and the radius row just inserted is rolled
				// back.
				return false;
			}
			db.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			success = false;
		} finally {
			// inTransaction keeps endTransaction from running when beginTransaction itself threw.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}

		return success;
	}

	/**
	 * tableName is concatenated into the SQL; the count is cast to int, and 0 is returned when the
	 * statement fails.
	 */
	public int getRowCount(String tableName) {
		SQLiteStatement statement = null;
		try {
			String sql = "select count(*) from " + tableName;
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			statement = db.compileStatement(sql);
			return (int) statement.simpleQueryForLong();
		} catch (Exception ex) {
			Debug.log(TAG, "getHotelGroups:" + ex);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
		return 0;
	}
}
