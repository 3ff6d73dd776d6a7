package com.dalvelio.android.common.net;

import com.dalvelio.android.common.util.StringUtils;

import java.util.Map;

/**
 * Summary of an URL http request with all relevant information to perform the
 * call.
 */
public class HttpUrlRequest {

	public enum HttpMethod {
		GET, POST, PUT
	}

	private final String url;
	private final HttpMethod method;
	/**
	 * Milliseconds, used for both the connect and read timeouts; 0 means no timeout for
	 * HttpURLConnection.
	 */
	private final int timeout;
	/**
	 * Must be non-null, because HttpRequesterImpl iterates it; entries with a null key or value
	 * are skipped.
	 */
	private final Map<String, String> requestHeaders;
	private final byte[] postContent;
	private final String userAgent;

	/**
	 * Creates a new object with the given information and no post content.
	 * 
	 * @param url
	 *            URL to perform call to, cannot be <code>null</code>.
	 * @param requestHeaders
	 *            Set of headers to perform call with or empty if none is
	 *            required.
	 * @param userAgent
	 *            User-Agent request header value or <code>null</code> to keep
	 *            using the default platform User-Agent.
	 */
	public HttpUrlRequest(String url, HttpMethod method, int timeout, Map<String, String> requestHeaders, String userAgent) {
		// Request with no body.
		this(url, method, timeout, requestHeaders, null, userAgent);
	}

	/**
	 * Creates a new object with the given information.
	 * 
	 * @param url
	 *            URL to perform call to, cannot be <code>null</code>.
	 * @param requestHeaders
	 *            Set of headers to perform call with or empty if none is
	 *            required.
	 * @param userAgent
	 *            User-Agent request header value or <code>null</code> to keep
	 *            using the default platform User-Agent.
	 */
	public HttpUrlRequest(String url, HttpMethod method, int timeout, Map<String, String> requestHeaders, byte[] postContent, String userAgent) {
		// Only the URL is checked here; the other arguments are stored as given.
		if (url == null) {
			throw new IllegalArgumentException("url must not be null");
		}

		this.url = url;
		this.method = method;
		this.timeout = timeout;
		// The map is kept by reference, so later changes to it affect this request.
		this.requestHeaders = requestHeaders;
		// The body goes through StringUtils.clone here and again in getPostContent.
		this.postContent = StringUtils.clone(postContent);
		this.userAgent = userAgent;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Returns the request URL.
	 * 
	 * @return the URL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the mapping of request headers given at construction-time.
	 * 
	 * @return request headers
	 */
	public Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	/**
	 * Returns the HTTP method.
	 * 
	 * @return method
	 */
	public HttpMethod getMethod() {
		return method;
	}

	/**
	 * Returns the post content if any
	 * 
	 * @return
	 */
	public byte[] getPostContent() {
		return StringUtils.clone(this.postContent);
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String toString() {
		return getClass().getName() + "[" + method + " " + url + "]";
	}
}
