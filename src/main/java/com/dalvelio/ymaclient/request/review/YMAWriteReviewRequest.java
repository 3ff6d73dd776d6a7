/*
 * Posts a new review for a listing using a bearer token. The constructor checks the listing id,
 * title, content and the 1-to-5 rating, getPostContent builds the JSON body, and getHeaders sets
 * Content-Length from that body. start gives the gateway a WriteReviewCallback subclass that
 * forwards to the caller's handler. A 200 reply is read as JSON into a YMAWriteReviewResponse;
 * other codes become a YMAError, and for 403 the message field of the reply chooses which one.
 */
package com.dalvelio.ymaclient.request.review;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMABearerRequest;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a review with a title, content and rating (1 to 5) for the provided listing.
 */
public class YMAWriteReviewRequest extends YMABearerRequest<YMAWriteReviewResponse> {

    private static final String TAG = YMAWriteReviewRequest.class.getName();

    private final String title;
    private final String content;
    private final String listingId;
    private final String userId;
    private final int rating;

    public YMAWriteReviewRequest(String accessToken, String listingId, String title, String content, int rating, String userId) {

        super(accessToken);
		// userId is not checked and may be null; org.json's put with a null value removes the key,
		// so the body then has no userId.
		if (StringUtils.isBlankAny(listingId, title, content)) {
			throw new IllegalArgumentException(
					String.format("No one of the arguments can be blank or null: listingId = '%s', title = '%s', content = '%s'", listingId, title, content));
		}
        // Both bounds are inclusive: 1 and 5 pass, while 0 and 6 throw.
        if (rating < 1 || rating > 5) {
            throw new IllegalArgumentException("Rating should be a number between 1 and 5: rating = " + rating);
        }

        this.listingId = listingId;
        this.title = title;
        this.content = content;
        this.rating = rating;
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getListingId() {
        return listingId;
    }

    public int getRating() {
        return rating;
    }

    @Override
    protected HttpUrlRequest.HttpMethod getHttpMethod() {
        return HttpUrlRequest.HttpMethod.POST;
    }

    @Override
    public String getServiceUrl() {
        // This is the same path YMAReadReviewsRequest reads from; here the POST method makes it a
        // write.
        return super.getServiceUrl() + "/social/reviews";
    }

    @Override
    protected Map<String, String> getHeaders() {
 		Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        // Content-Length is the byte length of the encoded body from getPostContent, not its
        // character count, so the header matches only while that method returns the same bytes on
        // each call.
        headers.put("Content-Length", "" + getPostContent().length);

        return headers;
    }

    @Override
    protected byte[] getPostContent() {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("userId", userId);
            postJson.put("advId", listingId);
            postJson.put("title", title);
            postJson.put("content", content);
            postJson.put("rating", rating);
            // siteId is read from the YMAClient singleton each time the body is built, not in the
            // constructor, so YMAClient must hold its application data before the request is sent.
            postJson.put("siteId", YMAClient.getInstance().getApplicationData().getSiteId());
        } catch (JSONException e) {
            // On a JSONException the error is only logged, and the JSON built up to that point is
            // still returned.
            Logger.error(TAG, "Could not create POST JSON content", e);
        }
        return StringUtils.toBytes(postJson.toString());
    }

    @Override
    public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAWriteReviewResponse> responseHandler) {
        apiGateway.makeRequest(this, new WriteReviewCallback() {
            @Override
            public void onSuccess(HttpUrlResponse httpResponse, YMAWriteReviewResponse ymaResponse) {
                responseHandler.handleResponse(ymaResponse);
            }

            @Override
            public void onFailure(HttpUrlResponse httpResponse, YMAError error) {
                responseHandler.handleError(httpResponse, error);
            }
        });
    }

    abstract static class WriteReviewCallback implements ResponseCallback {

        private WriteReviewCallback() {
        }

        @Override
        public void handleResponse(HttpUrlResponse httpResponse) {
            try {
                // Only 200 counts as success here; a 201 or 204, for example, goes to resolveError
                // and comes back as GENERIC.
                if (httpResponse.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
                    onFailure(httpResponse, resolveError(httpResponse));
                } else {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "Parsing JSON response:\n" + StringUtils.toString(httpResponse.getData()));
                    }
                    JSONObject json = JsonUtils.toJson(httpResponse.getData());

	                // code is read with optInt, so a missing or non-numeric value becomes 0;
	                // message comes from JsonUtils.optString.
	                onSuccess(httpResponse, new YMAWriteReviewResponse(json.optInt("code"), JsonUtils.optString(json, "message")));
                }

            } catch (JSONException e) {
                if (Logger.isEnabled()) {
                    Logger.error("YMAWriteReviewRequst", "Error processing response", e);
                }
                // A JSONException while parsing a 200 body is reported as BAD_RESPONSE_DATA, the
                // same as any other exception.
                onFailure(httpResponse, YMAError.BAD_RESPONSE_DATA);
            } catch (Exception e) {
                Logger.error(TAG, "Error processing json response", e);
                onFailure(httpResponse, YMAError.BAD_RESPONSE_DATA);
            }
        }

        private YMAError resolveError(HttpUrlResponse httpResponse) {
            YMAError error = YMAError.GENERIC;
            // 401 is an authentication failure, 403 depends on the reply's message text, and every
            // other failing code is GENERIC.
            if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                error = YMAError.AUTHENTICATION_FAILURE;
            } else if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                String reason = readForbiddenReason(httpResponse);
                // The match ignores case, so unconfirmedAccount also gives UNCONFIRMED_ACCOUNT; a
                // 403 with any other message stays GENERIC.
                if (StringUtils.equalsIgnoreCase(reason, "UNCONFIRMEDACCOUNT")) {
                    error = YMAError.UNCONFIRMED_ACCOUNT;
                } else if (StringUtils.equalsIgnoreCase(reason, "UNACCEPTABLECONTENT")) {
                    error = YMAError.UNACCEPTABLE_CONTENT;
                }
            }
            return error;
        }

        private String readForbiddenReason(HttpUrlResponse httpResponse) {
            // The reason starts empty, so a body that fails to parse matches neither value in
            // resolveError and the 403 stays GENERIC.
            String reason = "";
            try {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "Parsing JSON response:\n'" + StringUtils.toString(httpResponse.getData()) + "'");
                }
                JSONObject json = JsonUtils.toJson(httpResponse.getData());
		        reason = JsonUtils.optString(json, "message");
            } catch (JSONException e) {
                //just return empty string
                Logger.error(TAG, "Could not read reason code from JSON for HTTP Forbidden (403)", e);
            }
            return reason;
        }

        public abstract void onSuccess(HttpUrlResponse httpResponse, YMAWriteReviewResponse ymaResponse);

        protected abstract void onFailure(HttpUrlResponse httpResponse, YMAError error);
    }
}
