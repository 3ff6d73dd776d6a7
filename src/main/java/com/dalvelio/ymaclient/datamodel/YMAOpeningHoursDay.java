/*
 * Models one weekday of an opening-hours set and answers whether a given instant falls inside it.
 * The builder maps the JSON day name to a DayOfWeek that carries the java.util.Calendar weekday
 * number, reads the 24-hour and closed flags, and parses each period entry into a
 * YMAOpeningHoursPeriod. isOpen anchors each period's hour:minute strings on this weekday through
 * toDayOfWeekCalendar, so a period that ends before it starts rolls into the next day. It then
 * tests the instant with the strict isBetween check.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YMAOpeningHoursDay extends YMADataModel {

    private static final String TAG = YMAOpeningHoursDay.class.getName();
    private final boolean open24Hours;
    private final boolean closed;
    private final DayOfWeek dayOfWeek;
    private final List<YMAOpeningHoursPeriod> periods;

    public YMAOpeningHoursDay(DayOfWeek dayOfWeek, boolean open24Hours, boolean closed, List<YMAOpeningHoursPeriod> periods)
    {
        this.dayOfWeek = dayOfWeek;
        this.open24Hours = open24Hours;
        this.closed = closed;
        // Stored as given; isOpen iterates it, so callers of this constructor must pass a list
        // rather than null.
        this.periods = periods;
    }

    public int getDayOfWeek()
    {
        // Returns the Calendar weekday constant, from SUNDAY = 1 to SATURDAY = 7, or 0 for
        // UNDEFINED.
        return dayOfWeek.calendarDayOfWeek;
    }

    public boolean isOpen24Hours()
    {
        return open24Hours;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public List<YMAOpeningHoursPeriod> getPeriods()
    {
        return periods;
    }

    public boolean isOpen(Date date) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        // Periods may run past midnight into the following day
        if (dateCalendar.get(Calendar.DAY_OF_WEEK) == getDayOfWeek() || dateCalendar.get(Calendar.DAY_OF_WEEK) == getDayOfWeek() % 7 + 1 )
        {
            // Only a date on this very weekday takes the 24-hour shortcut; a date on the following
            // weekday always goes through the periods. For example, for SATURDAY (7) the following
            // weekday is 7 % 7 + 1 = 1, SUNDAY.
            if (dateCalendar.get(Calendar.DAY_OF_WEEK) != getDayOfWeek() || !isOpen24Hours()) {
                // Midnight that starts this day's weekday in the date's own week
                Calendar dayStartCal = (Calendar) dateCalendar.clone();
                dayStartCal.set(Calendar.HOUR_OF_DAY, 0);
                dayStartCal.set(Calendar.MINUTE, 0);
                dayStartCal.set(Calendar.SECOND, 0);
                dayStartCal.set(Calendar.MILLISECOND, 0);
                // When the date falls on the following weekday, step back one day so the anchor is
                // this weekday's midnight; a Friday period checked at Saturday 01:00 anchors on
                // Friday 00:00.
                if (dateCalendar.get(Calendar.DAY_OF_WEEK) != getDayOfWeek()) {
                    dayStartCal.add(Calendar.DAY_OF_YEAR, -1);
                }
                for (YMAOpeningHoursPeriod period : getPeriods()) {
                    try {
                        // The start is placed on the anchor's day and the end is computed from the
                        // start, so an end earlier than the start lands on the next day. Traced:
                        // start 22:00 gives Friday 22:00; end 02:00 first gives Friday 02:00,
                        // which precedes the start, so it becomes Saturday 02:00, and Saturday
                        // 01:00 lies between them.
                        Calendar periodStartCal = toDayOfWeekCalendar(period.getStart(), dayStartCal);
                        Calendar periodEndCal = toDayOfWeekCalendar(period.getEnd(), periodStartCal);
                        if (isBetween(dateCalendar, periodStartCal, periodEndCal)) {
                            return true;
                        }
                    } catch (IllegalArgumentException e) {
                        Logger.warn(TAG, "Could not parse period " + period, e );
                        continue;
                    }
                }
            }
            else
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Both ends are exclusive, so an instant exactly at a period's start or end is not inside it.
     */
    boolean isBetween(Calendar date, Calendar periodStart, Calendar periodEnd)
    {
        return date.compareTo(periodStart) > 0 && date.compareTo(periodEnd) < 0;
    }

    /**
     * Builds a calendar for this day's weekday at the given hours and minutes. When the result
     * falls before fromTime, one day is added, so 22:00 to 02:00 ends at 02:00 on the next day.
     */
    private Calendar toDayOfWeekCalendar(String time, Calendar fromTime)
    {
        Calendar cal = (Calendar) fromTime.clone();
        // Sets the weekday within the week of fromTime. Fields not set here keep fromTime's values.
        cal.set(Calendar.DAY_OF_WEEK, getDayOfWeek());

        // Expects exactly one colon, as in "22:00"; a value with seconds splits into three parts
        // and is rejected.
        String[] timeSplit = time.split(":");
        if (timeSplit.length != 2)
        {
            throw new IllegalArgumentException("'"+time+"' was not a valid timeString");
        }

        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplit[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));

        if (cal.compareTo(fromTime) < 0)
        {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return cal;
    }

    public static class YMAOpeningHoursDayBuilder
    {
        //Fields
        private static final String JSON_24HOURS = "twentyfourhours";
        private static final String JSON_CLOSED = "closed";
        private static final String JSON_NAMETAG = "nametag";
        private static final String JSON_PERIOD = "period";

        private final DayOfWeek dayOfWeek;
        private final boolean open24Hours;
        private final boolean closed;
        private final List<YMAOpeningHoursPeriod> periods;

        public YMAOpeningHoursDayBuilder(JSONObject openingHoursDayObject) throws JSONException {
            //Parsing
            String nameTag = JsonUtils.optString(openingHoursDayObject, JSON_NAMETAG);
            dayOfWeek = extractDayOfWeek(nameTag);

            // optBoolean gives false when the key is absent.
            open24Hours = openingHoursDayObject.optBoolean(JSON_24HOURS);
            closed = openingHoursDayObject.optBoolean(JSON_CLOSED);

            periods = extractPeriods(openingHoursDayObject.optJSONArray(JSON_PERIOD));
        }

        public YMAOpeningHoursDay build()
        {
            return new YMAOpeningHoursDay(dayOfWeek, open24Hours, closed, periods);
        }

        static DayOfWeek extractDayOfWeek(String dayString)
        {
            // fromJson already ignores case, so the lowercasing does not change which value
            // matches; a name that matches no day gives UNDEFINED.
            return DayOfWeek.fromJson(dayString.toLowerCase());
        }

        private static List<YMAOpeningHoursPeriod> extractPeriods(JSONArray periodArray) throws JSONException {
            List<YMAOpeningHoursPeriod> periods = null;
            if (periodArray != null)
            {
                periods = new ArrayList<>();
                for (int i = 0; i < periodArray.length(); i++) {
                    YMAOpeningHoursPeriod period = new YMAOpeningHoursPeriod.YMAOpeningHoursPeriodBuilder(periodArray.getJSONObject(i)).build();
                    periods.add(period);
                }
            }
            return CollectionUtils.listOrEmpty(periods);
        }
    }

    /**
     * Pairs each day name used in the JSON with its Calendar weekday number; UNDEFINED, with
     * number 0, is the fallback for unknown names.
     */
    enum DayOfWeek
    {
        SUNDAY("Domingo", 1),
        MONDAY("Lunes", 2),
        TUESDAY("Martes", 3),
        WEDNESDAY("Miercoles", 4),
        THURSDAY("Jueves", 5),
        FRIDAY("Viernes", 6),
        SATURDAY("Sabado", 7),
        UNDEFINED("", 0);

        private final String jsonValue;
        final int calendarDayOfWeek;

        DayOfWeek(String jsonValue, int calendarDayOfWeek)
        {
            this.jsonValue = jsonValue;
            this.calendarDayOfWeek = calendarDayOfWeek;
        }

        static DayOfWeek fromJson(String jsonValue)
        {
            for (DayOfWeek day : DayOfWeek.values()) {
                if (day.jsonValue.equalsIgnoreCase(jsonValue)) return day;
            }
            return DayOfWeek.UNDEFINED;
        }
    }
}
