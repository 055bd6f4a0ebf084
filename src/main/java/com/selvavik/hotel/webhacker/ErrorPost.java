/*
 * Turns a throwable into its printed stack text, and posts step failures with their query, result
 * and stack through InmallProtocol.webReport. postError gathers everything on the calling thread,
 * then runs only the network call in a background BaseTask; a failure of that call is just logged.
 */
package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 抓取错误上报: reports a failed step of a hotel group's config run to the server (webreport),
 * and formats exception stacks for the log.
 */
public class ErrorPost {

	private static final String TAG = "ErrorPost";

	public static String getExceptionStack(Throwable e) {
		// Null gives an empty string, so callers can pass the result straight into a report.
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Sends the report in the background when the step failed (resultMsg other than "ok") or left
	 * error steps. The query is sent without the password.
	 */
	public static void postError(Context context, final int type, final String action, final String function,
								 final int functionStep, JSONObject config, final String errorStack,
								 final String resultMsg, Map<String, Object> query, Map<String, Object> result) {
		// TextUtils.equals is null-safe, so a null resultMsg counts as failed and is reported.
		if (TextUtils.equals("ok", resultMsg) && TextUtils.isEmpty(errorStack)) {
			return;
		}
		final String loginName = WebSession.getInstance(context, type).getLocalValue("username");
		final String version = config == null ? "" : config.getString("cfg_version");
		// Works on a copy, so the caller's map keeps its password entry while the report leaves it
		// out.
		Map<String, Object> upQuery = new HashMap<String, Object>();
		if (query != null) {
			upQuery.putAll(query);
		}
		upQuery.remove("passwd");
		final String data = toJson(upQuery);
		final String updata = toJson(result);

		TaskManager.getInstance().executeTask(new BaseTask<Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground() {
				try {
					InmallProtocol.webReport(loginName, TypeUtils.typeToHotelGroup(type), action, function,
							String.valueOf(functionStep), version, resultMsg, Constants.netType, data, updata,
							errorStack);
				} catch (Exception e) {
					// Report failures are swallowed, so they never disturb the step that failed.
					Debug.error(TAG, "webreport failed:" + e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		});
	}

	/**
	 * A null map is sent as an empty string, and a map fastjson cannot serialise falls back to its
	 * toString text.
	 */
	private static String toJson(Map<String, Object> map) {
		if (map == null) {
			return "";
		}
		try {
			return JSON.toJSONString(map);
		} catch (Exception e) {
			return String.valueOf(map);
		}
	}
}
