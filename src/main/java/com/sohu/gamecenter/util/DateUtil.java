package com.sohu.gamecenter.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts of the lists: update dates, gift periods, "time ago" of messages and trends, and the
 * "last refreshed" line of pull-to-refresh.
 */
public class DateUtil {

	/** Day format for dates such as the points' expiry date (milliseconds). */
	public static SimpleDateFormat ysdf = new SimpleDateFormat("yyyy-MM-dd");

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** Formats a time in milliseconds with the given SimpleDateFormat pattern. */
	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Describes a server time in seconds (record_time) relative to now: "刚刚" within a minute,
	 * "N分钟前" within an hour, "N小时前" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year
	 * and "yyyy-MM-dd" before.
	 */
	public static String formatDate(long seconds) {
		long time = seconds * 1000L;
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		if (time >= startOfToday) {
			return (diff / HOUR) + "小时前";
		}
		if (time >= startOfToday - DAY) {
			return "昨天 " + format(time, "HH:mm");
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return format(time, "MM-dd HH:mm");
		}
		return format(time, "yyyy-MM-dd");
	}

	/** Day of a gift's start, end or grab time in milliseconds, "yyyy-MM-dd". */
	public static String giftEndTime(long time) {
		return format(time, "yyyy-MM-dd");
	}

	/** The "last refreshed" line of the pull-to-refresh header: now, as "最后更新: MM-dd HH:mm". */
	public static String parserUpdate() {
		return "最后更新: " + format(System.currentTimeMillis(), "MM-dd HH:mm");
	}
}
