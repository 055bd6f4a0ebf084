/*
 * Resolves a card's bank in two ways: getNameOfBank looks the first six digits up in a small
 * static table filled once at class load, and getBankNameByNet asks the server on a background
 * task run by TaskManager. The local lookup answers at once, while the network one returns
 * immediately and reports later through the listener.
 */
package com.selvavik.hotel.utility;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Finds a bank card's bank from the first six digits of its number (the BIN).
 */
public class BankInfo {

	private static final HashMap<String, String> BANKS = new HashMap<String, String>();

	static {
		BANKS.put("622202", "中国工商银行");
		BANKS.put("622848", "中国农业银行");
		BANKS.put("621700", "中国建设银行");
		BANKS.put("621661", "中国银行");
		BANKS.put("622262", "交通银行");
		BANKS.put("622588", "招商银行");
		BANKS.put("622188", "中国邮政储蓄银行");
	}

	/**
	 * @return the bank name from the local table, or null when the BIN is not in it
	 */
	public static String getNameOfBank(String cardNo) {
		// Null or shorter numbers cannot hold a BIN, so they give null instead of letting
		// substring throw.
		if (cardNo == null || cardNo.length() < 6) {
			return null;
		}
		return BANKS.get(cardNo.substring(0, 6));
	}

	/**
	 * Asks the server for the bank of a card number, GET /user/union/getBankName?cardno=..., which
	 * answers {"status":1,"data":{"bankname":"..."}}. The listener gets the parsed answer, or null
	 * and the exception on failure.
	 */
	public static void getBankNameByNet(Context context, final String cardNo,
			InnmallTask.OnTaskFinishedListener<JSONObject> listener) {
		InnmallTask<JSONObject> task = new InnmallTask<JSONObject>(context, false) {
			@Override
			protected JSONObject onTaskLoading() throws Exception {
				// The card number is URL-encoded so that spaces or other characters cannot break
				// the query.
				String url = Constants.HOST + "/user/union/getBankName?cardno="
						+ URLEncoder.encode(cardNo, "UTF-8");
				String res = Caller.getInstance().get(url).asString();
				return JSON.parseObject(res);
			}
		};
		task.addOnTaskFinishedListener(listener);
		TaskManager.getInstance().executeTask(task);
	}
}
