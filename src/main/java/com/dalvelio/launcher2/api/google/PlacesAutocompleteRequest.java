/*
 * Asks the Places autocomplete service for suggestions matching partial input. getParameters
 * builds the query and start sends this request through the gateway. The callback routes the reply
 * to the handler, either as a parsed PlacesAutocompleteResponse or as the raw HttpUrlResponse on
 * failure.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Request;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;

import java.util.Map;

import org.json.JSONException;

public class PlacesAutocompleteRequest extends Request<PlacesAutocompleteResponse> {

    private static final String LOG_TAG = PlacesAutocompleteRequest.class.getName();
    private final String input;

    public PlacesAutocompleteRequest(String input) {
        this.input = input;
    }

    @Override
    protected String getServiceUrl() {
        return "https://maps.googleapis.com/maps/api/place/autocomplete/json";
    }

    @Override
    protected Map<String, String[]> getParameters() {
        // The fixed language and components values restrict results to English and to UK
        // addresses.
        Map<String, String[]> params = super.getParameters();

        params.put("input", new String[]{input});
        params.put("sensor", new String[]{"true"});
        params.put("language", new String[]{ "en" });
        params.put("components", new String[]{ "country:uk" });
        // The key is read from the shared GoogleApiClient each time parameters are built, so an
        // environment switched with setEnvironment applies to the next request built.
        params.put("key", new String[]{ GoogleApiClient.getInstance().getEnvironment().getPlacesApiKey() });

        return params;
    }

    /**
     * Exceptions and non-success statuses are logged before handleError, while a parse failure
     * calls handleError without logging. In each failure case the handler gets the response so it
     * can inspect it.
     */
    public void start(ApiGateway apiGateway, final PlacesAutocompleteResponseHandler responseHandler) {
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
                        PlacesAutocompleteResponse yellApiResponse = new PlacesAutocompleteResponse(response);
                        responseHandler.handleResponse(yellApiResponse);
                    } catch (JSONException e) {
                        responseHandler.handleError(response);
                    }
                }
            }

        });
    }

    public interface PlacesAutocompleteResponseHandler {
        public void handleResponse(PlacesAutocompleteResponse response);

        public void handleError(HttpUrlResponse response);
    }
}
