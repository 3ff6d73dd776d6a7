/*
 * Fetches an HTML page and hands its body back as a YMAHtmlStringResponse. The URL is either one
 * set through setUrl or an info page path under the superclass's service URL, and the request asks
 * for text/html. start() wraps the caller's handler in a YmaHtmlStringResponseHandler, which turns
 * the raw response data into a string.
 */
package com.dalvelio.ymaclient.request;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.BaseResponseCallback;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMARequest;
import com.dalvelio.ymaclient.YMAResponseHandler;

import java.util.Map;

 /*

    YMAHtmlStringRequest simply gets a user-specified HTML page and returns the HTML as a string. Hence, the name.

     */
public class YMAHtmlStringRequest extends YMARequest<YMAHtmlStringResponse>
{

    private final String infoPage;
    private String url;

    public String getInfoPageUrl()
    {

        // Builds "<base>/info/<infoPage>?applicationid=<id>", where base is the superclass's
        // service URL. For infoPage "terms" the result ends in "/info/terms?applicationid="
        // followed by the URL-encoded application id. Only the id is encoded, so infoPage must
        // already be fit to place in a path.
        return new StringBuffer(super.getServiceUrl()).append
                ("/info/").append(infoPage).append("?applicationid=").append
                (StringUtils.urlEncode(YMAClient.getInstance().getApplicationData().getApplicationId
                        ())).toString();

    }

    public YMAHtmlStringRequest(String infoPage)
    {
        this.infoPage = infoPage;
    }

    @Override
    protected Map<String, String> getHeaders()
    {
        Map<String, String> headers = super.getHeaders();

        headers.remove("Accept");

        headers.put("Accept", "text/html");

        return headers;
    }

    /**
     * The info page URL already carries applicationid in its own query string.
     */
    @Override
    protected boolean isApplicationIdSuppressed()
    {
        return true;
    }

    @Override
    public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAHtmlStringResponse> responseHandler)
    {
        apiGateway.makeRequest(this, new YmaHtmlStringResponseHandler()
        {
            @Override
            public void handleResponse(YMAHtmlStringResponse htmlResponse)
            {
                responseHandler.handleResponse(htmlResponse);
            }

            @Override
            public void handleError(HttpUrlResponse response, YMAError error)
            {
                responseHandler.handleError(response, error);
            }
        });
    }

    /**
     * A non-null value replaces the info page URL, and setting null switches back to it.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * The URL given with setUrl, else the info page named at construction.
     */
    @Override
    protected String getServiceUrl()
    {
        return url != null ? url : getInfoPageUrl();
    }


    public abstract class YmaHtmlStringResponseHandler extends BaseResponseCallback
    {

        /**
         * Final, so every subclass gets the conversion to a string and only handleResponse is left
         * to implement.
         */
        @Override
        public final void onResponse(HttpUrlResponse response)
        {
            String html = StringUtils.toString(response.getData());
            handleResponse(new YMAHtmlStringResponse(html));
        }

        public abstract void handleResponse(YMAHtmlStringResponse htmlResponse);

    }
}
