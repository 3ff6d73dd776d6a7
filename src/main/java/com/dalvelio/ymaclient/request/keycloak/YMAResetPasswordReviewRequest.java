/*
 * Asks the backend to start a password reset for an email address. The constructor refuses a blank
 * email, getParameters adds it as the email parameter, and the POST goes to the base service URL
 * plus a fixed path. start wraps the caller's handler in a ResetPasswordReviewCallback and hands
 * this request to the ApiGateway. A 200 yields an empty YMAResetPasswordReviewResponse, and other
 * codes map to a YMAError.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMARequest;
import com.dalvelio.ymaclient.YMAResponseHandler;

import java.util.Map;

/**
 * Requests a password reset for the given email address.
 * 
 */
public class YMAResetPasswordReviewRequest extends YMARequest<YMAResetPasswordReviewResponse> {

	private static final String logTag = YMAResetPasswordReviewRequest.class.getName();

	private final String email;

	public YMAResetPasswordReviewRequest(String email) {

		// Blank input fails here, before any request is made, and the offending value is quoted in
		// the message.
		if (StringUtils.isBlank(email)) {
			throw new IllegalArgumentException(String.format("Email can't be blank or null: email = '%s'", email));
		}

		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	@Override
	protected HttpUrlRequest.HttpMethod getHttpMethod() {
		return HttpUrlRequest.HttpMethod.POST;
	}

	@Override
	protected String getServiceUrl() {
		return super.getServiceUrl() + "/social/reviewuserpasswordreset";
	}

	@Override
	protected Map<String, String[]> getParameters() {
		// This extends the base class's parameter map instead of replacing it, and each parameter
		// holds an array, here of one value.
		Map<String, String[]> params = super.getParameters();
		params.put("email", new String[]{email});
		return params;
	}

	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAResetPasswordReviewResponse> responseHandler) {

		ResponseCallback callback = new ResetPasswordReviewCallback() {
			@Override
			public void onSuccess(HttpUrlResponse httpResponse, YMAResetPasswordReviewResponse response) {
				responseHandler.handleResponse(response);
			}

			@Override
			protected void onError(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}
		};

		apiGateway.makeRequest(this, callback);
	}

	abstract static class ResetPasswordReviewCallback implements ResponseCallback {

		@Override
		public void handleResponse(HttpUrlResponse httpResponse) {

			try {
				// There is a single try here, so any exception, including one from logging or a
				// callback, becomes BAD_RESPONSE_DATA.
				if (httpResponse.getHttpResponseCode() != 200) {
					// Map to YMA error code
					YMAError mappedResponseError = mapError(httpResponse);
					onError(httpResponse, mappedResponseError);
				} else { // Http response code: 200

					if (Logger.isEnabled()) {
						// The 200 body is only logged, and none of its data reaches the response
						// object.
						Logger.debug(logTag, "Parsing JSON response:\n" + StringUtils.toString(httpResponse.getData()));
					}
					// No response data
					YMAResetPasswordReviewResponse response = new YMAResetPasswordReviewResponse();
					onSuccess(httpResponse, response);

				}
			} catch (Exception e2) {
				Logger.error(logTag, "Error processing json response", e2);
				onError(httpResponse, YMAError.BAD_RESPONSE_DATA);
			}

		}

		private YMAError mapError(HttpUrlResponse httpResponse) {
			YMAError error = YMAError.GENERIC;
			// A 404 becomes NOT_FOUND, and any other non-200 code becomes GENERIC.
			if (httpResponse.getHttpResponseCode() == 404) {
				error = YMAError.NOT_FOUND;
			}
			return error;
		}

		public abstract void onSuccess(HttpUrlResponse httpResponse, YMAResetPasswordReviewResponse response);

		protected abstract void onError(HttpUrlResponse httpResponse, YMAError error);
	}
}
