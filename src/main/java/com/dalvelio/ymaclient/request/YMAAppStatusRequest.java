/*
 * Asks the app control service whether the running application needs an update. The request
 * describes itself to ApiGateway through its priority, exclusivity, timeout, URL, query parameters
 * and headers. start() supplies an AppStatusCallback, which parses the JSON body into a
 * YMAAppStatusResponse and passes it, or any error, to the caller's YMAResponseHandler. All
 * application details come from the ApplicationData captured when the request object is created.
 */
package com.dalvelio.ymaclient.request;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Request;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.ApplicationData;
import com.dalvelio.ymaclient.JsonResponseCallback;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAAppStatusRequest extends Request<YMAAppStatusResponse>
{

    /**
     * Read once from the YMAClient singleton when the request is constructed, so YMAClient must
     * already hold its application data at that point.
     */
    private ApplicationData applicationData = YMAClient.getInstance().getApplicationData();

    @Override
    protected int getPriority()
    {
        return 10;
    }

    @Override
    protected boolean isExclusive()
    {
        return true;
    }

    @Override
    protected int getTimeout()
    {
        return 10000;
    }

    @Override
    protected String getServiceUrl()
    {
        return "https://" + YMAClient.getInstance().getMacBaseUrl() + "/appcontrol";
    }

    @Override
    protected Map<String, String[]> getParameters()
    {
        // Adds to the map returned by the superclass rather than replacing it, and each value is a
        // one-element array. Every field except applicationid is passed through
        // StringUtils.valueOrEmpty before being wrapped.
        Map<String, String[]> parameters = super.getParameters();
        parameters.put("applicationid", new String[]{applicationData.getApplicationId()});
        parameters.put("platform", new String[]{StringUtils.valueOrEmpty(applicationData.getPlatform())});
        parameters.put("application", new String[]{StringUtils.valueOrEmpty(applicationData.getName())});
        parameters.put("version", new String[]{StringUtils.valueOrEmpty(applicationData.getVersion())});
        parameters.put("system", new String[]{StringUtils.valueOrEmpty(applicationData.getSystem())});
        parameters.put("device", new String[]{StringUtils.valueOrEmpty(applicationData.getDeviceName())});
        return parameters;
    }

    @Override
    protected Map<String, String> getHeaders()
    {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-Application-Name", applicationData.getName());
        headers.put("X-Client-Identifier", applicationData.getDeviceId());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAAppStatusResponse> responseHandler)
    {
        // The anonymous callback only forwards results. A parsed status goes to handleResponse
        // without the HttpUrlResponse, while an error is passed on together with it.
        apiGateway.makeRequest(this, new AppStatusCallback()
        {

            @Override
            public void handleAppStatus(HttpUrlResponse response, YMAAppStatusResponse appStatusResponse)
            {

                responseHandler.handleResponse(appStatusResponse);
            }

            @Override
            public void handleError(HttpUrlResponse response, YMAError error)
            {
                responseHandler.handleError(response, error);
            }
        });
    }


    abstract static class AppStatusCallback extends JsonResponseCallback
    {
        @Override
        protected void onJsonResponse(HttpUrlResponse response, JSONObject jSource) throws JSONException
        {
            // A JSONException from the response constructor, such as one caused by a missing
            // "version_update" object, leaves this method before handleAppStatus is called.
            handleAppStatus(response, new YMAAppStatusResponse(jSource));
        }

        public abstract void handleAppStatus(HttpUrlResponse response, YMAAppStatusResponse appStatus);
    }
}
