/*
 * Runs business searches and keeps their results for the launcher's screens. requestSearch either
 * re-announces the current results when the criteria repeat, or calls startSearch. startSearch
 * resets the model, chooses a request builder from the criteria and the LocationModel, and hands
 * the request to sendSearchRequest. sendSearchRequest sets the inherited state to
 * AWAITING_RESPONSE, records analytics and timing, and starts the request. Its callback appends
 * each page to currentListings, or records the error, and then notifies observers with
 * MAIN_REQUEST for a new search or PAGE_REQUEST for a further page. requestMoreResults pages
 * onward from the last answered request, and the display helpers build text from the criteria, the
 * last response and the location.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.os.Handler;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.request.search.YMASearchRequest;
import com.dalvelio.ymaclient.request.search.YMASearchResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A model representing an almost raw search request/search response object.
 */
public class SearchModel extends YMAModel {

	public static final String SEARCH_CRITERIA = "searchCriteria";

	private static final String logTag = SearchModel.class.getName();

	/**
	 * Request most recently sent. Each further page replaces it, and clearSearchResults cancels it
	 * while a response is awaited.
	 */
	private YMASearchRequest searchRequest;
	/**
	 * Base for nextPageRequest. It is updated only when the last page did not fail.
	 */
	private YMASearchRequest lastPagedRequest;

	/**
	 * Last successful response, or null after clearSearchResults. requestMoreResults only pages
	 * while it is non-null.
	 */
	private YMASearchResponse searchResponse;

	/**
	 * Location display name from the newest response's meta. It is reset by each new search and
	 * used by getDisplayLocation as a fallback.
	 */
	private String resolvedLocationName;

	private final LocationModel locationModel;

	/**
	 * Held in a set, so a listener added twice is registered once and notified once, in no fixed
	 * order.
	 */
	private final HashSet<SelectedListingListener> selectedListingListeners;

	/**
	 * Listings from every page of the current search. Only startSearch clears it;
	 * clearSearchResults leaves it intact.
	 */
	private final List<YMAListing> currentListings;

	/**
	 * Criteria of the last started search, null until the first one. getTypedLocation and
	 * getDisplayLocation dereference it.
	 */
	private SearchCriteria searchCriteria;

	private YMAListing selectedListing;
	
	private final ApiGateway apiGateway;
	
	private final Analytics analytics;

	private final MetricsModel metricsModel;
	
	public SearchModel(
					  final LocationModel locationModel,
					  final ApiGateway apiGateway,
					  final Analytics analytics,
					  final MetricsModel metricsModel) {

		this.locationModel = locationModel;
		this.apiGateway = apiGateway;
		this.analytics = analytics;
		this.metricsModel = metricsModel;
		selectedListingListeners = new HashSet<SelectedListingListener>();
		currentListings = new ArrayList<YMAListing>();
	}

	public interface SelectedListingListener {

		void onListingSelected(YMAListing listing);
	}
	
	public void addSelectedListingIndexChangeListener(SelectedListingListener listener) {

		selectedListingListeners.add(listener);
	}
	
	public void removeSelectedListingIndexChangeListener(SelectedListingListener listener) {

		selectedListingListeners.remove(listener);
	}

	public boolean requestSearch(final SearchCriteria searchCriteria) {

		boolean requestStarted;
		// True on the first call, when the field is still null, or when the criteria differ by
		// equals.
		final boolean isNewRequest = this.searchCriteria == null || !this.searchCriteria.equals(searchCriteria);
		
		// Repeating the same criteria starts a fresh search anyway when the previous response is
		// missing or had no listings.
		if (!isNewRequest && searchResponse != null && !CollectionUtils.isEmpty(searchResponse.getListings())) {
			Logger.debug(logTag, "is a duplicate request");
			// The notification is deferred so the caller handles the false return before observers
			// run. new Handler() binds to the calling thread's Looper, so the caller needs one.
			new Handler().post(new Runnable() {
				
				public void run() {
					state = ModelState.IDLE;
					notifyObservers(MAIN_REQUEST);
				}
			});
			
			requestStarted = false;
		}
		else {
			Logger.debug(logTag, "is a new request, starting search");
			// May throw IllegalArgumentException from startSearch or buildSearchRequest when no
			// location can be used.
			startSearch(searchCriteria);
			requestStarted = true;
		}
		
		return requestStarted;
	}

	/**
	 * Request the next page of results.
	 * @return false if there are no search results to add to.
	 */
	public boolean requestMoreResults() {
		boolean requested;
		
		// While a page is in flight, true is returned without sending again, so repeated triggers
		// do not stack requests.
		if (state == ModelState.AWAITING_RESPONSE) {
			requested = true;
		} else {
			if (searchResponse == null) {
				requested = false;
			} else {
				// Only the request moves to the next page. currentListings is kept, and the new
				// page's listings are appended to it when they arrive. After a failed page, that
				// page is asked for again.
				if (state != ModelState.ERROR) {
					// On success, the request just answered becomes the base, so the next call
					// asks for the following page.
					lastPagedRequest = searchRequest;
				}
				searchRequest = lastPagedRequest.nextPageRequest();
				// false marks a page request: analytics gets no filters and observers get
				// PAGE_REQUEST.
				sendSearchRequest(false);
				requested = true;
			}
		}

		return requested;
	}

	public YMASearchResponse getSearchResponse() {

		return searchResponse;
	}

	public void clearSearchResults() {

		// Only an in-flight request is cancelled and counted as a cancel. The state goes to IDLE
		// without notifying observers.
		if (state == ModelState.AWAITING_RESPONSE) {
			searchRequest.cancel();
			analytics.apiSearchCancel();
		}
		this.state = ModelState.IDLE;
		this.selectedListing = null;
		this.searchRequest = null;
		this.searchResponse = null;
	}

	public YMAListing getSelectedListing() {

		return selectedListing;
	}

	public void setSelectedListing(YMAListing selectedListing) {

		this.selectedListing = selectedListing;

		// Every listener is called synchronously, even when the listing is null or unchanged.
		for (SelectedListingListener listener : selectedListingListeners) {
			listener.onListingSelected(selectedListing);
		}
	}

	public YMAListing getListing(String listingId) {

		YMAListing result = null;

		// Linear scan of all loaded pages, returning the first listing with that id, or null if
		// none has it.
		for (YMAListing l : currentListings) {
			if (l.getListingId().equals(listingId)) {
				result = l;
				break;
			}
		}

		return result;
	}

	public List<YMAListing> getCurrentListings() {

		// Returns the model's own list, so later pages appear in it and changes made by the caller
		// affect the model.
		return currentListings;
	}

	public int getCurrentListingsSize() {

		return CollectionUtils.getSize(currentListings);
	}

	public String getTypedLocation() {

		String typedLocation = searchCriteria.getWhere();

		return typedLocation;
	}

	public boolean isTypedLocationSearch() {

		String location = getTypedLocation();

		return StringUtils.isNotBlank(location);
	}

	/**
	 * Chooses among four string resources. The choice depends on whether a display location exists
	 * and whether the search uses the current location. The blank-location forms get only the
	 * query; the others get the query and the location.
	 */
	public String getSearchDescription() {

		final String displayQuery = getDisplayQuery();
		final String displayLocation = getDisplayLocation();

		String description;

		if (StringUtils.isBlank(displayLocation)) {
			description =
				AppUtils.formatString(
						locationModel.isCurrentLocation()
							? R.string
									.search_results_for_current_location_not_displayable
							: R.string
									.search_results_for_no_location,

						new Object[] { displayQuery });
		}
		else {
			description =
					AppUtils.formatString(
							locationModel.isCurrentLocation()
								? R.string.search_results_for_current_location
								: R.string.search_results_for_typed_location,

							new Object[] {
										displayQuery,
										displayLocation
							});
		}

		return description;
	}

	/**
	 * Unlike getSearchDescription, the blank-location case formats with the raw what text,
	 * ignoring isShowSearch. The location-only forms are formatted with MessageFormat from the
	 * given context's resources.
	 */
	public String getSearchLocationDescription(Context context) {

		final String displayLocation = getDisplayLocation();
		String description;

		if (StringUtils.isBlank(displayLocation)) {
			description = AppUtils.formatString(
						locationModel.isCurrentLocation()
							? R.string
									.search_results_for_current_location_not_displayable
							: R.string
									.search_results_for_no_location,
						new Object[] { searchCriteria.getWhat() });
		}
		else {

			int stringResId = locationModel.isCurrentLocation()
								? R.string
										.search_results_for_current_location_only
								: R.string
										.search_results_for_typed_location_only;

			description = MessageFormat.format(
									context.getResources().getString(stringResId),
									displayLocation);
		}

		return description;
	}

	private void startSearch(final SearchCriteria searchCriteria) {

		// Checked before any state changes, so the previous search stays intact when the call
		// throws.
		if(StringUtils.isBlank(searchCriteria.getWhere()) && !locationModel.isLocationAvailable()) {
			throw new IllegalArgumentException("Search cannot be performed without location or lat long");
		}

		this.searchCriteria = searchCriteria;

		this.currentListings.clear();
		this.resolvedLocationName = null;
		// Cancels any earlier request still awaiting a response and resets state, selection,
		// request and response.
		clearSearchResults();

		final YMASearchRequest.YMASearchRequestBuilder searchRequestBuilder = buildSearchRequest(searchCriteria, locationModel);

		searchRequestBuilder.setPageSize(searchCriteria.getPageSize());

		// Multi-class searches set the search type and leave ordering unset; all others pass the
		// criteria's ordering.
		if (searchCriteria.getSearchType() == SearchCriteria.SearchType.MULTICLASS) {
			searchRequestBuilder.setSearchType(YMASearchRequest.SearchType.MULTI_CLASS);
		}
		else {
			searchRequestBuilder.setSearchOrdering(searchCriteria.getSearchOrdering());
		}

		searchRequestBuilder.setContentFilters(searchCriteria.getContentFilters());
		searchRequestBuilder.setCategoryFilters(searchCriteria.getCategoryFilters());
		
		searchRequest = searchRequestBuilder.build();

		// true marks a new search: analytics receives the filters and observers get MAIN_REQUEST.
		sendSearchRequest(true);
	}

	/**
	 * Method to broker search request/response duties.
	 */
	private void sendSearchRequest(final boolean newSearch) {

		state = ModelState.AWAITING_RESPONSE;
		lastError = YMAError.NO_ERROR;

		// notify stats model
		if (newSearch)
			analytics.apiSearchStart(searchCriteria.getCategoryFilters(), searchCriteria.getContentFilters());
		else
			analytics.apiSearchStart(null, null);

		// update the page context
		int pageContext = 0;
		try {
			// The metrics context is a decimal counter, so "3" becomes "4". A missing or
			// non-numeric value fails to parse, leaving pageContext at 0, and "0" is stored.
			pageContext = Integer.parseInt(metricsModel.getContext()) + 1;
		} catch (NumberFormatException ex) {
		}
		metricsModel.setContext(Integer.toString(pageContext));

		// start timing the request/response
		final MetricsModel.Timer timer = metricsModel.new Timer("SEARCH_MODEL_TIME");

		// Both callbacks end by setting state and notifying observers, so exactly one of
		// MAIN_REQUEST or PAGE_REQUEST follows each send.
		searchRequest.start(apiGateway, new YMAResponseHandler() {
			
			public void handleResponse(YMAResponse response) {

				handleSearchResponse((YMASearchResponse) response);
			}
			
			public void handleError(HttpUrlResponse statsResponse, YMAError error) {

				// Listings and the previous response are left untouched, so pages already loaded
				// survive a failed page.
				timer.stop();

				analytics.apiSearchFail(searchRequest, statsResponse, error);
				state = ModelState.ERROR;
				lastError = error;
				notifyObservers(newSearch ? MAIN_REQUEST : PAGE_REQUEST);
			}

			// Splits the measured time. With roundtrip 900, requestTime 300, serveTime 200 and
			// queueTime 50, it gives servernet 100 and network 900 − 300 − 50 = 550. The network
			// value is stored under the timer's own label.
			public void handleSearchResponse(final YMASearchResponse response) {

				// stop timing the round trip request/response
				long roundtrip = timer.stop();

				// get server times
				long serverqueue = response.getQueueTime();
				long serverserve = response.getServeTime();
				long servernet = response.getRequestTime() - serverserve;

				// compute the request/response network time
				long network = roundtrip - response.getRequestTime() - serverqueue;

				// override the other times and log the corrected values
				metricsModel.registerTimerMetric("SEARCH_SERVE_TIME", serverserve);
				metricsModel.registerTimerMetric("SEARCH_NETWORK_TIME", servernet);
				metricsModel.registerTimerMetric(timer.getLabel(), network);
				metricsModel.registerTimerMetric("SEARCH_QUEUE_TIME", response.getQueueTime());

				// start timing the render
				metricsModel.startTimer("SEARCH_RENDER_TIME", "SEARCH_RENDER_TIME");
				
				resolvedLocationName = response.getMeta().getLocationDisplayName();

				// Pages accumulate here; a new search is the only thing that empties the list.
				currentListings.addAll(response.getListings());

				analytics.apiSearchEnd(searchRequest, response);

				searchResponse = response;
				// State is set to IDLE before notifying, so observers see the finished state and
				// the new response.
				state = ModelState.IDLE;
				notifyObservers(newSearch ? MAIN_REQUEST : PAGE_REQUEST);
			}
		});
	}

	/**
	 * Pick either what was typed by the user
	 * or what was resolved as the search location.
	 */
	public String getDisplayLocation() {

		String displayLocation;
		// Precedence: the criteria's whereDisplay, then the resolved name, then the typed where,
		// then the reverse-geocoded description when the current location is in use. Requires
		// non-null criteria.
		if (StringUtils.isNotBlank(searchCriteria.getWhereDisplay())) {
			displayLocation = searchCriteria.getWhereDisplay();
		} else {
			displayLocation = StringUtils.isNotBlank(resolvedLocationName) ?
								resolvedLocationName
								: searchCriteria.getWhere();

			if (StringUtils.isBlank(displayLocation) && locationModel.isCurrentLocation()) {
				displayLocation = locationModel.getRevGeoCodedLocationDescription();
			}
		}

		return displayLocation;
	}

	/**
	 * Describe the nature of the query requested by the user.
	 */
	public String getDisplayQuery() {

		String displayQuery;

		// Tolerates null criteria, unlike the location helpers. A criteria with isShowSearch false
		// always yields an empty query.
		if (searchCriteria != null && !searchCriteria.isShowSearch()) {
			displayQuery = "";
		}
		else if ((searchCriteria != null) && StringUtils.isNotBlank(searchCriteria.getWhat())) {
			displayQuery = searchCriteria.getWhat();
		}
		else if (searchResponse != null) {
			displayQuery = searchResponse.getMeta().getKeyword();
		}
		else {
			displayQuery = "";
		}

		return displayQuery;
	}

	public Location getSearchLocation() {

		Location searchLocation = null;
		if (locationModel.isCurrentLocation()) {
			searchLocation = locationModel.getLocation();
		}
		else {
			// When the current location is not in use, this reads the start point from the last
			// response's meta, so a response must exist.
			searchLocation = getSearchResponse().getMeta().getStartPointLocation();
		}
		return searchLocation;
	}

	/**
	 * Based upon the what, where and known locations, create a search request builder.
	 */
	private YMASearchRequest.YMASearchRequestBuilder buildSearchRequest(
			final SearchCriteria searchCriteria,
			final LocationModel locationModel) {

		final String what = searchCriteria.getWhat();
		final String where = searchCriteria.getWhere();
		final Boolean coverage = searchCriteria.isCoverage();
		YMASearchRequest.YMASearchRequestBuilder searchRequestBuilder = null;

		// The first matching case wins, so a location carried by the criteria beats both typed
		// where and device location. For example, what "plumber" with blank where and a found
		// location falls through to the fourth case: what plus current location.
		if (StringUtils.isNotBlank(what) && searchCriteria.getLocation() != null) {
			searchRequestBuilder = new YMASearchRequest.YMASearchRequestBuilder(
										what,
										searchCriteria.getLocation(),
										coverage);
		}
		else if (StringUtils.isNotBlank(what) && StringUtils.isNotBlank(where) && locationModel.isLocationFound()) {
			searchRequestBuilder = new YMASearchRequest.YMASearchRequestBuilder(
											what,
											where,
											locationModel.getLocation(),
											coverage);
		}
		else if (StringUtils.isNotBlank(what) && StringUtils.isNotBlank(where)) {
			searchRequestBuilder = new YMASearchRequest.YMASearchRequestBuilder(
											what,
											where,
											coverage);
		}
		else if (StringUtils.isNotBlank(what) && locationModel.isLocationFound()) {

			// no where given but we know where we are - use that.
			searchRequestBuilder = new YMASearchRequest.YMASearchRequestBuilder(
											what,
											locationModel.getLocation(),
											coverage);
		}
		else if (StringUtils.isNotBlank(where)) {

			// search around where
			searchRequestBuilder = new YMASearchRequest.YMASearchRequestBuilder(
											where,
											coverage);
		}
		else if (locationModel.isLocationFound()) {

			// we know where we are - use that.
			searchRequestBuilder = new YMASearchRequest.YMASearchRequestBuilder(
											locationModel.getLocation(),
											coverage);
		}
		else if (StringUtils.isNotBlank(locationModel.getFixedSearchLocation())) {

			searchRequestBuilder = new YMASearchRequest.YMASearchRequestBuilder(
											locationModel.getFixedSearchLocation(),
											coverage);
		}
		else {
			throw new IllegalArgumentException("Search cannot be performed without a valid location or lat lon");
		}
		return searchRequestBuilder;
	}
}
