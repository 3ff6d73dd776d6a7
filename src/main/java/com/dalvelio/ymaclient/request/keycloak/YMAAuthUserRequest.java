/*
 * Exchanges a user's username and password for tokens through the OAuth 2.0 password grant. The
 * constructor stores the Credentials, and getPostContent form-encodes them with
 * grant_type=password. start registers an AuthUserCallback with the ApiGateway, and that callback
 * forwards results to the caller's YMAResponseHandler. A 200 reply is parsed into a
 * YMAAuthUserResponse, other status codes are mapped to a YMAError, and parse failures become
 * BAD_RESPONSE_DATA.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.security.Credentials;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.YMASecuredRequest;

import java.util.HashMap;
import java.util.Map;

public class YMAAuthUserRequest extends YMASecuredRequest<YMAAuthUserResponse> {

	private static final String logTag = YMAAuthUserRequest.class.getName();

	private Credentials credentials;

	public YMAAuthUserRequest(Credentials c) {
		
		// Rejecting null here keeps getPostContent from failing later when it reads the username
		// and password.
		if (c == null) {
			throw new IllegalArgumentException("Credentials cannot be null in a secured request");
		}
		
		credentials = c;
	}

	@Override
	protected HttpUrlRequest.HttpMethod getHttpMethod() {
		return HttpUrlRequest.HttpMethod.POST;
	}

	@Override
	protected String getServiceUrl() {
		return getTokenEndpointUrl();
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> params = super.getHeaders();
		// Form encoding matches the body built by getPostContent.
		params.put("Content-Type", "application/x-www-form-urlencoded");

		return params;
	}

	@Override
	protected boolean isApplicationIdSuppressed() {
		return true;
	}

	@Override
	protected byte[] getPostContent() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The username and password are sent as given, and they are not checked for blank values
		// here.
		params.put("username", credentials.getUsername());
		params.put("password", credentials.getPassword());
		params.put("grant_type", "password");
		
		return StringUtils.toBytes(getUrlEnconded(params).toString());

	}

	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAAuthUserResponse> responseHandler) {
		
		ResponseCallback callback = new AuthUserCallback() {
			@Override
			public void onSuccess(HttpUrlResponse httpResponse, YMAAuthUserResponse response) {
				responseHandler.handleResponse(response);
			}

			@Override
			protected void onError(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}

		};

		apiGateway.makeRequest(this, callback);
	}

	abstract static class AuthUserCallback implements ResponseCallback {

		@Override
		public void handleResponse(HttpUrlResponse httpResponse) {

			// The outer catch only sees exceptions raised inside the inner catch block, and it
			// reports them the same way.
			try {
				try {
					// Anything other than exactly 200 counts as a failure, including other 2xx
					// codes.
					if (httpResponse.getHttpResponseCode() != 200) {
						// Map to YMA error code
						YMAError mappedResponseError = mapError(httpResponse);
						onError(httpResponse, mappedResponseError);
					} else {
						if (Logger.isEnabled()) {
							// The body holds tokens, so it is not logged
							Logger.debug(logTag, "Parsing JSON response");
						}
						
						// The constructor throws on a malformed body, and the catch below turns
						// that into BAD_RESPONSE_DATA.
						YMAAuthUserResponse response = new YMAAuthUserResponse(httpResponse.getData());
						onSuccess(httpResponse, response);
					}
				} catch (Exception e) {
					if (Logger.isEnabled()) {
						Logger.error("YMAValidateUserPassReviewRequest", "Error processing response", e);
					}
					onError(httpResponse, YMAError.BAD_RESPONSE_DATA);
				}
			} catch (Exception e2) {
				Logger.error(logTag, "Error processing json response", e2);
				onError(httpResponse, YMAError.BAD_RESPONSE_DATA);
			}

		}

		private YMAError mapError(HttpUrlResponse httpResponse) {
            YMAError error = YMAError.GENERIC;
            // A 401 becomes AUTHENTICATION_FAILURE, while 400 or 503 fall back to GENERIC.
            if (httpResponse.getHttpResponseCode() == 401) {
                error = YMAError.AUTHENTICATION_FAILURE;      
        	}
            return error;
		}
		
		public abstract void onSuccess(HttpUrlResponse httpResponse, YMAAuthUserResponse response);

		protected abstract void onError(HttpUrlResponse httpResponse, YMAError error);
	}
}
