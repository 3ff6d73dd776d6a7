/*
 * Parses the app control JSON body into an AppStatus built from the status, message and url of the
 * "version_update" object.
 */
package com.dalvelio.ymaclient.request;

import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.AppStatus;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAAppStatusResponse extends YMAResponse {

    private AppStatus appStatus;

    YMAAppStatusResponse(JSONObject jsonResponse) throws JSONException {
        JSONObject jUpdate = jsonResponse.getJSONObject("version_update");

        // Uppercasing with Locale.ROOT keeps the enum lookup independent of the device locale. A
        // status name with no matching UpdateStatus constant makes valueOf throw
        // IllegalArgumentException, which is not a JSONException.
        AppStatus.UpdateStatus status = AppStatus.UpdateStatus.valueOf(jUpdate.getString("update_status").toUpperCase(Locale.ROOT));

        appStatus = new AppStatus(status,
                JsonUtils.optString(jUpdate, "message"), JsonUtils.optString(jUpdate, "url"));

    }

    public AppStatus getAppStatus() {
        return appStatus;
    }
}
