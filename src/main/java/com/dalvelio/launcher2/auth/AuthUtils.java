/*
 * Builds a user-facing error message from an HTTP response. The body is parsed as JSON and its
 * "text" field is used; the string resource defaultMessageId is used instead when that field is
 * missing or blank, or when the body isn't valid JSON.
 */
package com.dalvelio.launcher2.auth;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.util.AppUtils;

import org.json.JSONException;

public class AuthUtils {

    public static String getErrorMessage(HttpUrlResponse response, int defaultMessageId) {
        String message;
        try {
            message = JsonUtils.toJson(response.getData()).optString("text");
            if (!StringUtils.isNotBlank(message)) {
                message = AppUtils.formatString(defaultMessageId);
            }
        } catch (JSONException e) {
            message = AppUtils.formatString(defaultMessageId);
        }
        return message;
    }
}
