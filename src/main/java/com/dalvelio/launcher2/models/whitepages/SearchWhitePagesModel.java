/*
 * Runs white pages searches by name, address or phone against the API and pages through the
 * results. Listings from all pages accumulate in one list. After each response or error, observers
 * are notified with MAIN_REQUEST or PAGE_REQUEST. requestSearch starts over only when the criteria
 * change or the last response had no listings; otherwise it replays the current results. state is
 * AWAITING_RESPONSE while a request is out and IDLE or ERROR afterwards, and requestMoreResults
 * uses it to pick which request to page from. The model also records timing metrics and broadcasts
 * the selected listing to listeners.
 */
package com.dalvelio.launcher2.models.whitepages;

import android.content.Context;
import android.os.Handler;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.models.MetricsModel;
import com.dalvelio.launcher2.models.YMAModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.Config;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest.YMASearchRequestAddressBuilder;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest.YMASearchRequestNameBuilder;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest.YMASearchRequestPhoneBuilder;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This model handles all search logic, including issuing and paging through requests to Search API.
 */
public class SearchWhitePagesModel extends YMAModel {

    private static final String TAG = SearchWhitePagesModel.class.getName();
    public static final String SEARCH_CRITERIA = "searchCriteria";
    private final Config config = YellApplication.getConfig();
    private final LocationModel locationModel;
    private final ApiGateway apiGateway;
    private final Analytics analytics;
    private final MetricsModel metricsModel;
	
    private String locationDisplayName;
    private WPSearchCriteria searchCriteria;
    /**
     * A set, so a listener added twice is notified once; notification order is unspecified.
     */
    private final HashSet<SelectedListingListener> selectedListingListeners;

    private YMAWhitePagesSearchRequest searchRequest;
    /**
     * The request that paging continues from. It is left unchanged after a failed page, so a retry
     * asks for the same next page again: R1 succeeds, R2 fails, and the next call rebuilds R2 from
     * R1.
     */
    private YMAWhitePagesSearchRequest lastPagedRequest;

    private YMAWhitePagesSearchResponse searchResponse;
    private final List<WPAListing> currentListings;
    
    private WPAListing selectedListing;
    
    public SearchWhitePagesModel(final LocationModel locationModel,
            ApiGateway apiGateway, Analytics analytics, MetricsModel metricsModel) {
        this.locationModel = locationModel;
        this.apiGateway = apiGateway;
        this.analytics = analytics;
        this.metricsModel = metricsModel;
        this.selectedListingListeners = new HashSet<SelectedListingListener>();
        this.currentListings = new ArrayList<WPAListing>();
    }

    public void addSelectedListingIndexChangeListener(SelectedListingListener listener) {
       selectedListingListeners.add(listener);
    }

    public void removeSelectedListingIndexChangeListener(SelectedListingListener listener) {
        selectedListingListeners.remove(listener);
    }

    public boolean requestSearch(WPSearchCriteria serviceObject) {
        boolean newSearch = true;
        // A new search runs when no criteria are stored yet, the criteria differ by equals, or
        // there is no response or it has no listings.
        if ((searchCriteria == null ? true : !searchCriteria.equals(serviceObject))
                || (searchResponse == null || CollectionUtils.isEmpty(searchResponse.getListings()))) {
            Logger.debug(TAG, "is a new request, starting search");
            startSearch(serviceObject);
        } else {
            Logger.debug(TAG, "is a duplicate request");
            // Observers are notified later, from the handler's looper.
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    // Forced to IDLE so observers treat the existing results as a successful
                    // reply.
                    state = ModelState.IDLE;
                    notifyObservers(MAIN_REQUEST);
                }
            });
            newSearch = false;
        }
        return newSearch;
    }

    /**
     * Returns true while a request is pending (nothing new is sent) or when a page request is
     * sent, and false only before any response exists.
     */
    public boolean requestMoreResults() {
        boolean newSearch = true;
        if (state == ModelState.AWAITING_RESPONSE) {
            newSearch = true;
        } else if (searchResponse == null) {
            newSearch = false;
        } else {
            if (state != ModelState.ERROR) {
                lastPagedRequest = searchRequest;
            }
            searchRequest = lastPagedRequest.nextPageRequest();
            sendSearchRequest(false);
        }
        return newSearch;
    }
    
    public YMAWhitePagesSearchResponse getSearchResponse() {
    	return searchResponse;
    }
    
    public void clearSearchResults() {
        // Cancels only a request still in flight. currentListings and lastPagedRequest are left
        // untouched; startSearch clears the listings itself.
        if (state == ModelState.AWAITING_RESPONSE) {
            searchRequest.cancel();
            analytics.apiSearchCancel();
        }
        state = ModelState.IDLE;
        this.selectedListing = null;
        this.searchRequest = null;
        this.searchResponse = null;
    }
    
    public WPAListing getSelectedListing() {
        return this.selectedListing;
    }

    public void setSelectedListing(WPAListing listing) {
        // Listeners are notified on every call, even for the same listing or null.
        this.selectedListing = listing;
        for (SelectedListingListener listener : selectedListingListeners) {
            listener.onListingSelected(listing);
        }
    }
    
    public WPAListing getListing(String listingId) {
        for(WPAListing l : this.currentListings) {
            // Returns the first match by listing id, or null when no accumulated listing matches.
            if(l.getListingId().equals(listingId)) {
                return l;
            }
        }
        return null;
    }

    /**
     * The live list; later pages are appended to it in place.
     */
    public List<WPAListing> getCurrentListings() {
        return currentListings;
    }

    public int getCurrentListingsSize() {
        return CollectionUtils.getSize(currentListings);
    }

    public String getTypedLocation() {
        // Requires a search to have been requested first, since searchCriteria starts as null.
        return this.searchCriteria.getWhere();
    }
    
    public boolean isTypedLocationSearch() {
    	return StringUtils.isNotBlank(getTypedLocation());
    }
    
    /**
     * Describes the location of the current search.
     */
    public String getSearchLocationDescription(Context context) {
         /* calculate the displayed location */
        String location = getDisplayLocation();
        // Falls back to a generic message when no location can be displayed.
        if (StringUtils.isNotBlank(location)) { 
            return AppUtils.formatString(R.string.search_results_for_location_only, new Object[]{location});
        }
        return context.getResources().getString(R.string.search_results_for_location_not_displayable);
    }
    
    public String getDisplayQuery() {
        // Prefers the typed name and otherwise uses the keyword from the response meta; returns
        // empty before any search.
        if(searchCriteria == null) {
            return "";
        } else if(searchCriteria != null && StringUtils.isNotBlank(searchCriteria.getName())) {
            return searchCriteria.getName();
        } else if(searchResponse != null) {
            return searchResponse.getMeta().getKeyword();
        }
        return "";
    }
    
    /**
     * @return the current location if it is in use, otherwise the start
     * point location of the current search response.
     */
    public Location getSearchLocation() {
        Location searchLocation;
        if (locationModel.isCurrentLocation()) {
            searchLocation = locationModel.getLocation();
        } else {
            // Requires a received response when current location is not in use.
            searchLocation = getSearchResponse()
                    .getMeta().getStartPointLocation();
        }
        return searchLocation;
    }
    
    private void sendSearchRequest(final boolean newRequest) {
        // Set before sending, so requestMoreResults does not send another request while this one
        // is pending.
        state = ModelState.AWAITING_RESPONSE;
        lastError = YMAError.NO_ERROR;
        analytics.apiSearchStart(null, null);
        int cntx = 0;
        try {
            // Bumps the numeric metrics context for each request: "4" becomes "5", while a
            // non-number becomes "0".
            cntx = Integer.parseInt(metricsModel.getContext()) + 1;
        } catch (NumberFormatException e) {
            // keep 0 when the context is not a number
        }
        metricsModel.setContext(Integer.toString(cntx));
        final MetricsModel.Timer timer = metricsModel.new Timer("SEARCH_MODEL_TIME");
        searchRequest.start(apiGateway,
                new YMAResponseHandler() {
                    @Override
                    public void handleResponse(YMAResponse response) {
                        handleSearchResponse(
                                (YMAWhitePagesSearchResponse) response);
                    }
                    
                    public void handleSearchResponse(
                            YMAWhitePagesSearchResponse response) {
                        long time = timer.stop();
                        // time-to-client is the total
                        // minus queueTime and requestTime
                        time = time - response.getRequestTime()
                                - response.getQueueTime();
                        // write out the response meta metrics
                        metricsModel.registerTimerMetric(
                                "SEARCH_SERVE_TIME", response.getServeTime());
                        // Network time is request time minus serve time, e.g. 600 - 450 = 150.
                        metricsModel.registerTimerMetric(
                                "SEARCH_NETWORK_TIME", response.getRequestTime() -
                                response.getServeTime());
                        metricsModel.registerTimerMetric(
                                timer.getLabel(), time);
                        metricsModel.registerTimerMetric(
                                "SEARCH_QUEUE_TIME", response.getQueueTime());
                        // start the render timer
                        metricsModel.startTimer("SEARCH_RENDER_TIME",
                                "SEARCH_RENDER_TIME");
                        locationDisplayName = response.getMeta()
                        		.getLocationDisplayName();
                        // Appends rather than replaces, so pages accumulate; startSearch clears
                        // the list before a new search.
                        currentListings.addAll(response.getListings());
                        searchResponse = response;
                        // IDLE is set before notifying, so observers reading state see a success.
                        state = ModelState.IDLE;
                        notifyObservers(newRequest ? MAIN_REQUEST
                                : PAGE_REQUEST);
                    }
                    
                    @Override
                    public void handleError(HttpUrlResponse rawModelResponse,
                            YMAError error) {
                        timer.stop();
                        analytics.apiSearchFail(searchRequest,
                                rawModelResponse, error);
                        // Previous listings and response are kept on error, so pages already
                        // loaded stay available.
                        state = ModelState.ERROR;
                        lastError = error;
                        notifyObservers(newRequest ? MAIN_REQUEST
                                : PAGE_REQUEST);
                    }
                });
    }
    
    private void startSearch(WPSearchCriteria searchCriteria) {
    	this.searchCriteria = searchCriteria;
        // Cleared before clearSearchResults cancels any pending request and drops the old
        // response.
        this.currentListings.clear();
        clearSearchResults();
        YMAWhitePagesSearchRequest.YMASearchRequestBuilder builder = null;
        YMAWhitePagesSearchRequest.SearchType searchType = searchCriteria.getSearchType();
        // The builder is chosen by search type. Each builder throws IllegalArgumentException when
        // its required field is blank, which happens after the criteria are stored and the old
        // results cleared.
        if(YMAWhitePagesSearchRequest.SearchType.NAME.equals(searchType)) {
            builder = buildNameRequest(searchCriteria, locationModel);
        } else if(YMAWhitePagesSearchRequest.SearchType.ADDRESS.equals(searchType)) {
            builder = buildAddressRequest(searchCriteria, locationModel);
        } else if(YMAWhitePagesSearchRequest.SearchType.PHONE.equals(searchType)) {
            builder = buildPhoneRequest(searchCriteria);
        }
        builder.setPageSize(searchCriteria.getPageSize());
        searchRequest = builder.build();
        sendSearchRequest(true);
    }

    public String getDisplayLocation() {
        String displayLocation = "";
        // Order of preference: typed where, then the response's display name, then the
        // reverse-geocoded current location. The result is empty when location is disabled or none
        // of these is available.
        if (searchCriteria.getLocationEnabled()) {
            if (StringUtils.isNotBlank(searchCriteria.getWhere())) {
                displayLocation = searchCriteria.getWhere();
            } else if (StringUtils.isNotBlank(locationDisplayName)) {
                displayLocation = locationDisplayName;
            } else if (locationModel.isCurrentLocation()) {
                displayLocation = locationModel.getRevGeoCodedLocationDescription();
            }
        }
        return displayLocation;
    }
    
    /**
     * Builds a search request, using the criteria set by the user.
     */
    private YMASearchRequestNameBuilder buildNameRequest(WPSearchCriteria searchCriteria, LocationModel locationModel) {
        String keyword = searchCriteria.getName();
        String where = searchCriteria.getWhere();
        // Negated isNotBlank: throws when the name is blank.
        if(!StringUtils.isNotBlank(keyword)) {
            throw new IllegalArgumentException("Search cannot be performed without a name");
        }
        YMASearchRequestNameBuilder builder = new YMASearchRequestNameBuilder(keyword, where);
        return builder;
    }
    
    private YMASearchRequestAddressBuilder buildAddressRequest(WPSearchCriteria searchCriteria, LocationModel locationModel) {
        String where = searchCriteria.getWhere();
        String street = searchCriteria.getStreet();
        String number = searchCriteria.getNumber();
        if(!StringUtils.isNotBlank(street)) {
            throw new IllegalArgumentException("Search cannot be performed without a street");
        }
        YMASearchRequestAddressBuilder builder = new YMASearchRequestAddressBuilder(street, number, where);
        return builder;
    }
    
    private YMASearchRequestPhoneBuilder buildPhoneRequest(WPSearchCriteria searchCriteria) {
        String phone = searchCriteria.getPhone();
        if(!StringUtils.isNotBlank(phone)) {
            throw new IllegalArgumentException("Search cannot be performed without a phone");
        }
        // Only phone requests carry a country from config; name and address requests pass the
        // typed where instead.
        YMASearchRequestPhoneBuilder builder = 
            new YMASearchRequestPhoneBuilder(phone)
                .setCountry(this.config.getGeoCcTld());
        return builder;
    }
    
    public interface SelectedListingListener {
        void onListingSelected(WPAListing listing);
    }

}
