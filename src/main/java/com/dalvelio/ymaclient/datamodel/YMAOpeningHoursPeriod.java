/*
 * Holds one opening period as start and end time strings read from the start and end JSON keys.
 * The strings stay unparsed until YMAOpeningHoursDay reads them as hour:minute values to decide
 * whether a moment is open.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAOpeningHoursPeriod extends YMADataModel {

    /**
     * Read later as hours and minutes separated by one colon; an end earlier than the start is
     * taken to fall on the next day.
     */
    private final String start;
    private final String end;

    public YMAOpeningHoursPeriod(String start, String end)
    {
        this.start = start;
        this.end = end;
    }

    public String getStart()
    {
        return start;
    }

    public String getEnd()
    {
        return end;
    }

    public static class YMAOpeningHoursPeriodBuilder
    {
        //Fields
        private static final String JSON_START = "start";
        private static final String JSON_END = "end";

        private final String start;
        private final String end;

        public YMAOpeningHoursPeriodBuilder(JSONObject periodObject) throws JSONException {
            //Parsing
            this.start = JsonUtils.optString(periodObject, JSON_START);
            this.end = JsonUtils.optString(periodObject, JSON_END);
        }

        public YMAOpeningHoursPeriod build()
        {
            return new YMAOpeningHoursPeriod(start, end);
        }
    }
}
