/*
 * Abstract base for one HTTP call: subclasses supply the service URL and may override hooks for
 * parameters, headers, method, timeout, body and user agent, which getUrlRequest() combines into
 * an HttpUrlRequest. The query string is rebuilt from the hooks on every getUrlRequest() or
 * toString() call, so the hooks should return the same data each time. Cancellation is shared
 * between threads: cancel() raises a volatile flag and, under cancelLock, cancels any handle
 * registered through setCancellable().
 */
package com.dalvelio.android.common.net;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class Request<R extends Response> {

    public static final String HTTP_HEADER_VALUE_ACCEPT_HTML = "text/html";
    public static final String HTTP_HEADER_VALUE_ACCEPT_JSON = "application/json";
    public static final String HTTP_HEADER_VALUE_ACCEPT_IMAGE = "image/*";
    public static final String HTTP_HEADER_VALUE_CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    public static final String HTTP_HEADER_VALUE_CONTENT_TYPE_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String HTTP_HEADER_NAME_CONTENT_TYPE = "Content-Type";
    public static final String HTTP_HEADER_NAME_CONTENT_LENGTH = "Content-Length";
    public static final String HTTP_HEADER_NAME_ENDUSER_AUTH = "X-Authorization";
    public static final String HTTP_HEADER_NAME_APP_AUTH = "Authorization";
    public static final String HTTP_HEADER_NAME_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HTTP_HEADER_NAME_ACCEPT = "Accept";
    public static final String HTTP_HEADER_VALUE_ACCEPT_ENCODING_GZIP = "gzip";
    /**
     * Volatile so that isCancelled() on another thread sees cancel() without taking cancelLock.
     */
    private volatile boolean cancelled = false;
    /**
     * Guards cancellable so that registering a handle and cancelling it cannot interleave.
     */
    private final Object cancelLock = new Object();
    private ApiGateway.Cancellable cancellable;
    private static final String logTag = Request.class.getName();

    /**
     * Get the priority of this Request.
     *
     * @return the priority of this Request. The default priority is 0.
     */
    protected int getPriority() {
        return 0;
    }

    /**
     * Whether this Request is exclusive. Defaults to false.
     */
    protected boolean isExclusive() {
        return false;
    }

    protected abstract String getServiceUrl();

    /**
     * Map of parameter to value or multiple values
     */
    protected Map<String, String[]> getParameters() {
        // The default is a fresh, empty mutable map on each call, so no parameters are added.
        return new HashMap<String, String[]>();
    }

    /**
     * These Parameters are not escaped.  Must be escaped by caller.
     */
    protected Map<String, String[]> getUnescapedParameters() {
        // Pairs from this map are appended verbatim, after every escaped pair from
        // getParameters().
        return new HashMap<String, String[]>(0);
    }

    protected Map<String, String> getHeaders() {
        return new HashMap<String, String>(0);
    }

    protected HttpUrlRequest.HttpMethod getHttpMethod() {
        return HttpUrlRequest.HttpMethod.GET;
    }

    protected int getTimeout() {
        return 60000;
    }

    private String queryDelimiter(boolean isFirst) {
        return isFirst ? "?" : "&";
    }

    /**
     * Each value becomes its own key=value pair, and only the first pair gets '?'. For example,
     * parameters {t:[1,2]} and unescaped {k:[x]} give url?t=1&t=2&k=x when encoding leaves t, 1
     * and 2 unchanged. Pair order follows each map's iteration order, and an empty value array
     * adds nothing.
     */
    private String buildUrl() {
        boolean isFirst = true;
        StringBuffer buff = new StringBuffer();
        buff.append(getServiceUrl());
        Map<String, String[]> parameters = getParameters();

        for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
            String key = parameter.getKey();
            for (String val : parameter.getValue()) {
                buff.append(queryDelimiter(isFirst)).append(StringUtils.urlEncode(key)).append("=").append(
                    StringUtils.urlEncode(val));
                isFirst = false;
            }
        }

        // isFirst carries over from the escaped loop, so the first unescaped pair gets '&'
        // whenever any escaped pair was written.
        parameters = getUnescapedParameters();

        for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
            String key = parameter.getKey();
            for (String val : parameter.getValue()) {
                buff.append(queryDelimiter(isFirst)).append(key).append("=").append(val);
                isFirst = false;
            }
        }
        return buff.toString();
    }

    protected HttpUrlRequest getUrlRequest() {

        // Every hook, including buildUrl(), is called anew, so each call yields a new request that
        // reflects the current hook values.
        HttpUrlRequest request = new HttpUrlRequest(buildUrl(), getHttpMethod(), getTimeout(), getHeaders(), getPostContent(),
            getUserAgent());
        return request;
    }

    protected byte[] getPostContent() {
        return new byte[0];
    }

    protected boolean acceptsGzip() {
        return true;
    }

    protected boolean isSecuredConnection() {
        return false;
    }

    /**
     * Overwrite client user-agent
     */
    protected String getUserAgent() {
        return null;
    }

    @Override
    public String toString() {
        // Rebuilds the full URL, with all parameters, on each call.
        return getClass().getName() + "[" + getHttpMethod() + " " + buildUrl() + "]";
    }

    /**
     * The default ignores the response and returns null.
     */
    public Object processData(HttpUrlResponse httpResponse) {
        return null;
    }

    public void cancel() {
        // The flag is set before the lock is taken, so isCancelled() reports true even when no
        // handle is registered yet. A handle registered later is not cancelled by this method.
        this.cancelled = true;
        synchronized (cancelLock) {
            if (cancellable != null) {
                Logger.debug(logTag, "Cancelling httpRequest to " + getServiceUrl());
                cancellable.cancel();
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancellable(ApiGateway.Cancellable cancellable) {
        synchronized (cancelLock) {
            this.cancellable = cancellable;
        }
    }
}
