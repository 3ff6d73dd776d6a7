/*
 * Trades a refresh token for a new token set at the token endpoint, using the refresh_token grant.
 * The constructor requires a non-null token, getPostContent form-encodes it with the grant type,
 * and start registers a RefreshTokenCallback with the ApiGateway. A 200 body is turned into a
 * string and parsed into a YMARefreshTokenResponse. On a 400, the callback reads the body's error
 * field through getCode so that an invalid_grant reply can be reported as REFRESH_TOKEN_ERROR.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.YMASecuredRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Request for refreshing an access token.
 * The refresh token must not be null.
 *
 */
public class YMARefreshTokenRequest extends YMASecuredRequest<YMARefreshTokenResponse> {
	
	private static final String logTag = YMARefreshTokenRequest.class.getName();

	private String refreshToken;

	public YMARefreshTokenRequest(String r) {

		super();
		
		// Only null is rejected, so an empty string passes and is sent.
		if (r == null) {
			throw new IllegalArgumentException("refreshToken cannot be null in a secured request");
		}
		this.refreshToken = r;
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
		
		// Both fields go in one form body, and HashMap gives no fixed order for the encoded pairs.
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", this.refreshToken);
		byte[] postContent = StringUtils.toBytes(getUrlEnconded(params).toString());
		
		return postContent;

	}
	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMARefreshTokenResponse> responseHandler) {

		ResponseCallback callback = new RefreshTokenCallback() {
			@Override
			public void onSuccess(HttpUrlResponse httpResponse, YMARefreshTokenResponse response) {
				responseHandler.handleResponse(response);
			}

			@Override
			protected void onError(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}
		};

		apiGateway.makeRequest(this, callback);
	}

	abstract static class RefreshTokenCallback implements ResponseCallback {

		@Override
		public void handleResponse(HttpUrlResponse httpResponse) {

			// The outer catch only sees exceptions raised inside the inner catch block.
			try {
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
						// The bytes go through JsonUtils.toJsonString because
						// YMARefreshTokenResponse takes a String rather than bytes.
						YMARefreshTokenResponse response = new YMARefreshTokenResponse(JsonUtils.toJsonString(httpResponse.getData()));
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

		/**
		 * A 401 becomes AUTHENTICATION_FAILURE, and a 400 whose body is {"error":"invalid_grant"}
		 * becomes REFRESH_TOKEN_ERROR. A 400 with any other error value, or a 500, becomes
		 * GENERIC.
		 */
		private YMAError mapError(HttpUrlResponse httpResponse) {
			YMAError error = YMAError.GENERIC;
			if (httpResponse.getHttpResponseCode() == 401) {
				error = YMAError.AUTHENTICATION_FAILURE;
			} else if (httpResponse.getHttpResponseCode() == 400) {
				String code = getCode(httpResponse);			
				// The literal comes first in the comparison, so a null code cannot throw here.
				if ("invalid_grant".equals(code)) 
					{
					error = YMAError.REFRESH_TOKEN_ERROR;
					}					
			}
			return error;
		}

		public abstract void onSuccess(HttpUrlResponse httpResponse, YMARefreshTokenResponse response);

		protected abstract void onError(HttpUrlResponse httpResponse, YMAError error);
	}
		
	/**
	 * Reads the top-level "error" string from the response body. A JSONException is swallowed and
	 * the initial value is returned, which leaves mapError at GENERIC.
	 */
	public static String getCode(HttpUrlResponse httpResponse) {
		String ret = "";
		try {
			ret = JsonUtils.toJson(httpResponse.getData()).getString("error");
		} catch (JSONException e) {			
			}
		return ret;
	}	

}
