/*
 * Formats durations as clock-style text, compares calendar days and builds Chinese relative-time
 * labels, using the default time zone and the current clock.
 */
package com.ximalaya.ting.kid.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Takes milliseconds and does not cap minutes at two digits: 65,000 gives "01:05" and
     * 6,000,000 gives "100:00".
     */
    public static String formatDuration(long duration) {
        String minute = duration / (1000 * 60) + "";
        String second = duration % (1000 * 60) / 1000 + "";
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        if (second.length() < 2) {
            second = "0" + second;
        }
        return minute + ":" + second;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Compares year, month and day of month in the default time zone, so two instants a minute
     * apart across local midnight count as different days.
     */
    public static boolean isSameDay(long milliSeconds1, long milliSeconds2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(milliSeconds1));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(milliSeconds2));
        boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean sameMonth = sameYear && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        return sameMonth && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isToday(long milliSeconds) {
        return isSameDay(milliSeconds, System.currentTimeMillis());
    }

    /**
     * The argument is divided by 3600 and 60, so it is handled as seconds. For example, 3,725
     * gives "01:02:05", 3,605 gives "01:00:05", 125 gives "02:05" and 7 gives "00:07". Values
     * under 3600 have no hour field.
     */
    public static String formatTime(long milliSeconds){
        if (milliSeconds>= 3600) {
            int hour = (int) (milliSeconds / 3600);
            int minute = (int) (milliSeconds % 3600);
            if (minute >= 60) {
                int second = minute % 60;
                minute = minute / 60;
                return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
            } else {
                return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "00:0" + minute : "00:" + minute);
            }
        } else if (milliSeconds >= 60) {
            int hour = (int) (milliSeconds / 60);
            int minute = (int) (milliSeconds % 60);
            return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
        } else if (milliSeconds < 10) {
            return "00:0" + (milliSeconds);
        } else {
            return "00:" + (milliSeconds);
        }
    }

    public static String formatRelativeTime(long timeStamp) {
        long time = System.currentTimeMillis();

        // Zero, negative and future timestamps all show as "刚刚" instead of a negative interval.
        if (timeStamp <= 0 || time < timeStamp) {
            return "刚刚";
        }
        long interval = (time - timeStamp) / 1000;
        if (interval < 60) {
            return "刚刚";
        }

        // Months are counted as 30-day blocks. 45 days ago gives a "MM月dd日" date, 5 days gives
        // "5天前" and 90 minutes gives "1小时前". Six or more blocks switch to a year-month date.
        long month = interval / (30 * 24 * 60 * 60);
        long day = interval / (24 * 60 * 60);
        long hour = interval / (60 * 60);
        long minute = interval / 60;

        if (month >= 6) {
            return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(timeStamp));
        } else if (month >= 1) {
            return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date(timeStamp));
        } else if (day >= 1) {
            return day + "天前";
        } else if (hour >= 1) {
            return hour + "小时前";
        } else if (minute >= 1) {
            return minute + "分钟前";
        } else {
            return "刚刚";
        }
    }

}
