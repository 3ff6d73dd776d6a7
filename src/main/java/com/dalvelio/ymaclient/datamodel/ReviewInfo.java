/*
 * Review summary with final fields, parsed from JSON by the nested builder and copied into a
 * ReviewInfo by build(). The builder reads everything in its constructor, so build() does no
 * parsing. It can be called repeatedly, each call producing a new ReviewInfo that shares the same
 * YMAReview instance.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewInfo {

	private final boolean reviewsSuppressed;
	private final float averageRating;
	private final int ratingCount;
	private final int reviewCount;
	private final YMAReview review;


	public ReviewInfo(boolean reviewsSuppressed, float averageRating, int ratingCount, int reviewCount,
			YMAReview review) {
		this.reviewsSuppressed = reviewsSuppressed;
		this.averageRating = averageRating;
		this.ratingCount = ratingCount;
		this.reviewCount = reviewCount;
		this.review = review;
	}

	/**
	 * @return the reviewsSuppressed
	 */
	public boolean isReviewsSuppressed() {
		return reviewsSuppressed;
	}

	/**
	 * @return the averageRating
	 */
	public float getAverageRating() {
		return averageRating;
	}

	/**
	 * @return the ratingCount
	 */
	public int getRatingCount() {
		return ratingCount;
	}

	/**
	 * @return the reviewCount
	 */
	public int getReviewCount() {
		return reviewCount;
	}

	/**
	 * @return the review
	 */
	public YMAReview getReview() {
		return review;
	}

	public static class ReviewInfoBuilder {

		// JSON attributes
		private static final String JSON_REVIEWS_SUPPRESSED = "reviews_suppressed";
		private static final String JSON_AVERAGE_RATING = "averagerating";
		private static final String JSON_RATING_COUNT = "ratingcount";
		private static final String JSON_REVIEW_COUNT = "reviewcount";
		private static final String JSON_REVIEW = "review";

		// Data
		private final boolean reviewsSuppressed;
		private final float averageRating;
		private final int ratingCount;
		private final int reviewCount;
		private final YMAReview review;

		public ReviewInfoBuilder(JSONObject json) throws JSONException {
			// Instantiate
			this.reviewsSuppressed = json.optBoolean(JSON_REVIEWS_SUPPRESSED);
			this.averageRating = JsonUtils.optFloat(json, JSON_AVERAGE_RATING);
			this.ratingCount = JsonUtils.optInt(json, JSON_RATING_COUNT);
			this.reviewCount = JsonUtils.optInt(json, JSON_REVIEW_COUNT);
			// The nested review is parsed only when the key exists. If its value is present but
			// not a JSON object, getJSONObject throws JSONException and the whole builder fails.
			// An absent key leaves review null, so callers of getReview must handle null.
			this.review = json.has(JSON_REVIEW) ? new YMAReview.YMAReviewBuilder(
					json.getJSONObject(JSON_REVIEW)).build() : null;
		}

		public ReviewInfo build() {
			return new ReviewInfo(this.reviewsSuppressed, this.averageRating, this.ratingCount, this.reviewCount,
					this.review);
		}
	}

}
