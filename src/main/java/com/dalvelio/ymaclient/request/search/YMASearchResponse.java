/*
 * Parses the JSON body of a search into metadata, a list of listings, optional search-level
 * tracking and per-listing tracking, and keeps the request, serve and queue times supplied by the
 * caller. Tracking is read first from "usertracking" so that each listing can be built with its
 * matching tracking entry. "meta" is required and its absence throws JSONException, while the
 * listings and tracking may be missing.
 */
package com.dalvelio.ymaclient.request.search;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAListingUserTracking;
import com.dalvelio.ymaclient.datamodel.YMASearchMeta;
import com.dalvelio.ymaclient.datamodel.YMASearchUserTracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YMASearchResponse extends YMAResponse {

    private final List<YMAListing> listings;
    private final YMASearchMeta meta;
    private final YMASearchUserTracking searchTracking;
    private final long requestTime;
    private final long serveTime;
    private final long queueTime;

    YMASearchResponse(JSONObject responseJson, long requestTime, long serveTime, long queueTime)
            throws JSONException {
        super();

        // A missing "usertracking" or "search_usertracking" object leaves searchTracking null, and
        // a missing "listing_usertracking" array yields an empty tracking list.
        JSONObject userTrackingJson = responseJson.optJSONObject("usertracking");
        JSONObject searchUserTracking =
                userTrackingJson != null ? userTrackingJson.optJSONObject("search_usertracking") : null;
        this.searchTracking =  searchUserTracking != null
                ? new YMASearchUserTracking.YMASearchUserTrackingBuilder(searchUserTracking).build() : null;
        JSONArray listingsTrackingsJson = userTrackingJson != null ? userTrackingJson.optJSONArray("listing_usertracking"): null;
        List<YMAListingUserTracking> listingsTrackings = parseListingTrackings(listingsTrackingsJson);

        this.meta = new YMASearchMeta.YMASearchMetaBuilder(responseJson.getJSONObject("meta")).build();
        this.listings = parseListings(responseJson.optJSONArray("listings"), listingsTrackings);
        this.requestTime = requestTime;
        this.serveTime = serveTime;
        this.queueTime = queueTime;
    }

    public YMASearchUserTracking getSearchTracking() {
        return searchTracking;
    }

    public YMASearchMeta getMeta() {
        return meta;
    }

    public List<YMAListing> getListings() {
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

    private List<YMAListingUserTracking> parseListingTrackings(JSONArray trackingsJson) throws JSONException  {
        List<YMAListingUserTracking> list;
        if (trackingsJson == null) {
            list = Collections.emptyList();
        } else {
            int length = trackingsJson.length();
            list = new ArrayList<YMAListingUserTracking>(length);
            for (int i = 0; i < length; ++i){
                // Each element must be an object; otherwise getJSONObject throws JSONException and
                // the whole response fails to parse.
                JSONObject trackingJson = trackingsJson.getJSONObject(i);
                list.add(new YMAListingUserTracking.YMAListingUserTrackingBuilder(trackingJson).build());
            }
        }
        return list;
    }

    /**
     * A missing "listings" array gives an immutable empty list rather than null.
     */
    private static List<YMAListing> parseListings(JSONArray listingsJson, List<YMAListingUserTracking> userTrackings) throws JSONException {
        List<YMAListing> list;
        if (listingsJson == null) {
            list = Collections.emptyList();
        } else {
            int length = listingsJson.length();
            list = new ArrayList<YMAListing>(length);
            for (int i = 0; i < length; ++i) {
                JSONObject listingJson = (JSONObject) listingsJson.get(i);
                // Tracking pairs with listings by position only when the counts match exactly: 10
                // listings with 10 trackings give listing i tracking i, while 10 listings with 9
                // trackings give every listing null tracking.
                YMAListingUserTracking listingUserTracking =
                        userTrackings.size() == length ? userTrackings.get(i) : null;
                list.add(new YMAListing.YMAListingBuilder(listingJson, listingUserTracking).build());
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // parseListings returns a list on both branches, so listings is not null here and size can
        // be called.
        return super.toString() + " listingCount " + listings.size();
    }
}
