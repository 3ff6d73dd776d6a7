/*
 * Routes every HTTP response either to the subclass's onResponse or to handleError with a
 * YMAError. handleResponse is final, so subclasses cannot change the order of checks: a blocked
 * 403 first, then 404, then any other failure through ErrorHandler, then success.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponseCallback implements ResponseCallback {
    private final static String TAG = BaseResponseCallback.class.getName();
    private ErrorHandler errorHandler = new ErrorHandler();

    @Override
    public final void handleResponse(HttpUrlResponse response) {
        // A 403 whose body lacks the blocking reason code gets no special handling here and falls
        // through to the generic failure branch below.
        if (response.getHttpResponseCode() == 403 && isBlockedByAssassin(response)) {
            Logger.debug(TAG, "blocked by assassin");
            handleError(response, YMAError.ASSASSIN_BLOCKING);
        } else if (response.getHttpResponseCode() == 404) {
            Logger.debug(TAG, "resource not found");
            handleError(response, YMAError.NOT_FOUND);
        } else if (!response.isSuccess()) {
            Logger.debug(TAG, "handling error");
            handleError(response, errorHandler.toYmaError(response));
        } else {
            // Any exception thrown while a subclass processes a successful response becomes
            // BAD_RESPONSE_DATA instead of escaping the callback.
            try {
                onResponse(response);
            } catch (Exception e) {
                Logger.error(TAG, "Error processing response", e);
                handleError(response, YMAError.BAD_RESPONSE_DATA);
            }
        }
    }

    private boolean isBlockedByAssassin(HttpUrlResponse response) {
        boolean isBlocked = false;
        if (StringUtils.isNotEmpty(response.getData())) {
            try {
                JSONObject json = new JSONObject(StringUtils.toString(response.getData()));
                // opt returns null for a missing key, so a body without reasoncode gives false
                // rather than throwing; a body that fails to parse also gives false.
                if ("BLOCKEDBYASSASSIN".equals(json.opt("reasoncode"))) {
                    isBlocked = true;
                }
            } catch (JSONException e) {
                // swallow exception - if parsing fails, its not in the expected format
            }
        }
        return isBlocked;
    }

    public abstract void onResponse(HttpUrlResponse response);
    public abstract void handleError(HttpUrlResponse httpResponse, YMAError error);

}
