/*
 * Creates or updates a user account on the user service using a bearer token. A blank userId means
 * create: all five fields are required, the request is a POST, and the body carries
 * needCreateAPassword. A non-blank userId means update: the request is a PUT, the body carries the
 * id, and the password is optional. start gives the gateway a callback that maps the status code
 * to a success response or a YMAError and forwards either one to the caller's YMAResponseHandler.
 */
package com.dalvelio.ymaclient.request.review;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMABearerRequest;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class YMACreateOrUpdateUserReviewRequest extends YMABearerRequest<YMACreateOrUpdateUserReviewResponse> {

	private static final String LOG_TAG = YMACreateOrUpdateUserReviewRequest.class.getName();

	private final String username;
	private final String email;
	private final String password;
	private final String firstname;
	private final String lastname;
	private final String userId;

	public YMACreateOrUpdateUserReviewRequest(String accessToken, String userId, String username, String email, String password,
			String firstname, String lastname) {

		super(accessToken);

		// userId provide when user update own profile
		if (StringUtils.isBlank(userId)) {
			// Create mode requires all five values to be non-blank, because the POST body sends
			// each of them.
			if (StringUtils.isBlankAny(username, email, password, firstname, lastname)) {
				// the password value itself is never put into the message
				throw new IllegalArgumentException(
						String.format(
								"None of the arguments can be blank or null: " +
										"username= '%s'email = '%s', password = '%s', firstname = '%s', lastname = '%s' ",
								username, email, StringUtils.isBlank(password) ? password : "****", firstname, lastname));
			}
		} else {
			// An update does not need the password; the update body carries it only when given.
			if (StringUtils.isBlankAny(username, email, firstname, lastname)) {
				throw new IllegalArgumentException(String.format(
						"None of the arguments can be blank or null: " +
								"username= '%s' email = '%s', firstname = '%s', lastname = '%s' ",
						username, email, firstname, lastname));
			}
		}
		this.username = username;
		this.email = email;
		this.password = password;
		this.firstname = firstname;
		this.lastname = lastname;
		this.userId = userId; // may be null if create a new request otherwise you change the profile of the current user
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	/**
	 * This uses the same blank test on userId as the constructor and getPostContent, so a request
	 * built with a userId goes out as PUT and any other as POST; keep the three checks in step.
	 */
	@Override
	protected HttpUrlRequest.HttpMethod getHttpMethod() {
		// if user id is available than this operation is update
		// create a new user
		return StringUtils.isBlank(userId) ? HttpUrlRequest.HttpMethod.POST : HttpUrlRequest.HttpMethod.PUT;
	}

	@Override
    protected String getServiceUrl() {
		// Create and update share one path; only the HTTP method and the body's id field tell them
		// apart.
		return super.getServiceUrl() + "/userService/user";
    }

	@Override
	protected byte[] getPostContent() {
		JSONObject postJson = new JSONObject();
		try {
			// user id is provided: update the existing user
			if (!StringUtils.isBlank(userId)) {
				postJson.put("id", userId);
			} else {
				// set user password for the first time
				postJson.put("needCreateAPassword", true);
			}
			// an update carries a password only to change it
			if (!StringUtils.isBlank(password)) {
				// The same test runs in both modes, so an update built with a null or blank
				// password sends no password key at all.
				postJson.put("password", password);
			}

			postJson.put("enabled", true);
			postJson.put("username", username);
			postJson.put("email", email);
			postJson.put("firstName", firstname);
			postJson.put("lastName", lastname);

		} catch (JSONException e) {
			// A JSONException is rethrown unchecked, so a body that cannot be built stops the
			// request instead of going out partly filled.
			throw new RuntimeException("Could not create POST JSON content", e);
		}
		// A create therefore sends needCreateAPassword, password, enabled, username, email,
		// firstName and lastName as one JSON object, turned into bytes by StringUtils.toBytes.
		return StringUtils.toBytes(postJson.toString());
	}

	@Override
	public void start(ApiGateway apiGateway,
	                  final YMAResponseHandler<YMACreateOrUpdateUserReviewResponse> responseHandler) {
		apiGateway.makeRequest(this, new CreateOrUpdateUserReviewCallback() {
			@Override
			public void onSuccess(HttpUrlResponse httpResponse, YMACreateOrUpdateUserReviewResponse ymaResponse) {
				responseHandler.handleResponse(ymaResponse);
			}

			@Override
			public void onFailure(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}
		});
	}

	/**
	 * The private constructor means only classes nested in this file can subclass it, such as the
	 * anonymous one in start.
	 */
	abstract static class CreateOrUpdateUserReviewCallback implements ResponseCallback {

		private CreateOrUpdateUserReviewCallback() {
		}

		@Override
		public void handleResponse(HttpUrlResponse httpResponse) {
			try {
				// Any code from 200 to 299 inclusive is passed to onSuccess. Everything else is
				// mapped by resolveError.
				if (!isSuccessful(httpResponse)) {
					onFailure(httpResponse, resolveError(httpResponse));
				} else {
					if (Logger.isEnabled()) {
						Logger.debug(LOG_TAG, "Parsing JSON response:\n" + StringUtils.toString(httpResponse.getData()));
					}
					// The reply bytes go to YMACreateOrUpdateUserReviewResponse, whose constructor
					// is declared to throw IOException; that case is caught below.
					onSuccess(httpResponse, new YMACreateOrUpdateUserReviewResponse(httpResponse.getData()));
				}

			} catch (IOException e) {
				if (Logger.isEnabled()) {
					Logger.error("YMACreateUserReviewsRequest", "Error processing response", e);
				}
				// Both catch blocks report BAD_RESPONSE_DATA. The IOException branch logs only
				// when logging is enabled, while the general branch logs every time.
				onFailure(httpResponse, YMAError.BAD_RESPONSE_DATA);
			} catch (Exception e) {
				Logger.error(LOG_TAG, "Error processing json response", e);
				onFailure(httpResponse, YMAError.BAD_RESPONSE_DATA);
			}
		}


		/**
		 * The range is half-open: 200 and 299 pass, 300 fails.
		 */
		private boolean isSuccessful(HttpUrlResponse httpResponse) {
			return httpResponse.getHttpResponseCode() >= 200 &&
					httpResponse.getHttpResponseCode() < 300;
		}

		/**
		 * 401 maps to AUTHENTICATION_FAILURE and 409 to DUPLICATE_EMAIL_OR_USERNAME; any other
		 * failing code, such as 400 or 500, stays GENERIC.
		 */
		private YMAError resolveError(HttpUrlResponse httpResponse) {
			YMAError error = YMAError.GENERIC;
			if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				error = YMAError.AUTHENTICATION_FAILURE;
			} else if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_CONFLICT) {
				error = YMAError.DUPLICATE_EMAIL_OR_USERNAME;
			}
			return error;
		}

		public abstract void onSuccess(HttpUrlResponse httpResponse, YMACreateOrUpdateUserReviewResponse ymaResponse);

		protected abstract void onFailure(HttpUrlResponse httpResponse, YMAError error);
	}

}
