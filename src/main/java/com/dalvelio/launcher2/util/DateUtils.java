/*
 * Static date helpers that parse a yyyy-MM-dd string, count day boundaries between two dates,
 * combine date and time pickers into a Calendar, and format a date in the device's long style.
 */
package com.dalvelio.launcher2.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalvelio.android.common.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils
{
    private final static String logTag = DateUtils.class.getName();

    public final static long MILLISECS_PER_DAY = 1000L * 60L * 60L * 24L;

    private DateUtils()
    {
    }

    /**
     * Parses with the default locale and time zone, so the result is local midnight of that day.
     * An unparsable string is logged as a warning and null is returned, so callers must check for
     * null.
     */
    public static Date toDateOfDay(String stringDate)
    {
        Date outDate = null;
        try
        {
            final String dateFormat="yyyy-MM-dd";
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault()); // yyyy-MM-dd
            outDate = formatter.parse(stringDate);
        }
        catch(ParseException e)
        {
            Logger.warn(logTag, "Couldn't parse date '" + stringDate + "'", e);
        }

        return outDate;
    }

    public static long daysBetween(Date startDate, Date endDate)
    {
        // Integer division truncates each timestamp to a UTC day number, so the result counts UTC
        // midnights crossed rather than full 24-hour spans. For example, 23:00 to 01:00 the next
        // day (UTC) gives 1, and an end before the start gives a negative value.
        long start = startDate.getTime() / MILLISECS_PER_DAY;
        long end = endDate.getTime() / MILLISECS_PER_DAY;

        return end - start;
    }

    public static Calendar toCalendar(DatePicker datePicker, TimePicker timePicker)
    {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        Calendar calendar = Calendar.getInstance();
        // set() keeps the seconds and milliseconds of the current time, and the picker's month is
        // already zero-based, as Calendar expects.
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    public static String formatDate(Context context, Date date)
    {
        java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(context);
        return dateFormat.format(date);
    }
}
