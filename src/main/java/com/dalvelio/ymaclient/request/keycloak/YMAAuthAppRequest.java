/*
 * Obtains OAuth 2.0 tokens for the app account held by the YMAClient singleton by POSTing a
 * form-encoded body to the token endpoint. getPostContent uses the client_credentials grant, or
 * the password grant when the account has both a user and a password. start wraps the caller's
 * handler in an AuthAppCallback and hands this request to the ApiGateway. The callback turns a 200
 * body into a YMAAuthUserResponse and maps every other status to a YMAError.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.security.AuthApiAccount;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.YMASecuredRequest;

import java.util.HashMap;
import java.util.Map;

public class YMAAuthAppRequest extends YMASecuredRequest<YMAAuthUserResponse> {

	private static final String logTag = YMAAuthAppRequest.class.getName();

	/**
	 * The account object is fetched once, when the request is built, and its fields are read
	 * later, when the body is generated.
	 */
	private AuthApiAccount apiAccount = YMAClient.getInstance().getAuthAccount().getAuthApiAccount();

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
		// Form encoding matches the body built by getPostContent, and put replaces any
		// Content-Type the base headers already hold.
		params.put("Content-Type", "application/x-www-form-urlencoded");

		return params;
	}

	@Override
	protected boolean isApplicationIdSuppressed() {
		// The token requests return true for this flag, while the logout request keeps the base
		// default.
		return true;
	}

	@Override
	protected byte[] getPostContent() {
		HashMap<String, String> params = new HashMap<String, String>();
			
		params.put("client_id", apiAccount.getClientId());
		params.put("client_secret", apiAccount.getClientSecret());
		params.put("grant_type", "client_credentials");
		
		// Both fields must be non-blank to switch grants. For example, a user with a blank
		// password still sends only client_id, client_secret and grant_type=client_credentials.
		if  (!StringUtils.isBlank(apiAccount.getUser()) && !StringUtils.isBlank(apiAccount.getPassword())) {
			params.put("username", apiAccount.getUser());
			params.put("password", apiAccount.getPassword());
			// put overwrites the earlier grant_type, so the map never carries two grant types.
			params.put("grant_type", "password");
		}
		
		return StringUtils.toBytes(getUrlEnconded(params).toString());

	}

	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAAuthUserResponse> responseHandler) {
		
		ResponseCallback callback = new AuthAppCallback() {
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

	abstract static class AuthAppCallback implements ResponseCallback {

		@Override
		public void handleResponse(HttpUrlResponse httpResponse) {

			try {
				// The inner catch covers the status check, the parsing and both callbacks. The
				// outer catch only sees exceptions thrown while the inner catch logs or reports.
				try {
					if (httpResponse.getHttpResponseCode() != 200) {
						// Map to YMA error code
						YMAError mappedResponseError = mapError(httpResponse);
						onError(httpResponse, mappedResponseError);
					} else {
						if (Logger.isEnabled()) {
							// The body holds tokens, so it is not logged
							Logger.debug(logTag, "Parsing JSON response");
						}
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
            // Only 401 gets its own code, so 400 or 500 both become GENERIC.
            YMAError error = YMAError.GENERIC;
            if (httpResponse.getHttpResponseCode() == 401) {
                error = YMAError.AUTHENTICATION_FAILURE;      
        	}
            return error;
		}
		
		public abstract void onSuccess(HttpUrlResponse httpResponse, YMAAuthUserResponse response);

		protected abstract void onError(HttpUrlResponse httpResponse, YMAError error);
	}
}
