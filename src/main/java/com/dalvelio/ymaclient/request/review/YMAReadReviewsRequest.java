package com.dalvelio.ymaclient.request.review;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.ymaclient.JsonResponseArrayCallback;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMARequest;
import com.dalvelio.ymaclient.YMAResponseHandler;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads reviews for a provided listing id, 10 reviews per page.
 */
public class YMAReadReviewsRequest extends YMARequest<YMAReadReviewsResponse> {

	private final String listingId;
	private final int start;
	private final int siteId;

	/**
	 * Creates a request for the provided listing at the first page.
	 *
	 * @param listingId the listing ID
	 * @param siteId the site ID
	 */
	public YMAReadReviewsRequest(String listingId, int siteId) {
		// The first page is 1.
		this(listingId, 1, siteId);
	}

	/**
	 * Creates a request for the provided listing at the provided page.
	 *
	 * @param listingId the listing ID
	 * @param start the starting page
	 * @param siteId the site ID
	 */
	public YMAReadReviewsRequest(String listingId, int start, int siteId) {
		this.listingId = listingId;
		this.start = start;
		this.siteId = siteId;
	}

	public String getListingId() {
		return listingId;
	}

	@Override
    protected String getServiceUrl() {
		return super.getServiceUrl() + "/social/reviews";
    }

	@Override
	protected boolean isApplicationIdSuppressed() {
		return true;
	}

	@Override
	protected Map<String, String[]> getParameters() {
		Map<String, String[]> params = super.getParameters();
		// A null listingId leaves out "advId" instead of sending "null".
		if (listingId != null) {
			params.put("advId", new String[] { listingId });
		}

		// only a start page param is specified in order to get the 10 reviews of that page for a provided listingId
		if (start > 0) {
			params.put("page", new String[] { "" + start });
		}

		// siteId and a page length of "10" are sent on every request.
		params.put("siteId", new String[] { "" + siteId });
		params.put("length", new String[] { "10" });

		return params;
	}

	/**
	 * Gets request for next data page, based on current page index
	 *
	 * @return the next page request; should be the same type as this request; the parameters
	 * from the current request should be copied
	 */
	public YMAReadReviewsRequest nextPageRequest() {
		return new YMAReadReviewsRequest(listingId, start + 1, siteId);
	}

	@Override
	public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAReadReviewsResponse> responseHandler) {
		apiGateway.makeRequest(this, new ReadReviewsCallback() {
			@Override
			public void onSuccess(HttpUrlResponse httpResponse, YMAReadReviewsResponse ymaResponse) {
				responseHandler.handleResponse(ymaResponse);
			}

			@Override
			public void handleError(HttpUrlResponse httpResponse, YMAError error) {
				responseHandler.handleError(httpResponse, error);
			}
		});
	}

	abstract static class ReadReviewsCallback extends JsonResponseArrayCallback {

		private ReadReviewsCallback() {
		}

		@Override
		protected void onJsonResponse(HttpUrlResponse httpResponse, JSONArray reply) throws JSONException {
			// The JSON array reply is handed on whole, and each element becomes one review.
			onSuccess(httpResponse, new YMAReadReviewsResponse(reply));
		}

		public abstract void onSuccess(HttpUrlResponse httpResponse, YMAReadReviewsResponse ymaResponse);

	}

}
