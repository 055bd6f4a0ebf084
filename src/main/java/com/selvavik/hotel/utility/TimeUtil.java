/*
 * Formats, parses and compares dates for bookings and chat, in the device's default time zone and
 * locale. Text dates are mostly "yyyy-MM-dd". Parse failures become null in parseString2Date, and
 * the callers turn that null into "", 0, tomorrow or the input text. The "today" helpers shift the
 * current time by whole multiples of DAY_MILLS.
 */
package com.selvavik.hotel.utility;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	public static final long DAY_MILLS = 24L * 60 * 60 * 1000;

	/** Indexed by Calendar.DAY_OF_WEEK, so index 1 is Sunday. */
	public static final String[] WEEK_CHS = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private static final String YMD = "yyyy-MM-dd";
	private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

	/** Until 05:59 a stay still counts as starting the previous night. */
	private static final int CHECKIN_START_HOUR = 6;

	private static String format(long millis, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat holds mutable state and
		// must not be shared across threads.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getTodayStr(String pattern) {
		return format(System.currentTimeMillis(), pattern);
	}

	public static String getYestodayStr(String pattern) {
		return format(System.currentTimeMillis() - DAY_MILLS, pattern);
	}

	public static String getTomorowStr(String pattern) {
		return format(System.currentTimeMillis() + DAY_MILLS, pattern);
	}

	public static String getDayAfterTommorow(String pattern) {
		return format(System.currentTimeMillis() + 2 * DAY_MILLS, pattern);
	}

	/**
	 * Today, or yesterday before 06:00.
	 */
	public static String getCheckinStr(String pattern) {
		Calendar calendar = Calendar.getInstance();
		// e.g. at 02:30 the check-in date is yesterday, and from 06:00 it is today.
		if (calendar.get(Calendar.HOUR_OF_DAY) < CHECKIN_START_HOUR) {
			return getYestodayStr(pattern);
		}
		return getTodayStr(pattern);
	}

	/**
	 * The day after a "yyyy-MM-dd" date, in the same format. An unparsable date gives tomorrow.
	 */
	public static String nextDay(String date) {
		Date d = parseString2Date(date, YMD);
		if (d == null) {
			return getTomorowStr(YMD);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat(YMD).format(calendar.getTime());
	}

	public static String getNowYMDHMSString() {
		return format(System.currentTimeMillis(), YMDHMS);
	}

	public static String getCurrentHHmm() {
		return format(System.currentTimeMillis(), "HH:mm");
	}

	/**
	 * @return the date, or null when the text is empty or does not match the pattern
	 */
	public static Date parseString2Date(String date, String pattern) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		try {
			// The default lenient parse reads a matching prefix and rolls over out-of-range
			// fields, so "2020-02-30" becomes March 1 instead of failing.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date parseYMDHMSDate(String date) {
		return parseString2Date(date, YMDHMS);
	}

	public static String parseDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Names a "yyyy-MM-dd" date relative to today: 今天, 明天 or 后天, else its weekday such as 周三.
	 * An unparsable date gives "".
	 */
	public static String parseDate(String date) {
		// The three named days are matched as exact strings first, so the date needs zero-padded
		// "yyyy-MM-dd" to hit them. Any other form falls through to the weekday.
		if (TextUtils.equals(date, getTodayStr(YMD))) {
			return "今天";
		}
		if (TextUtils.equals(date, getTomorowStr(YMD))) {
			return "明天";
		}
		if (TextUtils.equals(date, getDayAfterTommorow(YMD))) {
			return "后天";
		}
		Date d = parseString2Date(date, YMD);
		if (d == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, which is why slot 0 of WEEK_CHS is empty.
		return WEEK_CHS[calendar.get(Calendar.DAY_OF_WEEK)];
	}

	/**
	 * Reformats a "yyyy-MM-dd" date, e.g. to "M月d日". An unparsable date gives "".
	 */
	public static String getSimpleDate(String date, String pattern) {
		return parseDate(parseString2Date(date, YMD), pattern);
	}

	/**
	 * Whole days from begin to end, e.g. 2 for "2020-01-01" and "2020-01-03". Unparsable dates
	 * give 0.
	 */
	public static int daysBetween(String begin, String end, String pattern) {
		Date b = parseString2Date(begin, pattern);
		Date e = parseString2Date(end, pattern);
		if (b == null || e == null) {
			return 0;
		}
		return daysBetween(b, e);
	}

	/**
	 * Calendar days from begin to end, counted on dates without their time of day.
	 */
	public static int daysBetween(Date begin, Date end) {
		Calendar b = Calendar.getInstance();
		b.setTime(begin);
		clearTime(b);
		Calendar e = Calendar.getInstance();
		e.setTime(end);
		clearTime(e);
		// Rounding instead of truncating absorbs 23- or 25-hour days around a daylight-saving
		// change, e.g. 47 hours / 24 = 1.96 rounds to 2.
		return (int) Math.round((e.getTimeInMillis() - b.getTimeInMillis()) / (double) DAY_MILLS);
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Time left from begin to end as "mm分ss秒", with "H小时" in front when an hour or more is
	 * left. Empty when end is null or not after begin.
	 */
	public static String timesBetween(Date begin, Date end) {
		if (begin == null || end == null) {
			return "";
		}
		long left = (end.getTime() - begin.getTime()) / 1000;
		if (left <= 0) {
			return "";
		}
		// e.g. 3725 s gives 1 hour, 125 % 60... that is 3725 % 3600 / 60 = 2 minutes and 3725 % 60
		// = 5 seconds, shown as "1小时02分05秒".
		long hours = left / 3600;
		long minutes = left % 3600 / 60;
		long seconds = left % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		sb.append(String.format("%02d", minutes)).append("分");
		sb.append(String.format("%02d", seconds)).append("秒");
		return sb.toString();
	}

	/**
	 * Time left from begin to end in whole minutes, rounded up, e.g. "15分钟". Empty when end is
	 * null or not after begin.
	 */
	public static String timesBetweenSimple(Date begin, Date end) {
		if (begin == null || end == null) {
			return "";
		}
		long left = end.getTime() - begin.getTime();
		if (left <= 0) {
			return "";
		}
		// Adding 59999 before dividing rounds up, e.g. 60001 ms gives 2分钟 and 60000 ms gives 1分钟.
		long minutes = (left + 59999) / 60000;
		return minutes + "分钟";
	}

	/**
	 * A millisecond timestamp, as text, shown as "yyyy-MM-dd HH:mm:ss". Text that is not a number
	 * is returned as it is.
	 */
	public static String longToDate(String millis) {
		if (TextUtils.isEmpty(millis)) {
			return "";
		}
		try {
			// Spaces are trimmed first. Text that is not a long, including values out of range,
			// throws NumberFormatException and is returned unchanged.
			return format(Long.parseLong(millis.trim()), YMDHMS);
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	/**
	 * Whether "HH:mm" lies in a range written "HH:mm-HH:mm", both ends included. A range whose end
	 * is before its start runs over midnight.
	 */
	public static boolean isTimeInRange(String time, String range) {
		if (TextUtils.isEmpty(time) || TextUtils.isEmpty(range)) {
			return false;
		}
		// Only a range with exactly one dash gives two parts; anything else is rejected.
		String[] parts = range.split("-");
		if (parts.length != 2) {
			return false;
		}
		int t = minutesOfDay(time);
		int start = minutesOfDay(parts[0]);
		int end = minutesOfDay(parts[1]);
		if (t < 0 || start < 0 || end < 0) {
			return false;
		}
		// e.g. "22:00-02:00" has start 1320 > end 120, so 23:30 (1410) is inside through t >=
		// start, 01:00 (60) through t <= end, and 12:00 is outside.
		if (start <= end) {
			return t >= start && t <= end;
		}
		return t >= start || t <= end;
	}

	private static int minutesOfDay(String hhmm) {
		String[] hm = hhmm.trim().split(":");
		if (hm.length != 2) {
			return -1;
		}
		try {
			// Parts are not range-checked, so "25:70" gives 1570 and is compared as it is.
			return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean isSameDay(Calendar c1, Calendar c2) {
		// Year and day-of-year are both compared, so the same date in another year is not the same
		// day.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Chat time for a "yyyy-MM-dd HH:mm:ss" stamp: "HH:mm" today, "昨天 HH:mm" yesterday,
	 * "MM-dd HH:mm" earlier this year, else "yyyy-MM-dd HH:mm". Unparsable text is returned as it
	 * is.
	 */
	public static String getChatTime(String time) {
		Date date = parseYMDHMSDate(time);
		if (date == null) {
			return time;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar now = Calendar.getInstance();
		if (isSameDay(c, now)) {
			return parseDate(date, "HH:mm");
		}
		Calendar yesterday = Calendar.getInstance();
		// Yesterday is found as now minus 24 hours and then compared by calendar day.
		yesterday.setTimeInMillis(now.getTimeInMillis() - DAY_MILLS);
		if (isSameDay(c, yesterday)) {
			return "昨天 " + parseDate(date, "HH:mm");
		}
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return parseDate(date, "MM-dd HH:mm");
		}
		return parseDate(date, "yyyy-MM-dd HH:mm");
	}
}
