/*
 * Fetches a single listing, identified either by an ID string or by an existing YMAListing whose
 * stable ID is used instead. getServiceUrl places that ID under "/listings/". start hands the
 * request to the ApiGateway with a ListingCallback, which turns the JSON body into a
 * YMAListingResponse and passes it to the caller's handler. When the request is built from a
 * listing, that listing's user tracking is carried into the parsed response.
 */
package com.dalvelio.ymaclient.request.search;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.ymaclient.JsonResponseCallback;
import com.dalvelio.ymaclient.YMARequest;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMAListing;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAListingRequest extends YMARequest<YMAListingResponse> {

    /**
     * Null when constructed from an ID; whether it is set decides where both the URL ID and the
     * tracking come from.
     */
    private final YMAListing listing;
    private final String listingId;

    public YMAListingRequest(String listingId) {
        listing = null;
        this.listingId = listingId;
    }

    public YMAListingRequest(YMAListing listing) {
        this.listing = listing;
        this.listingId = "";
    }

    @Override
    protected String getServiceUrl() {
        // A listing takes precedence, so the empty listingId set by the listing constructor is not
        // used here.
        String id = listing != null ? listing.getStableId() : listingId;
        return super.getServiceUrl() + "/listings/" + id;
    }

    @Override
    public void start(ApiGateway apiGateway, final YMAResponseHandler<YMAListingResponse> responseHandler) {
        apiGateway.makeRequest(this, new ListingCallback() {
            @Override
            public void onListingResponse(HttpUrlResponse response, YMAListingResponse listingResponse) {
                responseHandler.handleResponse(listingResponse);
            }
            @Override
            public void handleError(HttpUrlResponse response, YMAError error) {
                responseHandler.handleError(response, error);
            }
        });
    }

    abstract class ListingCallback extends JsonResponseCallback {
        @Override
        protected void onJsonResponse(HttpUrlResponse response, JSONObject json)
                throws JSONException {
            // An ID-only request has no listing to take tracking from, so the response is built
            // with null tracking.
            onListingResponse(response, new YMAListingResponse(json,
                    listing != null ? listing.getListingUserTracking() : null));
        }

        public abstract void onListingResponse(HttpUrlResponse response, YMAListingResponse listingResponse);
    }
}
