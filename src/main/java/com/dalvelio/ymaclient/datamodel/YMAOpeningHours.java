/*
 * Holds a place's opening hours as an attribution string plus a list of opening-hour sets, which
 * the nested builder parses from JSON. The builder reads the attribution, then turns each entry of
 * the opening_hours_set array into a YMAOpeningHoursSet through that class's own builder, in array
 * order. It then hands both values to the constructor.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YMAOpeningHours extends YMADataModel {

    private final List<YMAOpeningHoursSet> openingHoursSets;
    private final String attribution;

    public YMAOpeningHours(String attribution, List<YMAOpeningHoursSet> openingHoursSets)
    {
        this.attribution = attribution;
        // When the JSON has no set array the builder passes null here, so the list goes through
        // CollectionUtils.listOrEmpty rather than being stored as given.
        this.openingHoursSets = CollectionUtils.listOrEmpty(openingHoursSets);
    }

    public String getAttribution()
    {
        return attribution;
    }

    public List<YMAOpeningHoursSet> getOpeningHoursSets()
    {
        return openingHoursSets;
    }

    public static class YMAOpeningHoursBuilder {

        //Fields
        private static final String JSON_OPENING_HOURS_ATTRIBUTION = "attribution";
        private static final String JSON_OPENING_HOURS_SET = "opening_hours_set";

        private final String attribution;
        /**
         * Stays null unless the JSON has an opening_hours_set array.
         */
        private List<YMAOpeningHoursSet> openingHoursSets;

        public YMAOpeningHoursBuilder(JSONObject openingHoursObject) throws JSONException {
            //Parsing
            this.attribution = JsonUtils.optString(openingHoursObject, JSON_OPENING_HOURS_ATTRIBUTION);

            JSONArray openingHoursSetArray = openingHoursObject.optJSONArray(JSON_OPENING_HOURS_SET);
            if (openingHoursSetArray != null)
            {
                openingHoursSets = new ArrayList<>();
                for (int i = 0; i <openingHoursSetArray.length(); i++) {
                    // getJSONObject throws JSONException when an entry is not an object, so one
                    // bad entry aborts the whole parse instead of being skipped.
                    YMAOpeningHoursSet openingHoursSet = new YMAOpeningHoursSet.YMAOpeningHoursSetBuilder(openingHoursSetArray.getJSONObject(i)).build();
                    openingHoursSets.add(openingHoursSet);
                }
            }
        }

        public YMAOpeningHours build()
        {
            return new YMAOpeningHours(attribution, openingHoursSets);
        }
    }
}
