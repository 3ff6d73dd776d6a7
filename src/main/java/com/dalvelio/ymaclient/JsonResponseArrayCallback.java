/*
 * Parses a successful response body into a JSONArray and passes it to onJsonResponse. A
 * JSONException from parsing or from the subclass is reported here as BAD_RESPONSE_DATA. Other
 * exceptions propagate to BaseResponseCallback, which maps them to the same error.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonResponseArrayCallback extends BaseResponseCallback {
    private final static String TAG = JsonResponseArrayCallback.class.getName();

    @Override
    public void onResponse(HttpUrlResponse response) {
        try {
            // The body is converted to a string only when logging is enabled, so disabled logging
            // skips that work.
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "Parsing JSON response:\n"+ StringUtils.toString(response.getData()));
            }
            JSONArray json = JsonUtils.toJsonArray(response.getData());
            onJsonResponse(response, json);
        } catch (JSONException e) {
            Logger.error(TAG, "Error processing json response", e);
            handleError(response, YMAError.BAD_RESPONSE_DATA);
        }
    }

    protected abstract void onJsonResponse(HttpUrlResponse response, JSONArray json) throws JSONException;

}
