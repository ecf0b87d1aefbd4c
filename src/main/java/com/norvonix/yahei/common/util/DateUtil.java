/*
 * Computes the weekday name of a date, and the days and the years-and-months between a birthday
 * and a date. Both day strings go through parseDay as "yyyy-MM-dd"; null or unparsable text makes
 * the result 0 or "".
 */
package com.norvonix.yahei.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期计算：星期、按生日算日龄与年龄
 */
public class DateUtil {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	public static String getWeekDayString(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK counts Sunday as 1, so subtracting 1 indexes the Sunday-first array.
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Calendar parseDay(String day) {
		if (day == null) {
			return null;
		}
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day.trim()));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 从生日到date经过的天数，任一日期不能解析时为0
	 */
	public static int getBornDayByBirthdayAndDate(String birthday, String date) {
		Calendar born = parseDay(birthday);
		Calendar day = parseDay(date);
		if (born == null || day == null) {
			return 0;
		}
		long ms = day.getTimeInMillis() - born.getTimeInMillis();
		// Rounding rather than truncating absorbs a one-hour shift from daylight saving, e.g. a
		// 29.96-day span becomes 30.
		return (int) Math.round(ms / 86400000.0);
	}

	/**
	 * date当天的年龄，如"3岁2个月"；不能解析或date早于生日时为""
	 */
	public static String getAgeByBirthdayAndDate(String birthday, String date) {
		Calendar born = parseDay(birthday);
		Calendar day = parseDay(date);
		if (born == null || day == null || day.before(born)) {
			return "";
		}
		// For birth month index 4, day 20, and a date three years later in month index 7, day 10,
		// this gives 36 + 3 = 39 months.
		int months = (day.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12
				+ day.get(Calendar.MONTH) - born.get(Calendar.MONTH);
		// A day of the month not yet reached drops one month: 39 becomes 38, shown as "3岁2个月".
		if (day.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		return months / 12 + "岁" + months % 12 + "个月";
	}
}
