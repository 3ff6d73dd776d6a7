/*
 * Groups a titled, annotated list of opening-hour days parsed from JSON. The builder reads the
 * title and notes, then builds each entry of the day array through YMAOpeningHoursDay's builder.
 * It inserts each day into a list kept in Monday-to-Sunday order, which the constructor then
 * stores.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YMAOpeningHoursSet extends YMADataModel {

    private final String title;
    private final List<YMAOpeningHoursDay> days;
    private final String notes;

    public YMAOpeningHoursSet(String title,String notes, List<YMAOpeningHoursDay> days)
    {
        this.title = title;
        this.notes=notes;
        // extractDays returns null when the JSON has no day array, so the list passes through
        // CollectionUtils.listOrEmpty.
        this.days = CollectionUtils.listOrEmpty(days);
    }

    public String getTitle()
    {
        return title;
    }
    public String getNotes(){return notes;}

    public List<YMAOpeningHoursDay> getDays()
    {
        return days;
    }

    public static class YMAOpeningHoursSetBuilder
    {
        //Fields
        private static final String JSON_TITLE = "title";
        private static final String JSON_NOTES = "notes";
        private static final String JSON_DAY = "day";

        private final String title;
        private final String notes;
        private final List<YMAOpeningHoursDay> days;

        public YMAOpeningHoursSetBuilder(JSONObject openingHoursSetObject) throws JSONException {
            //Parsing
            this.title = JsonUtils.optString(openingHoursSetObject, JSON_TITLE);
            this.notes = JsonUtils.optString(openingHoursSetObject, JSON_NOTES);
            this.days = extractDays(openingHoursSetObject.optJSONArray(JSON_DAY));
        }

        public YMAOpeningHoursSet build()
        {
            return new YMAOpeningHoursSet(title, notes,days);
        }

        private static List<YMAOpeningHoursDay> extractDays(JSONArray daysArray) throws JSONException {
            List<YMAOpeningHoursDay> days = null;
            if (daysArray != null)
            {
                days = new ArrayList<>();
                for (int i = 0; i < daysArray.length(); i++) {
                    // getJSONObject throws JSONException for an entry that is not an object, which
                    // fails the whole set.
                    YMAOpeningHoursDay day = new YMAOpeningHoursDay.YMAOpeningHoursDayBuilder(daysArray.getJSONObject(i)).build();
                    // Insertion sort: walk forward to the first existing day that sorts strictly
                    // later and insert before it, so days with equal keys keep their JSON order.
                    int insertIndex = 0;
                    for (; insertIndex < days.size(); insertIndex++)
                    {
                        YMAOpeningHoursDay otherDay = days.get(insertIndex);
                        // Shifts Calendar numbering to a Monday-first index: MONDAY 2 gives 7 % 7
                        // = 0, SATURDAY 7 gives 5 and SUNDAY 1 gives 6, while an UNDEFINED day (0)
                        // also gives 5 and sorts together with Saturday.
                        int arrIndex = (day.getDayOfWeek() + 5)%7;   //Monday = 0, Sunday = 6
                        int otherArrIndex = (otherDay.getDayOfWeek() + 5)%7;   //Monday = 0, Sunday = 6
                        if (arrIndex < otherArrIndex)
                        {
                            break;
                        }
                    }

                    days.add(insertIndex, day);
                }
            }
            return days;
        }
    }
}
