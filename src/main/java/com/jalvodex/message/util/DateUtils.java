package com.jalvodex.message.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All timestamps are milliseconds, formatted in the device's time zone. SimpleDateFormat is not
 * thread-safe, so every call makes its own.
 */
public class DateUtils {

    public static String millisecondsToYYYY_MM_DD_HH_MM_SS_FORMAT(long milliseconds) {
        return format("yyyy-MM-dd HH:mm:ss", milliseconds);
    }

    public static String millisecondsToHM(long milliseconds) {
        return format("HH:mm", milliseconds);
    }

    /**
     * Day header in a conversation, e.g. "5 марта 2024".
     */
    public static String getMessageDate(long milliseconds) {
        return format("d MMMM yyyy", milliseconds);
    }

    /**
     * Time of the last message in the conversation list: the time for today, else the date.
     */
    public static String getMessageDateTime(long milliseconds) {
        if (hasSameDay(milliseconds, System.currentTimeMillis())) {
            return millisecondsToHM(milliseconds);
        }
        return format("dd.MM.yyyy", milliseconds);
    }

    public static boolean hasSameDay(long first, long second) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(first);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(second);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Start (00:00:00.000) of the same day one month ago.
     */
    public static Date getPrevMonth() {
        Calendar calendar = startOfToday();
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    /**
     * Last millisecond (23:59:59.999) of today.
     */
    public static Date getEndCurrDay() {
        Calendar calendar = startOfToday();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String format(String pattern, long milliseconds) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }
}
