/*
 * Fetches one full listing from the network, starting from a partial listing, and keeps the result
 * and its search meta for the screen that asked. state moves from LOADING to COMPLETE, NOT_FOUND
 * or GENERAL_ERROR, and each outcome is passed to the OnResponse callback. A not-found answer
 * removes the partial listing from favourites and history. A completed answer refreshes any
 * existing favourite or history entry with the full data. reset clears the held data and cancels
 * the request in flight.
 */
package com.dalvelio.launcher2.models;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMASearchMeta;
import com.dalvelio.ymaclient.request.search.YMAListingRequest;
import com.dalvelio.ymaclient.request.search.YMAListingResponse;

public class SingleListingRequestModel {
    private static final String TAG = SingleListingRequestModel.class.getName();

    private final ApiGateway apiGateway;
    private final HistoryModel historyModel;
    private final FavouritesModel favouritesModel;

    /**
     * null until reset or startRequest first sets it.
     */
    private State state;
    private YMAListing listing;
    private YMASearchMeta searchMeta;
    private YMAListingRequest listingRequest;

    public SingleListingRequestModel(ApiGateway apiGateway, HistoryModel historyModel, FavouritesModel favouritesModel) {
        this.apiGateway = apiGateway;
        this.historyModel = historyModel;
        this.favouritesModel = favouritesModel;
    }

    public YMAListing getListing() {
        return listing;
    }

    /**
     * Both search getters return an empty string until a completed response has supplied meta.
     */
    public String getSearchLocation() {
        return searchMeta != null ? searchMeta.getSearchLocation() : "";
    }

    public String getSearchTerm() {
        return searchMeta != null ? searchMeta.getSearchTerm() : "";
    }

    public void reset() {
        listing = null;
        searchMeta = null;
        state = State.IDLE;
        if (listingRequest != null) {
            listingRequest.cancel();
        }
    }

    public State getState() {
        return state;
    }

    public void startRequest(final YMAListing partialListing, final OnResponse onResponse) {
        state = State.LOADING;

        final YMAListingRequest request = new YMAListingRequest(partialListing);

        // The request is kept so that reset can cancel it.
        listingRequest = request;
        listingRequest.start(apiGateway, new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                handleListingResponse((YMAListingResponse) response);
            }

            @Override
            public void handleError(HttpUrlResponse urlResponse, YMAError error) {
                Logger.error(TAG, "Failed to get single listing from network, error " + error);
                // Only NOT_FOUND gets its own state; every other error becomes GENERAL_ERROR.
                state = error == YMAError.NOT_FOUND ? State.NOT_FOUND : State.GENERAL_ERROR;

                if (state == State.NOT_FOUND) {
                    favouritesModel.removeFavourite(partialListing);
                    historyModel.removeHistory(partialListing);
                }

                onResponse.onResponse(state);
            }

            public void handleListingResponse(YMAListingResponse response) {
                Logger.info(TAG, "Got single listing from network companyName:" + response.getListing().getCompanyName() +
                        ", listingId:" + response.getListing().getListingId());

                // A response still marked as a summary is rejected without storing the listing or
                // meta, and the callback receives GENERAL_ERROR.
                if (response.getListing().isSummary()) {
                    Logger.error(TAG, "Got a full listing back marked as a summary, this cannot be right, and would cause an infinite loop");
                    state = State.GENERAL_ERROR;
                    onResponse.onResponse(state);
                    return;
                }

                SingleListingRequestModel.this.listing = response.getListing();
                searchMeta = response.getMeta();
                state = State.COMPLETE;

                // The callback sees COMPLETE only after the summary check above has passed.
                onResponse.onResponse(state);

                // Favourites and history are touched only after the callback, and only for
                // listings they already contain. addFavourite and addHistory are then called with
                // the full listing.
                if (favouritesModel.isFavourite(SingleListingRequestModel.this.listing)) {
                    favouritesModel.addFavourite(SingleListingRequestModel.this.listing);
                }

                if (historyModel.isHistory(SingleListingRequestModel.this.listing)) {
                    historyModel.addHistory(SingleListingRequestModel.this.listing);
                }
            }
        });
    }

    public enum State {
        IDLE, LOADING, COMPLETE, GENERAL_ERROR, NOT_FOUND
    }

    public interface OnResponse {
        void onResponse(State state);
    }
}
