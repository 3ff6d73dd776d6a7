package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Response;
import com.dalvelio.android.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every autocomplete prediction, in the order the API returned them.
 */
public class PlacesAutocompleteResponse extends Response {

    private final List<PlacesReference> placesReferences = new ArrayList<PlacesReference>();

    public PlacesAutocompleteResponse(HttpUrlResponse response) throws JSONException {

        // A missing "predictions" array, or a prediction without description or reference,
        // throws JSONException.
        JSONArray predictionsArray = JsonUtils.toJson(response.getData()).getJSONArray("predictions");

        for (int i = 0; i < predictionsArray.length(); i++) {
            JSONObject prediction = predictionsArray.getJSONObject(i);
            placesReferences.add(new PlacesReference(prediction.getString("description"), prediction.getString("reference")));
        }
    }

    public List<PlacesReference> getPlacesReferences() {
        return placesReferences;
    }
}
