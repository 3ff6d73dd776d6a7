package com.dalvelio.ymaclient.request.review;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.YMAReview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A null reply gives a count of 0 and an empty list.
 */
public class YMAReadReviewsResponse extends YMAResponse {
	// number of reviews in this response
	private int reviewCount;
	// the reviews in this response
	private List<YMAReview> reviews = new ArrayList<YMAReview>();

	YMAReadReviewsResponse(JSONArray reply) throws JSONException {
		reviewCount = 0;
		if (reply != null){
			// The count always equals the array length, which is also the number of reviews added
			// below.
			this.reviewCount = reply.length();
		}

		if (reply != null) {
			for (int i = 0; i < reply.length(); i++) {
				// The first element that is not an object throws JSONException, and the response
				// is not built.
				JSONObject json = reply.getJSONObject(i);
				// set all review to the response object
				reviews.add(new YMAReview.YMAReviewBuilder(json).build());
			}

		}
	}

	/**
	 * Gets the review list.
	 */
	public List<YMAReview> getReviews() {
		return reviews;
	}

	/**
	 * Gets the number of reviews contained in this response.
	 */
	public int getReviewCount() {
		return reviewCount;
	}

}
