/*
 * Parses a white pages search JSON body into tracking data, search metadata and a list of
 * listings, and stores the transport timings the caller measured. Only "meta" is required. A
 * missing "usertracking", "search_usertracking", "listing_usertracking" or "listings" yields a
 * null search tracking or an empty list instead. parseListingTrackings and parseListings turn each
 * array element into an object through its datamodel builder.
 */
package com.dalvelio.ymaclient.request.whitepages;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.YMAListingUserTracking;
import com.dalvelio.ymaclient.datamodel.YMASearchMeta;
import com.dalvelio.ymaclient.datamodel.YMASearchUserTracking;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * White pages search response.
 */
public class YMAWhitePagesSearchResponse extends YMAResponse {

    private final YMASearchUserTracking searchTracking;
    private final YMASearchMeta meta;
    private final List<WPAListing> listings;
    private final long requestTime;
    private final long serveTime;
    private final long queueTime;

    /**
     * Package-private, so it is built from within this package, as the search request's callback
     * does.
     */
    YMAWhitePagesSearchResponse(
            JSONObject jsonObject,
            long requestTime,
            long serveTime,
            long queueTime
    ) throws JSONException {
        final JSONObject userTracking = jsonObject.optJSONObject("usertracking");

        JSONObject searchUserTrackingObject = null;
        if (null != userTracking) {
            searchUserTrackingObject = userTracking.optJSONObject("search_usertracking");
        }

        // Null when either usertracking or its search_usertracking object is absent, so callers of
        // getSearchTracking must check for null.
        this.searchTracking = null != searchUserTrackingObject ? new YMASearchUserTracking.YMASearchUserTrackingBuilder(searchUserTrackingObject).build() : null;

        final JSONArray listingTrackingObject;
        if (userTracking != null) {
            listingTrackingObject = userTracking.optJSONArray("listing_usertracking");
        } else {
            listingTrackingObject = null;
        }

        final List<YMAListingUserTracking> listingTrackings = parseListingTrackings(listingTrackingObject);

        // getJSONObject throws JSONException when "meta" is missing, which fails the whole parse;
        // the request reads its next scramble seed from this object.
        this.meta = new YMASearchMeta.YMASearchMetaBuilder(jsonObject.getJSONObject("meta")).build();
        this.listings = parseListings(jsonObject.optJSONArray("listings"), listingTrackings);

        // transport times
        this.requestTime = requestTime;
        // serveTime is -1 when the server sent no usable X-Serve-Time header.
        this.serveTime = serveTime;
        this.queueTime = queueTime;
    }

    public YMASearchUserTracking getSearchTracking() {
        return searchTracking;
    }

    public YMASearchMeta getMeta() {
        return meta;
    }

    public List<WPAListing> getListings() {
        return listings;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getServeTime() {
        return serveTime;
    }

    public long getQueueTime() {
        return queueTime;
    }

    /**
     * A null array gives an immutable empty list; otherwise one tracking is built per element, in
     * order, and an element that is not an object makes getJSONObject throw JSONException.
     */
    private List<YMAListingUserTracking> parseListingTrackings(final JSONArray listingTrackingObject) throws JSONException {
        final List<YMAListingUserTracking> listingUserTrackings;
        if (null == listingTrackingObject) {
            listingUserTrackings = Collections.emptyList();
        } else {
            final int length = listingTrackingObject.length();
            listingUserTrackings = new ArrayList<YMAListingUserTracking>(length);
            for (int i = 0; i < length; i++) {
                JSONObject listingTracking = listingTrackingObject.getJSONObject(i);
                listingUserTrackings.add(new YMAListingUserTracking.YMAListingUserTrackingBuilder(listingTracking).build());
            }
        }
        return listingUserTrackings;
    }

    private static List<WPAListing> parseListings(
            JSONArray listingsObject,
            List<YMAListingUserTracking> listingUserTrackings
    ) throws JSONException {
        List<WPAListing> wpaListings;
        if (null == listingsObject) {
            // This empty list is immutable, whereas a parsed result is a modifiable ArrayList.
            wpaListings = Collections.emptyList();
        } else {
            int length = listingsObject.length();
            wpaListings = new ArrayList<WPAListing>(length);
            for (int i = 0; i < length; i++) {
                // The cast throws ClassCastException, not JSONException, when an element is not a
                // JSON object.
                JSONObject listingObject = (JSONObject) listingsObject.get(i);
                wpaListings.add(new WPAListing.WPAListingBuilder(listingObject).build());
            }
        }
        return wpaListings;
    }

    @Override
    public String toString() {
        // With ten listings this appends " listingCount 10" to the base description.
        return super.toString() + " listingCount " + listings.size();
    }
}
