/*
 * Ends a session by POSTing the refresh token, form-encoded as refresh_token, to the logout
 * endpoint URL supplied by the base class. start wraps the caller's handler in a LogOutCallback
 * and passes this request to the ApiGateway. Success is a 204 reply, which yields an empty
 * YMALogOutResponse without reading the body. Any other status is mapped to a YMAError.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.YMASecuredRequest;

import java.util.HashMap;
import java.util.Map;

public class YMALogOutRequest extends YMASecuredRequest<YMALogOutResponse> {

	private static final String logTag = YMALogOutRequest.class.getName();

	/**
	 * The token is stored as passed in and is read only by getPostContent.
	 */
	private String refreshToken;

	public YMALogOutRequest(String tokenToInvalidate) {
		this.refreshToken = tokenToInvalidate;
	}

	@Override
	protected HttpUrlRequest.HttpMethod getHttpMethod() {
		return HttpUrlRequest.HttpMethod.POST;
	}

	@Override
	protected String getServiceUrl() {
		return getLogoutEndpointUrl();
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> params = super.getHeaders();
		// Form encoding matches the body built by getPostContent.
		params.put("Content-Type", "application/x-www-form-urlencoded");

		return params;
	}

	/**
	 * Unlike the token requests, this class does not override isApplicationIdSuppressed, so the
	 * base default applies.
	 */
	@Override
	protected byte[] getPostContent() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("refresh_token", this.refreshToken);

		return StringUtils.toBytes(getUrlEnconded(params).toString());

	}

	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMALogOutResponse> responseHandler) {

		ResponseCallback callback = new LogOutCallback() {
			@Override
			public void onSuccess(HttpUrlResponse httpResponse, YMALogOutResponse response) {
				responseHandler.handleResponse(response);
			}

			@Override
			protected void onError(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}

		};

		apiGateway.makeRequest(this, callback);
	}

	abstract static class LogOutCallback implements ResponseCallback {

		@Override
		public void handleResponse(HttpUrlResponse httpResponse) {

			// The outer catch only sees exceptions raised while the inner catch logs or calls
			// onError.
			try {
				try {
					// 204 is the only success code. A 200 reply, even one with a body, goes
					// through mapError and becomes GENERIC.
					if (httpResponse.getHttpResponseCode() != 204) {
						// Map to YMA error code
						YMAError mappedResponseError = mapError(httpResponse);
						onError(httpResponse, mappedResponseError);
					} else {
						if (Logger.isEnabled()) {
							Logger.debug(logTag, "Parsing JSON response: no content");
						}
						// No response data
						YMALogOutResponse response = new YMALogOutResponse();
						onSuccess(httpResponse, response);
					}
				} catch (Exception e) {
					if (Logger.isEnabled()) {
						Logger.error("YMARefreshTokenRequest", "Error processing response", e);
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
			// A 401 becomes AUTHENTICATION_FAILURE, and every other failing status becomes
			// GENERIC.
			if (httpResponse.getHttpResponseCode() == 401) {
				error = YMAError.AUTHENTICATION_FAILURE;
			}
			return error;
		}

		public abstract void onSuccess(HttpUrlResponse httpResponse, YMALogOutResponse response);

		protected abstract void onError(HttpUrlResponse httpResponse, YMAError error);
	}
}
