/*
 * Parses the JSON body of a single-listing request into optional search metadata and at most one
 * listing. The "meta" object is built only when present. Only the first element of the "listings"
 * array becomes a YMAListing, built with the user tracking supplied by the request.
 */
package com.dalvelio.ymaclient.request.search;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAListingUserTracking;
import com.dalvelio.ymaclient.datamodel.YMASearchMeta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YMAListingResponse extends YMAResponse {

    private final YMASearchMeta meta;
    private final YMAListing listing;

    YMAListingResponse(JSONObject responseJson, YMAListingUserTracking userTracking)
            throws JSONException {
        meta = responseJson.has("meta") ? new YMASearchMeta.YMASearchMetaBuilder
                (responseJson.getJSONObject("meta")).build() : null;
        listing = parseListing(responseJson.optJSONArray("listings"), userTracking);
    }

    public YMASearchMeta getMeta() {
        return meta;
    }

    public YMAListing getListing() {
        return listing;
    }

    private static YMAListing parseListing(JSONArray listingsJson, YMAListingUserTracking userTracking)
            throws JSONException {
        YMAListing listing;
        // A missing or empty array yields a null listing rather than an exception, so callers of
        // getListing must handle null.
        if (listingsJson == null || listingsJson.length() == 0) {
            listing = null;
        } else {
            JSONObject listingJson = (JSONObject) listingsJson.get(0);
            listing = new YMAListing.YMAListingBuilder(listingJson, userTracking).build();
        }
        return listing;
    }
}
