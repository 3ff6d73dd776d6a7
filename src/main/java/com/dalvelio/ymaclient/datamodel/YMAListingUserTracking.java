/*
 * Carries the tracking values attached to a listing, a listing id and seven prop strings, with no
 * logic beyond storing and returning them. YMAListingUserTrackingBuilder reads each value from its
 * same-named JSON key with JsonUtils.optString, and build() passes the values to the constructor.
 * The listing builder receives a finished instance from its caller and stores it unchanged on the
 * YMAListing.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAListingUserTracking extends YMADataModel {

    private final String listingId;
    private final String prop15;
    private final String prop16;
    private final String prop17;
    private final String prop18;
    private final String prop19;
    private final String prop21;
    private final String prop42;

    /**
     * All eight parameters are Strings taken by position, so swapping two arguments still compiles
     * but puts the values in the wrong fields.
     */
    public YMAListingUserTracking(String listingId, String prop15, String prop16, String prop17, String prop18, String prop19, String prop21, String prop42) {
        this.listingId = listingId;
        this.prop15 = prop15;
        this.prop16 = prop16;
        this.prop17 = prop17;
        this.prop18 = prop18;
        this.prop19 = prop19;
        this.prop21 = prop21;
        this.prop42 = prop42;
    }

    public String getListingId() {
        return listingId;
    }

    public String getProp15() {
        return prop15;
    }

    public String getProp16() {
        return prop16;
    }

    public String getProp17() {
        return prop17;
    }

    public String getProp18() {
        return prop18;
    }

    public String getProp19() {
        return prop19;
    }

    public String getProp21() {
        return prop21;
    }

    public String getProp42() {
        return prop42;
    }

    public static class YMAListingUserTrackingBuilder {
        private static final String JSON_LISTING_ID = "listingid";
        private static final String JSON_PROP_15 = "prop15";
        private static final String JSON_PROP_16 = "prop16";
        private static final String JSON_PROP_17 = "prop17";
        private static final String JSON_PROP_18 = "prop18";
        private static final String JSON_PROP_19 = "prop19";
        private static final String JSON_PROP_21 = "prop21";
        private static final String JSON_PROP_42 = "prop42";

        private final String listingId;
        private final String prop15;
        private final String prop16;
        private final String prop17;
        private final String prop18;
        private final String prop19;
        private final String prop21;
        private final String prop42;

        /**
         * Each value is read independently, so a missing key affects only its own field and leaves
         * the others intact.
         */
        public YMAListingUserTrackingBuilder(JSONObject json) throws JSONException {
            this.listingId = JsonUtils.optString(json, JSON_LISTING_ID);
            this.prop15 = JsonUtils.optString(json, JSON_PROP_15);
            this.prop16 = JsonUtils.optString(json, JSON_PROP_16);
            this.prop17 = JsonUtils.optString(json, JSON_PROP_17);
            this.prop18 = JsonUtils.optString(json, JSON_PROP_18);
            this.prop19 = JsonUtils.optString(json, JSON_PROP_19);
            this.prop21 = JsonUtils.optString(json, JSON_PROP_21);
            this.prop42 = JsonUtils.optString(json, JSON_PROP_42);
        }

        public YMAListingUserTracking build() {
            // The argument order here must match the constructor's parameter order exactly.
            return new YMAListingUserTracking(listingId, prop15, prop16, prop17, prop18, prop19, prop21, prop42);
        }
    }
}
