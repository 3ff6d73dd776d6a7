/*
 * Loads a listing's reviews page by page through the API gateway and keeps the running list, a
 * count and an average rating for observers. startFetchReviews resets everything and issues the
 * first request; requestMoreResults builds the next page from the last request and appends to the
 * list. Each callback updates the fields, sets the inherited state and lastError, and notifies
 * observers with MAIN_REQUEST or PAGE_REQUEST so they can tell a first load from a further page.
 * Writing a review is separate: startRequest only starts the given request and remembers it.
 */
package com.dalvelio.launcher2.models;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMAReview;
import com.dalvelio.ymaclient.request.review.YMAReadReviewsRequest;
import com.dalvelio.ymaclient.request.review.YMAReadReviewsResponse;
import com.dalvelio.ymaclient.request.review.YMAWriteReviewRequest;
import com.dalvelio.ymaclient.request.review.YMAWriteReviewResponse;

import java.util.ArrayList;
import java.util.List;

public class ReviewsModel extends YMAModel{
	
	private ApiGateway apiGateway;
	private boolean lastResponseEmpty = false;
	/**
	 * Grows across pages; reset by startFetchReviews and clearReviews.
	 */
	private List<YMAReview> reviews = new ArrayList<YMAReview>();
	private final Analytics analytics;
	private YMAReadReviewsRequest readRequest;
	private YMAWriteReviewRequest writeRequest;
	private int reviewsCount;
	private float averageRating;

	public ReviewsModel(ApiGateway api, Analytics analytics) {
		this.apiGateway = api;
		this.analytics = analytics;
	}

	
	public YMAWriteReviewRequest getWriteReviewRequest(){
		return writeRequest;
	}
	
	
	/**
	 * Started before being stored, so getWriteReviewRequest returns the previous request until
	 * start returns.
	 */
	public void startRequest(YMAWriteReviewRequest writeRequest, YMAResponseHandler<YMAWriteReviewResponse> requestHandler){
		writeRequest.start(apiGateway, requestHandler);
		setWriteReviewRequest(writeRequest);
	}
	public void setWriteReviewRequest(YMAWriteReviewRequest writeRequest){
		this.writeRequest = writeRequest;
	}
	
	/**
	 * @return The reviews fetched so far.
	 */
	public List<YMAReview> getReviews(){
		return reviews;
	}
	
	public int getReviewsCount(){
		return reviewsCount;
	}

	public void startFetchReviews(String listingId) {
		// The reset happens even for a blank id, in which case no request starts and state is left
		// as it was.
		reviews.clear();
		reviewsCount = 0;
		if (!StringUtils.isBlank(listingId)){
			this.state = ModelState.AWAITING_RESPONSE;
			lastError = YMAError.NO_ERROR;
			
			// The country id comes from the app config.
			this.readRequest = new YMAReadReviewsRequest(listingId, YellApplication.getConfig().getReviewsCountryId());
			
			analytics.apiReadReviewsStart(readRequest);
			readRequest.start(apiGateway, new YMAResponseHandler<YMAReadReviewsResponse>() {

				@Override
				public void handleResponse(YMAReadReviewsResponse response) {
					// Pages accumulate, and reviewsCount counts the reviews of every page loaded.
					reviews.addAll(response.getReviews());
					lastResponseEmpty = response.getReviews().isEmpty();
					reviewsCount = response.getReviewCount();
					// Averaged over the reviews loaded so far, not over reviewsCount.
					averageRating = computeAverageRating(reviews);
					analytics.apiReadReviewsEnd(response);
					state = ModelState.IDLE;
					notifyObservers(MAIN_REQUEST);
				}

				@Override
				public void handleError(HttpUrlResponse response, YMAError error) {
					analytics.apiReadReviewsFail(readRequest, response, error);
					state = ModelState.ERROR;
					lastError = error;
					notifyObservers(MAIN_REQUEST);
				}
			});
		}
	}
	
	/**
	 * Mean of the ratings, e.g. 4, 5 and 3 give 12 / 3 = 4.0; an empty list gives 0 rather than
	 * the NaN of 0 / 0.
	 */
	private float computeAverageRating(List<YMAReview> reviews){
		float score = 0.0f;
		float reviewsCount = reviews.size();
		for (int i = 0; i < reviews.size(); i++){
			score = score + reviews.get(i).getRating();
		}
		return reviews.size() > 0 ? (score / reviewsCount) : 0.0f;
	}
	public void clearReviews(){
		// Only an in-flight read is cancelled; readRequest is non-null in that state because both
		// fetch methods assign it before setting AWAITING_RESPONSE.
		if (state == ModelState.AWAITING_RESPONSE) {
			// there is a request in progress
			readRequest.cancel();
			analytics.apiReadReviewsCancel();
		}
	
		reviewsCount = 0;
		reviews.clear();
		averageRating = 0.0f;
		state = ModelState.IDLE;
		readRequest = null;
	}

	/**
	 * Needs a current read request from startFetchReviews; readRequest is null before any fetch
	 * and after clearReviews.
	 */
	public void requestMoreResults() {
		this.readRequest = readRequest.nextPageRequest();

		this.state = ModelState.AWAITING_RESPONSE;
		lastError = YMAError.NO_ERROR;

		analytics.apiReadReviewsStart(readRequest);

		readRequest.start(apiGateway, new YMAResponseHandler<YMAReadReviewsResponse>() {

			@Override
			public void handleResponse(YMAReadReviewsResponse response) {
				reviews.addAll(response.getReviews());
				reviewsCount += response.getReviewCount();
				lastResponseEmpty = response.getReviews().isEmpty();
				averageRating = computeAverageRating(reviews);
				analytics.apiReadReviewsEnd(response);
				state = ModelState.IDLE;
				notifyObservers(PAGE_REQUEST);
			}

			@Override
			public void handleError(HttpUrlResponse response, YMAError error) {
				analytics.apiReadReviewsFail(readRequest, response, error);
				state = ModelState.ERROR;
				lastError = error;
				notifyObservers(PAGE_REQUEST);
			}
		});
	}

	/**
	 * True when the most recent page, first or later, brought no reviews.
	 */
	public boolean isLastResponseEmpty() {
		return lastResponseEmpty;
	}
	
	public float getAverageRating(){
		return averageRating;
	}
}
