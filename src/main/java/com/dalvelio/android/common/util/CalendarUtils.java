/*
 * Converts between Calendar values and yyyy-MM-dd'T'HH:mm:ss strings with a numeric zone, reading
 * zones such as +01:00 or Z and writing zones with a colon.
 */
package com.dalvelio.android.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class CalendarUtils {

    private static final String logTag = CalendarUtils.class.getName();

    private CalendarUtils() {
    }

    public static Calendar parseDateTime(String dateTimeStr) {
        String nonIsoFormat = normalizeIsoDate(dateTimeStr);
        return parseDate(nonIsoFormat, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    private static String normalizeIsoDate(String dateTimeStr) {
        // Drops the colon before the last two digits, so +01:00 becomes +0100, then turns a
        // trailing Z into +0000, the form the Z pattern letter parses.
        return dateTimeStr.replaceFirst(":(?=[0-9]{2}$)", "").replaceAll("Z$", "+0000");
    }

    /**
     * Returns null instead of throwing when the text does not match. A new formatter is made on
     * each call, so none is shared between threads.
     */
    public static Calendar parseDate(String dateStr, String pattern) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        try {
            Date parsed = dateFormatter.parse(dateStr);
            calendar.setTime(parsed);
        } catch (ParseException e) {
            Logger.error(logTag, "Could not parse date '" + dateStr + "' with pattern '" + pattern + "'");
            calendar = null;
        }
        return calendar;
    }

    /**
     * Returns date with the specified time in milliseconds
     */
    public static Calendar getDate(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public static String toDateTimeString(Calendar calendar) {
        if (calendar == null) {
            throw new IllegalArgumentException("date cannot be null");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String dateStr = format.format(calendar.getTime());
        // The 24-character output has its zone at index 19, so splitting at 22 turns +0100 into
        // +01:00. The zone is the formatter's default time zone, not the calendar's own.
        String timeZone = dateStr.substring(0, 22) + ":" + dateStr.substring(22);
        return timeZone;
    }

}
