/*
 * Formats and parses yyyy-MM-dd dates in the device's default calendar and time zone. Each method
 * builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.ixvoro.lvyeyuan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具（格式 yyyy-MM-dd）
 */
public class AAADateUtil {

	private static final String FORMAT = "yyyy-MM-dd";
	/**
	 * Index 0 is Sunday, which lines up with Calendar.DAY_OF_WEEK minus one.
	 */
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 今天 */
	public static String getDate() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/** 今天加 day 天（负数为之前） */
	public static String getDateForward(int day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat(FORMAT).format(c.getTime());
	}

	/** 今天加 month 个月（负数为之前） */
	public static String getDateMonth(int month) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, month);
		return new SimpleDateFormat(FORMAT).format(c.getTime());
	}

	/** 字符串转 Date，格式不对返回 null */
	public static Date getShotDateFromStr(String str) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range value such as month 13
			// rolls into the next year instead of failing.
			return new SimpleDateFormat(FORMAT).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 从 start 到 end 的天数（end 在前为负数） */
	public static long getDateBetw(String start, String end) {
		Date d1 = getShotDateFromStr(start);
		Date d2 = getShotDateFromStr(end);
		// Dividing by a day's milliseconds as a double and then rounding absorbs a daylight-saving
		// hour: 23 hours gives 1 day. Both strings must parse, because the Dates are dereferenced
		// without a null check.
		return Math.round((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000.0));
	}

	/** 日期加星期，如 2020-03-07 星期六；格式不对原样返回 */
	public static String getWeekTime(String str) {
		Date date = getShotDateFromStr(str);
		if (date == null) {
			return str;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Re-formatting normalises the text, so 2020-3-7 comes back as 2020-03-07. DAY_OF_WEEK
		// runs from 1 for Sunday to 7 for Saturday, so Saturday reads WEEKS[6].
		return new SimpleDateFormat(FORMAT).format(date) + " " + WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
