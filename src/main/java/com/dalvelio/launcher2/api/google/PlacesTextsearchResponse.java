/*
 * Keeps only the first text-search result as a PlacesReference. The constructor throws
 * JSONException if the results array is missing or empty, or if the first result lacks
 * formatted_address or reference.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Response;
import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesTextsearchResponse extends Response {

    private final PlacesReference placesReference;

    public PlacesTextsearchResponse(HttpUrlResponse response) throws JSONException {

        JSONArray predictionsArray = JsonUtils.toJson(response.getData()).getJSONArray("results");

        // JSONArray.get throws JSONException when index 0 is out of range, so an empty results
        // array fails here.
        JSONObject result = (JSONObject) predictionsArray.get(0);

        placesReference = new PlacesReference(result.getString("formatted_address"), result.getString("reference"));
    }

    public PlacesReference getPlacesReference() {
        return placesReference;
    }
}
