/*
 * Wraps Logger and android.util.Log so that every call does nothing unless Constants.DEBUG is set,
 * a flag that can be changed at runtime. It also offers a single stopwatch, where begin stores a
 * start time and end logs the elapsed milliseconds. fileLog appends timestamped lines to a file on
 * external storage.
 */
package com.selvavik.hotel.utility;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug {
	
	/**
	 * A single timer is shared by all callers, so a second begin before end restarts the
	 * measurement. If end runs with no earlier begin, it measures from zero and logs the whole
	 * epoch time.
	 */
	private static long startTime ;
	
	public static void error(String logTag, String value) {
		// Empty or null messages are dropped here, as in every overload.
		if(Constants.DEBUG && !TextUtils.isEmpty(value)) {
			Logger.t(logTag).e(value);
		}
	}
	
	public static void error(String value) {
		if(Constants.DEBUG && !TextUtils.isEmpty(value)) {
			Logger.e(value);
		}
	}
	
	public static void log(String logTag, String value) {
		if(Constants.DEBUG && !TextUtils.isEmpty(value)) {
			Logger.t(logTag).d(value);
		}
	}
	
	public static void log(String value) {
		if(Constants.DEBUG && !TextUtils.isEmpty(value)) {
			Logger.d(value);
		}
	}

	public static void log(String logTag, String format, Object... args) {
		// The check is on format only. The args are passed to String.format as they are, so a
		// format that does not match its args throws here.
		if(Constants.DEBUG && !TextUtils.isEmpty(format)) {
			Logger.t(logTag).d(String.format(format, args));
		}
	}

	/**
	 * logTag is not used; the JSON goes to Logger's default tag.
	 */
	public static void json(String logTag, String value) {
		if(Constants.DEBUG && !TextUtils.isEmpty(value)) {
			Logger.json(value);
		}
	}

	public static void logParser(String logTag, String responseString) {
	}
	
	public static void begin(){
		if(Constants.DEBUG){
			startTime = System.currentTimeMillis();
		}
	}
	
	public static void begin(String logTag){
		if(Constants.DEBUG){
			Log.e(logTag, "begin");
			startTime = System.currentTimeMillis();
		}
	}
	
	public static void end(String logTag){
		if(Constants.DEBUG){
			long time = System.currentTimeMillis() - startTime ;
			Log.e( "time spend", logTag + ":" + time );
		}
	}
	
	public static void fileLog(String fileName, String msg) {
		if(Constants.DEBUG) {
			try {
				// The hotelmanager directory is not created here. If it is missing, createNewFile
				// throws, and the catch below drops the message silently.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hotelmanager/" + fileName; 
				File filelog = new File(path);
				if (!filelog.exists())
					filelog.createNewFile();
				
				FileWriter writer = new FileWriter(filelog, true);
				// '#' is not a SimpleDateFormat pattern letter, so it is printed as is, and each
				// line starts with the date and time between ## markers.
				SimpleDateFormat dateFormat = new SimpleDateFormat("##yyyy-MM-dd HH:mm:ss##");
				writer.append(dateFormat.format(new Date()));
				writer.append(msg);
				writer.append("\n");
				writer.flush();
				writer.close();
				
				Log.w("DEBUG","write log:" + msg);
			} catch (Exception e) {}
		}
	}
}
