/*
 * Parses a successful response body into a JSONObject and passes it to onJsonResponse.
 * JSONExceptions from parsing or from the subclass become BAD_RESPONSE_DATA here. Any other
 * exception reaches BaseResponseCallback, which reports the same error.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseCallback extends BaseResponseCallback {
    private final static String TAG = JsonResponseCallback.class.getName();

    @Override
    public void onResponse(HttpUrlResponse response) {
        try {
            // The string conversion for the log happens only when logging is enabled, so a
            // disabled logger costs no conversion.
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Parsing JSON response:\n"+ StringUtils.toString(response.getData()));
            }
            JSONObject json = JsonUtils.toJson(response.getData());
            onJsonResponse(response, json);
        } catch (JSONException e) {
            Logger.error(TAG, "Error processing json response", e);
            handleError(response, YMAError.BAD_RESPONSE_DATA);
        }
    }

    protected abstract void onJsonResponse(HttpUrlResponse response, JSONObject json) throws JSONException;

}
