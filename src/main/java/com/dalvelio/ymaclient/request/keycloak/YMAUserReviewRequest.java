/*
 * Fetches the user's profile with a GET to the user info endpoint, authenticated by the access
 * token handed to the bearer base class. start wraps the caller's handler in a UserReviewCallback
 * and passes this request to the ApiGateway. A 200 body is parsed into a YMAUserReviewResponse,
 * while other codes map to a YMAError.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMABearerRequest;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;

/**
 * Request for getting the user details from the user info endpoint.
 * 
 */
public class YMAUserReviewRequest extends YMABearerRequest<YMAUserReviewResponse> {

	private static final String logTag = YMAResetPasswordReviewRequest.class.getName();

	public YMAUserReviewRequest(String accessToken) {

		super(accessToken);

	}
	@Override
	protected HttpUrlRequest.HttpMethod getHttpMethod() {
		return HttpUrlRequest.HttpMethod.GET;
	}
	
	@Override
	protected String getServiceUrl() {
		return getUserInfoEndpointUrl();
	}
	
	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAUserReviewResponse> responseHandler) {

		ResponseCallback callback = new UserReviewCallback() {
			@Override
			public void onSuccess(HttpUrlResponse httpResponse, YMAUserReviewResponse response) {
				responseHandler.handleResponse(response);
			}

			@Override
			protected void onError(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}
		};

		apiGateway.makeRequest(this, callback);
	}

	/**
	 * A 200 body is parsed into YMAUserReviewResponse. Parse failures become BAD_RESPONSE_DATA.
	 */
	abstract static class UserReviewCallback implements ResponseCallback {

		@Override
		public void handleResponse(HttpUrlResponse httpResponse) {

			// The response stays null on a non-200 reply, which is how the check after the try
			// knows that onSuccess must not run.
			YMAUserReviewResponse response = null;
			try {
				if (httpResponse.getHttpResponseCode() != 200) {
					// Map to YMA error code
					YMAError mappedResponseError = mapError(httpResponse);
					onError(httpResponse, mappedResponseError);
				} else {
					if (Logger.isEnabled()) {
						Logger.debug(logTag, "Parsing JSON response:\n" + StringUtils.toString(httpResponse.getData()));
					}					
					response = new YMAUserReviewResponse(httpResponse.getData());
				}
			} catch (Exception e) {
				Logger.error(logTag, "Error processing json response", e);
				onError(httpResponse, YMAError.BAD_RESPONSE_DATA);
				// Returning here keeps a failed parse from also reaching the success branch below.
				return;
			}
			// onSuccess runs outside the try, so an exception from the caller's handler propagates
			// instead of being turned into BAD_RESPONSE_DATA.
			if (response != null) {
				onSuccess(httpResponse, response);
			}

		}

		private YMAError mapError(HttpUrlResponse httpResponse) {
			YMAError error = YMAError.GENERIC;
			// A 404 becomes NOT_FOUND, and other codes such as 401 or 500 become GENERIC.
			if (httpResponse.getHttpResponseCode() == 404) {
				error = YMAError.NOT_FOUND;
			}
			return error;
		}

		public abstract void onSuccess(HttpUrlResponse httpResponse, YMAUserReviewResponse response);

		protected abstract void onError(HttpUrlResponse httpResponse, YMAError error);
	}
}
