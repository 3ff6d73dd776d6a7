/*
 * Runs a Places text search for a phrase near a location and keeps only the top hit. getParameters
 * builds the query and start sends it through the gateway. The callback delivers either a
 * PlacesTextsearchResponse or the raw response on failure.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Request;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;

import java.util.Map;

import org.json.JSONException;

public class PlacesTextsearchRequest extends Request<PlacesTextsearchResponse> {

    private static final String LOG_TAG = PlacesTextsearchRequest.class.getName();

    private final String text;
    private final Location location;

    public PlacesTextsearchRequest(String text, Location location) {
        this.text = text;
        this.location = location;
    }

    @Override
    protected String getServiceUrl() {
        return "https://maps.googleapis.com/maps/api/place/textsearch/json";
    }

    @Override
    protected Map<String, String[]> getParameters() {
        Map<String, String[]> params = super.getParameters();


        // Spaces are replaced with '+', so "high street" goes out as "high+street".
        params.put("query", new String[] { text.replace(' ', '+') });
        // Formed as "latitude,longitude", so 51.5 and -0.12 give "51.5,-0.12".
        params.put("location", new String[] { "" + location.getLatitude() + "," + location.getLongitude() });
        // a pretty generous radius
        params.put("radius", new String[] { "600000" });
        params.put("sensor", new String[] { "true" });
        // As with autocomplete, the key comes from whichever environment GoogleApiClient holds
        // when parameters are built.
        params.put("key", new String[]{ GoogleApiClient.getInstance().getEnvironment().getPlacesApiKey() });

        return params;
    }

    /**
     * An empty result list makes PlacesTextsearchResponse throw JSONException. That lands here as
     * handleError with the unmodified response, the same as transport and HTTP failures.
     */
    public void start(ApiGateway apiGateway, final PlacesTextsearchResponseHandler responseHandler) {
        apiGateway.makeRequest(this, new ResponseCallback() {

            @Override
            public void handleResponse(HttpUrlResponse response) {
                if (response.getException() != null) {
                    Logger.error(LOG_TAG, "Error invoking API", response.getException());
                    responseHandler.handleError(response);

                } else if (!response.isSuccess()) {
                    Logger.error(LOG_TAG, "Error invoking API - returned " + response.getHttpResponseCode());
                    responseHandler.handleError(response);

                } else {
                    try {
                        PlacesTextsearchResponse yellApiResponse = new PlacesTextsearchResponse(response);
                        responseHandler.handleResponse(yellApiResponse);
                    } catch (JSONException e) {
                        responseHandler.handleError(response);
                    }
                }
            }

        });
    }

    public interface PlacesTextsearchResponseHandler {
        public void handleResponse(PlacesTextsearchResponse response);

        public void handleError(HttpUrlResponse response);
    }
}
