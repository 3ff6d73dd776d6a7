/*
 * Base for API requests. Subclasses supply start(), and this class fills in what the parent
 * Request asks for: service URL, query parameters, user agent and headers. The constructor reads
 * the environment, the application data and the force-block flag from the YMAClient singleton
 * once, at construction. The user agent is instead read from the singleton on each call.
 * isSecuredConnection and isApplicationIdSuppressed are hooks: a subclass returning true switches
 * the URL to https and drops the applicationid parameter.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.Request;
import com.dalvelio.android.common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class YMARequest<R extends YMAResponse> extends Request<R> {
	private static final String TAG = YMARequest.class.getName();

	public static final String HTTP_HEADER_NAME_ASSASSIN_APP_NAME = "X-Application-Name";
	public static final String HTTP_HEADER_NAME_ASSASSIN_CLIENT = "X-Client-Identifier";
	public static final String HTTP_HEADER_NAME_ASSASSIN_FORCE_BLOCK = "X-Assassin-Force-Block";

	protected static final String HTTP = "http";
	protected static final String HTTPS = "https";

	private Environment environment;
	public ApplicationData applicationData;
	private boolean forceAssassinBlock;

	protected boolean includeContentType;

	public YMARequest() {
		environment = YMAClient.getInstance().getEnvironment();
		applicationData = YMAClient.getInstance().getApplicationData();
		forceAssassinBlock = YMAClient.getInstance().isForceAssassainBlock();
		includeContentType = true;
	}

	public abstract void start(ApiGateway gateway, YMAResponseHandler<R> responseHandler);

	@Override
	protected Map<String, String[]> getParameters() {
		// Add parameters for application id.
		HashMap<String, String[]> parameters = new HashMap<>();
		// Only the applicationid key is ever added here, so when the hook suppresses it an empty
		// map is returned.
		if (!isApplicationIdSuppressed()) {
			parameters.put("applicationid", new String[] { applicationData.getApplicationId() });
		}
		return parameters;
	}

	@Override
	protected String getUserAgent() {
		// Reads application data from the singleton at call time rather than from the
		// applicationData field captured in the constructor, so the two can differ if the client's
		// data is replaced.
		return YMAClient.getInstance().getApplicationData().getUserAgent();
	}

	@Override
	protected Map<String, String> getHeaders() {
		// Override for additional API specific headers.
		Map<String, String> headers = new HashMap<String, String>(0);

		// Add application name
		if (applicationData.getName() != null) {
			headers.put(HTTP_HEADER_NAME_ASSASSIN_APP_NAME, applicationData.getName());
		}

		// Add client identifier (the device id)
		if (applicationData.getDeviceId() != null) {
			headers.put(HTTP_HEADER_NAME_ASSASSIN_CLIENT, applicationData.getDeviceId());
		}

		// Add Assassin force block if needed
		if (forceAssassinBlock == true) {
			// The header carries an empty value, so only its presence distinguishes it.
			headers.put(HTTP_HEADER_NAME_ASSASSIN_FORCE_BLOCK, "");
		}

		// A subclass can set includeContentType to false before headers are built to leave out
		// both JSON headers.
		if (includeContentType) {
			headers.put("Accept", "application/json");
			headers.put("Content-Type", "application/json; charset=UTF-8");
		}

		// YMASecuredRequest later overwrites this Authorization entry with the account's header.
		if (environment.getAppCredentials() != null) {
			headers.put("Authorization", environment.getAppCredentials().toAuthHeader());
		}

		// Request gzip encoding if accepted.
		if (acceptsGzip()) {
			headers.put("Accept-Encoding", "gzip");
		}

		return headers;
	}

	/*****************************************************************************
	 * {@link Request} Methods
	 ****************************************************************************/
	@Override
	protected String getServiceUrl() {
		// The base URL is placed after the scheme and "://", so it must not carry a scheme of its
		// own; secured subclasses get https here.
		String protocol = isSecuredConnection() ? HTTPS : HTTP;
		return protocol + "://" + environment.getYmaBaseUrl();
	}

	protected boolean isApplicationIdSuppressed() {
		// Whether Yell application data is not to be sent to the server
		// (this happens with secured requests).
		// The default, however, is that ApplicationId is sent to the server.
		return (false);
	}

	@Override
	protected boolean isSecuredConnection() {
		return (false);
	}

	/**
	 * Builds a form-style query string. Entries are joined with "&" in the map's iteration order,
	 * each as key=value with both sides URL-encoded as UTF-8, so {"q": "a b"} yields q=a+b. An
	 * empty map yields an empty builder. The first flag keeps a separator from preceding the first
	 * pair. Keys and values must be non-null, since URLEncoder.encode throws on null.
	 */
	public StringBuilder getUrlEnconded(Map<String, String> requestParams2) {
		StringBuilder urlRequest = null;
		boolean first = true;
		urlRequest = new StringBuilder();

		for (Map.Entry<String, String> entry : requestParams2.entrySet()) {
			if (first) {
				first = false;
			} else {
				urlRequest.append("&");
			}

			try {
				urlRequest.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				urlRequest.append("=");
				urlRequest.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				if (Logger.isEnabled()) {
					Logger.error("YMAValidateUserPassReviewRequest", "Error processing getPostContent", e);
				}
			}
		}
		return urlRequest;
	}
}
