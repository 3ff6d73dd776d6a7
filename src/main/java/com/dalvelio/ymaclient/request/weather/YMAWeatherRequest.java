/*
 * Builds a weather lookup for one location and hands the parsed result to a caller's handler.
 * getParameters adds the location's latitude and longitude to the base parameters, and
 * getServiceUrl appends the weather path. start passes this request to the gateway together with a
 * callback. The callback turns the JSON body into a YMAWeatherResponse and forwards it, or
 * forwards any error along with the raw HTTP response.
 */
package com.dalvelio.ymaclient.request.weather;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.ymaclient.JsonResponseCallback;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMARequest;
import com.dalvelio.ymaclient.YMAResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAWeatherRequest extends YMARequest<YMAWeatherResponse> {

    private final Location location;

    public YMAWeatherRequest(Location location) {
        this.location = location;
    }

    @Override
    protected String getServiceUrl() {
        return super.getServiceUrl() + "/weather/";
    }

    @Override
    public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAWeatherResponse> responseHandler) {
        apiGateway.makeRequest(this, new WeatherCallback() {
            @Override
            public void onWeatherResponse(HttpUrlResponse response, YMAWeatherResponse ymaWeatherResponse) {
                responseHandler.handleResponse(ymaWeatherResponse);
            }

            @Override
            public void handleError(HttpUrlResponse response, YMAError error) {
                responseHandler.handleError(response, error);
            }
        });
    }

    /**
     * Adapts the generic JSON callback to typed weather results; a JSONException raised while
     * building the response is thrown out of onJsonResponse rather than caught here.
     */
    abstract class WeatherCallback extends JsonResponseCallback {

        @Override
        protected void onJsonResponse(HttpUrlResponse response, JSONObject responseObject) throws JSONException {
            onWeatherResponse(response, new YMAWeatherResponse(responseObject));
        }

        public abstract void onWeatherResponse(HttpUrlResponse response, YMAWeatherResponse ymaWeatherResponse);
    }

    @Override
    protected Map<String, String[]> getParameters() {
        Map<String, String[]> parameters = super.getParameters();
        // String concatenation renders each coordinate as text, so a latitude of 51.5 becomes
        // "51.5"; each parameter value is a one-element array.
        parameters.put("lat", new String[]{location.getLatitude() + ""});
        parameters.put("lon", new String[]{location.getLongitude() + ""});
        return parameters;
    }
}
