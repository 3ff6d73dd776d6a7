/*
 * Fetches a review user's data by id with a GET through the secured request base. A callback turns
 * the reply into a YMAReadUserReviewResponse or a YMAError and passes it to the caller's handler.
 * Only a 201 reply is parsed; every other status is mapped by resolveError.
 */
package com.dalvelio.ymaclient.request.review;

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

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Reads the review user data for the provided user id.
 *
 */
public class YMAReadUserReviewRequest extends YMASecuredRequest<YMAReadUserReviewResponse> {

	private static final String TAG = YMAWriteReviewRequest.class.getName();

	private final String userId;

	public YMAReadUserReviewRequest(Credentials credentials, String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	protected HttpUrlRequest.HttpMethod getHttpMethod() {
		return HttpUrlRequest.HttpMethod.GET;
	}

	@Override
    protected String getServiceUrl() {
		// userId is appended as is, so a null id produces the path segment null.
		return super.getServiceUrl() + "/social/reviewusers/" + userId;
    }

	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAReadUserReviewResponse> responseHandler) {
		apiGateway.makeRequest(this, new ReadUserReviewCallback() {
			@Override
			public void onSuccess(HttpUrlResponse httpResponse, YMAReadUserReviewResponse ymaResponse) {
				responseHandler.handleResponse(ymaResponse);
			}

			@Override
			public void onFailure(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}
		});
	}

	abstract static class ReadUserReviewCallback implements ResponseCallback {

		/**
		 * The private constructor limits subclasses to those nested in this file, such as the
		 * anonymous callback in start.
		 */
		private ReadUserReviewCallback() {
		}

		@Override
		public void handleResponse(HttpUrlResponse httpResponse) {
			try {
				// Success requires exactly 201, so a 200 reply, for example, goes to resolveError
				// and ends up as GENERIC.
				if (httpResponse.getHttpResponseCode() != HttpURLConnection.HTTP_CREATED) {
					onFailure(httpResponse, resolveError(httpResponse));
				} else {
					if (Logger.isEnabled()) {
						Logger.debug(TAG, "Parsing JSON response:\n" + StringUtils.toString(httpResponse.getData()));
					}
					// The YMAUserReviewResponse parent constructor parses the bytes; an
					// IOException from it is caught below and reported as BAD_RESPONSE_DATA.
					onSuccess(httpResponse, new YMAReadUserReviewResponse(httpResponse.getData()));
				}

			} catch (IOException e) {
				if (Logger.isEnabled()) {
					Logger.error("YMAReadUserReviewRequest", "Error processing response", e);
				}
				onFailure(httpResponse, YMAError.BAD_RESPONSE_DATA);
			} catch (Exception e) {
				Logger.error(TAG, "Error processing json response", e);
				onFailure(httpResponse, YMAError.BAD_RESPONSE_DATA);
			}
		}


		/**
		 * 401 maps to AUTHENTICATION_FAILURE; every other failing code maps to GENERIC.
		 */
		private YMAError resolveError(HttpUrlResponse httpResponse) {
			YMAError error = YMAError.GENERIC;
			if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				error = YMAError.AUTHENTICATION_FAILURE;
			}
			return error;
		}

		public abstract void onSuccess(HttpUrlResponse httpResponse, YMAReadUserReviewResponse ymaResponse);

		protected abstract void onFailure(HttpUrlResponse httpResponse, YMAError error);
	}
}
