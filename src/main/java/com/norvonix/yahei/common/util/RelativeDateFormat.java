/*
 * Turns a timestamp into a short Chinese relative-time label, such as seconds, minutes, hours,
 * days, months or years ago, or yesterday. The String overload parses yyyy-MM-dd HH:mm:ss text and
 * passes the Date to the Date overload. That overload picks a unit from the elapsed milliseconds,
 * using to* helpers chained upward from seconds.
 */
package com.norvonix.yahei.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将url请求的长日期字符表达为XX**前,昨天等常用时间字符
 */
public class RelativeDateFormat {
    /**
     * Durations are in milliseconds: 60000 per minute, 3600000 per hour and 86400000 per day.
     */
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;
    private static final long ONE_WEEK = 604800000L;


    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";

    public static void main(String[] args) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parse = dateFormat.parse("2013-11-11 18:35:35");
        System.out.println(format(parse));
    }

    /**
     * Returns "" for null or empty input, and the input unchanged when it cannot be parsed.
     */
    public static String format(String str) {
        String ret = "";
        if (str != null && !str.equals("")) {
            ret = str;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = dateFormat.parse(str);
                ret = format(date);
            } catch (ParseException e) {
            }
        }
        return ret;
    }
    public static String format(Date date) {
        // A future date gives a negative delta. It falls into the first branch and is clamped to 1
        // second.
        long delta = new Date().getTime() - date.getTime();
        if (delta < 1L * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }
        // From 45 minutes onward the label switches to hours. At 50 minutes toHours gives 0, which
        // is clamped to 1 hour.
        if (delta < 45L * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < 24L * ONE_HOUR) {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        }
        // Anything from 24 up to 48 hours reads as yesterday, whatever the calendar day.
        if (delta < 48L * ONE_HOUR) {
            return "昨天";
        }
        if (delta < 30L * ONE_DAY) {
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        }
        // Months are 30-day blocks, so 100 days gives 3. From 336 days on, years are 12 such
        // months: 340 days gives 11 months, then 0 years, which is clamped to 1.
        if (delta < 336L * ONE_DAY) {
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else{
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }
    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }
    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }

}
