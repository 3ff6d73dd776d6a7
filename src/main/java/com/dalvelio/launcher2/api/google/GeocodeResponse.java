/*
 * Reads the coordinates of the first geocode result out of the response body. It throws
 * JSONException when the body, the results array or the location fields are missing, so callers
 * can treat the reply as a failed request.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Response;
import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeResponse extends Response {

    private final Double longitude;
    private final Double latitude;

    public GeocodeResponse(HttpUrlResponse response) throws JSONException {
        JSONArray jsonResults = JsonUtils.toJson(response.getData()).getJSONArray("results");

        // if you are silly enough to set region to be wrong, you might get no results.
        if (jsonResults.length() == 0) {
            throw new JSONException("results was empty");
        }

        // Only the first match is kept, so an ambiguous address resolves to whatever the service
        // ranks first.
        JSONObject jsonLocation = jsonResults.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");

        longitude = jsonLocation.getDouble("lng");
        latitude = jsonLocation.getDouble("lat");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
