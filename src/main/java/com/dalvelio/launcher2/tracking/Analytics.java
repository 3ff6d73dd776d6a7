/*
 * Records user-interface and search events as named page views and link clicks, one public method
 * per event. Each method builds a PageTracker or LinkTracker with numbered props, eVars, event
 * lists and products, then calls track(); a few conversion actions also send an EventTracker with
 * a key/value map. Three pieces of state tie calls together. The screen set through
 * setCurrentScreen is prefixed to the drawer and popup page names. currentLink is set by the
 * shortlist methods and appended to details, call and route clicks. searchStartTime is stamped by
 * apiSearchStart and turned into elapsed seconds by apiSearchEnd.
 */
package com.dalvelio.launcher2.tracking;

import android.app.Application;
import android.content.Context;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.HistoryFavouritesSortOrder;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.util.Config;
import com.dalvelio.ymaclient.ApplicationData;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;
import com.dalvelio.ymaclient.datamodel.YMACategory;
import com.dalvelio.ymaclient.datamodel.YMAContentFilter;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;
import com.dalvelio.ymaclient.request.review.YMAReadReviewsRequest;
import com.dalvelio.ymaclient.request.review.YMAReadReviewsResponse;
import com.dalvelio.ymaclient.request.search.YMASearchRequest;
import com.dalvelio.ymaclient.request.search.YMASearchResponse;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Analytics extends AbstractAnalytics {

	/**
	 * Error kinds used by onUserError and onAPIError: the title goes into prop 31 and the type
	 * into prop 51 of the "<page>/error" page view.
	 */
	public enum AnalyticsError {

		CLIENT_VALIDATION("Validation Error", "USER"),
		API_REQUEST("Request Error", "API"),
		;

		private String title;
		private String type;

		AnalyticsError( String title, String type ) {

			this.title = title;
			this.type = type;
		}

	}

	/**
	 * Wall-clock milliseconds stamped by apiSearchStart. It stays 0 until the first call, so an
	 * apiSearchEnd with no earlier start reports the time since the epoch in prop 39.
	 */
	private long searchStartTime;
	/**
	 * Read only by apiSearchEnd, which formats the device position into prop 13.
	 */
	private final LocationModel locationModel;

	/**
	 * Passes the shared dependencies to the base class and keeps the location model for search
	 * tracking.
	 */
	public Analytics( Application context,
	                  ApplicationData applicationData,
	                  SettingsModel settingsModel,
	                  LocationModel locationModel,
	                  Config config ) {

		super( context, applicationData, settingsModel, config );
		this.locationModel = locationModel;
	}

	public synchronized void onClickBack() {

		new LinkTracker( "back" ).track();
	}

	public synchronized void splashScreenShown() {

		// Sets the current screen before tracking the page, so later drawer and popup events shown
		// over this screen are named after it.
		setCurrentScreen( "splash" );
		new PageTracker( "splash" ).track();
	}

	public synchronized void homeScreenShown() {

		setCurrentScreen( "home" );

		// eVar 9 records which layout the app chose from YellApplication.isTablet().
		new PageTracker( "home" ).setEvar( 9, YellApplication.isTablet() ? "Tablet-Layout" : "Smartphone-Layout" ).track();

	}

	public synchronized void onClickSearchBar() {

		new LinkTracker( "searchbar" ).track();
	}

	public synchronized void homeScreenOnClickChangeLocation() {

		new LinkTracker( "change-location", "home" ).track();
	}

	public synchronized void homeScreenOnClickVoiceSearch() {

		new LinkTracker( "voicesearch", "home" ).track();
	}

	public synchronized void homeScreenOnClickCategory( String categoryName ) {

		// The category name goes into both prop 44 and eVar 44 with event18. The nearby screen
		// uses the same pattern with 45 and event19.
		new LinkTracker( "category", "home" ).setProp( 44, categoryName ).setEvar( 44, categoryName ).setEvents( "event18" ).track();
	}

	public synchronized void shortcutScreenOnClickShortcut( String categoryName, int position ) {

		// Callers pass zero-based positions and the prop gets a one-based string, so position 0 is
		// sent as "1".
		new LinkTracker( "shortcut", "home" ).setProp( 1, categoryName ).setProp( 21, "" + (position + 1) ).track();
	}

	public synchronized void shortcutScreenOnClickAddShortcut() {

		new LinkTracker( "add-search-shortcut-pressed", "home" ).track();
	}

	public synchronized void shortcutScreenOnClickAddShortcutCancelled() {

		new LinkTracker( "add-search-shortcut-cancelled", "home" ).track();
	}

	public synchronized void shortcutScreenOnClickShortcutAdded( String categoryName, int position ) {

		new LinkTracker( "shortcut-added", "home" ).setProp( 1, categoryName ).setProp( 21, "" + (position + 1) ).track();
	}

	public synchronized void shortcutScreenOnClickShortcutRemoved( String categoryName, int position ) {

		new LinkTracker( "shortcut-removed", "home" ).setProp( 1, categoryName ).setProp( 21, "" + (position + 1) ).track();
	}

	public synchronized void shortcutScreenOnClickShortcutDragged( String categoryName, int fromPosition, int toPosition ) {

		// Both positions are shifted to one-based. Dragging from index 2 to index 0 sends prop 21
		// "3" and prop 22 "1".
		new LinkTracker( "shortcut-dragged", "home" ).setProp( 1, categoryName ).setProp( 21, "" + (fromPosition + 1) ).setProp( 22, "" + (toPosition + 1) ).track();
	}

	public synchronized void shortcutScreenOnClickVerticalsDragged( int verticalIndex, String verticalName ) {

		// eVar 46 joins the one-based index and the name with a dot. Index 0 and "Food" give
		// "1.Food".
		new LinkTracker( "scroll", "home" ).setEvar( 46, (verticalIndex + 1) + "." + verticalName ).setEvents( "event27" ).track();
	}

	public synchronized void shortlistScreenShown() {

		setCurrentScreen( "shortlist" );
		new PageTracker( "shortlist" ).track();
	}

	public synchronized void shortlistScreenFavouritesShown() {

		// Sets the suffix that onClickDetails, onClickCall and onClickRoute append to their link
		// names. Only the two shortlist tab methods assign currentLink, so the value stays until
		// the other tab replaces it.
		currentLink = "/favourites";
	}

	public synchronized void shortlistScreenHistoryShown() {

		currentLink = "/history";
	}

	public synchronized void shortlistScreenOnClickFavourites() {

		new LinkTracker( "favourites", "shortlist" ).track();
		// The tab click is tracked first and the suffix is switched afterwards, so the suffix
		// applies to later listing actions rather than to this click.
		shortlistScreenFavouritesShown();
	}

	public synchronized void shortlistScreenOnClickHistory() {

		new LinkTracker( "history", "shortlist" ).track();
		shortlistScreenHistoryShown();
	}

	public synchronized void shortlistScreenOnClickSort() {

		new LinkTracker( "sort" ).track();
	}

	public synchronized void shortlistScreenOnClickSortCancelled() {

		new LinkTracker( "sort-cancel" ).track();
	}

	public synchronized void shortlistScreenSortingCriteriaPressed( HistoryFavouritesSortOrder historyFavouritesSortOrder ) {

		// Any order other than BY_TIME, including null, is reported as "sort-by-name".
		String name = historyFavouritesSortOrder == HistoryFavouritesSortOrder.BY_TIME ?
			"sort-by-date" : "sort-by-name";
		new LinkTracker( name ).track();
	}

	public synchronized void navDrawerShown() {

		// The page name is built from the last screen set, for example "home/drawer" after
		// homeScreenShown.
		new PageTracker( currentScreen + "/drawer" ).track();
	}

	public synchronized void navDrawerOnClickHome() {

		new LinkTracker( "drawer-home" ).track();
	}

	public synchronized void navDrawerOnClickShortlist() {

		new LinkTracker( "drawer-shortlist" ).track();
	}

	public synchronized void navDrawerOnClickSettings() {

		new LinkTracker( "drawer-settings" ).track();
	}

	public synchronized void navDrawerOnClickFaq() {

		new LinkTracker( "drawer-faq" ).track();
	}

	public synchronized void navDrawerOnClickFeedback() {

		new LinkTracker( "drawer-feedback" ).track();
	}

	public synchronized void navDrawerOnClickRateApp() {

		new LinkTracker( "drawer-rate-this-app" ).track();
	}

	public synchronized void navDrawerOnClickShareApp() {

		new LinkTracker( "drawer-share-this-app" ).track();
	}

	public synchronized void navDrawerOnClickAbout() {

		new LinkTracker( "drawer-about" ).track();
	}

	public synchronized void navDrawerOnClickAccount() {

		new LinkTracker( "drawer-account" ).track();
	}

	public synchronized void settingsScreenShown() {

		setCurrentScreen( "settings" );
		new PageTracker( "settings" ).track();
	}

	public synchronized void settingsScreenOnClickDistanceUnit( int distanceUnit ) {

		// Only the value 1 counts as metric; every other value is reported as "imperial".
		new LinkTracker( "distance-units-changed", "settings" ).setProp( 24, distanceUnit == 1 ? "metric" : "imperial" ).track();
	}

	public synchronized void settingsScreenOnClickSearchSuggestionsReset() {

		new LinkTracker( "search-suggestions-reset", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickClearRecentLocations() {

		new LinkTracker( "location-suggestions-reset", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickResetShortcuts() {

		new LinkTracker( "reset-shortcuts-default", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickMapType( SettingsModel.MapType mapType ) {

		// Sends the enum constant's name lowercased through StringUtils as prop 24.
		new LinkTracker( "map-type-changed", "settings" ).setProp( 24, StringUtils.toLowerCase( mapType.name() ) ).track();
	}

	public synchronized void settingsScreenOnClickTravelType( int travelType ) {

		// travelType indexes a two-element array: 0 gives "car" and 1 gives "walk". Any other
		// value throws ArrayIndexOutOfBoundsException before anything is tracked.
		new LinkTracker( "travel-type-changed", "settings" ).
			setProp( 24, new String[] { "car", "walk" }[travelType] ).track();
	}

	public synchronized void settingsScreenOnClickClearHistory() {

		new LinkTracker( "clear-history", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickFacebookCredentialsSet() {

		new LinkTracker( "facebook-credentials-set", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickFacebookLogOut() {

		new LinkTracker( "facebook-credentials-reset", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickTaxisLogin() {

		new LinkTracker( "taxi-credentials-set", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickTaxisLogOut() {

		new LinkTracker( "taxi-credentials-reset", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickYellReviewsCredentialsSet() {

		new LinkTracker( "yell-reviews-credentials-set", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickYellReviewsCredentialsReset() {

		new LinkTracker( "yell-reviews-credentials-reset", "settings" ).track();
	}

	public synchronized void settingsScreenOnClickYellReviewsChangePassword() {

		new LinkTracker( "yell-reviews-change-password", "settings" ).track();
	}

	public synchronized void faqScreenShown() {

		setCurrentScreen( "faq" );
		new PageTracker( "faq" ).track();
	}

	public synchronized void aboutScreenShown() {

		setCurrentScreen( "about" );
		new PageTracker( "about" ).track();
	}

	public synchronized void aboutScreenOnClickAbout() {

		new LinkTracker( "about", "about" ).track();
	}

	public synchronized void aboutScreenOnClickPrivacy() {

		new LinkTracker( "privacy", "about" ).track();
	}

	public synchronized void aboutScreenOnClickTerms() {

		new LinkTracker( "terms", "about" ).track();
	}

	public synchronized void aboutScreenOnClickCredits() {

		new LinkTracker( "credits", "about" ).track();
	}

	public synchronized void onClickLink( String url ) {

		// The URL itself goes into prop 24, the same prop the settings methods use for the value
		// the user picked.
		new LinkTracker( "link" ).setProp( 24, url ).track();
	}

	public synchronized void changeLocationScreenShown() {

		setCurrentScreen( "change-location" );
		new PageTracker( "change-location" ).track();
	}

	public synchronized void changeLocationOnClickCurrentLocation( String selectedLocation ) {

		new LinkTracker( "current-location-selected", "change-location" ).setProp( 3, selectedLocation ).track();
	}

	public synchronized void changeLocationOnClickRecentLocation( String selectedLocation ) {

		new LinkTracker( "recent-location-selected", "change-location" ).setProp( 3, selectedLocation ).track();
	}

	public synchronized void changeLocationOnClickLocationSuggestion( String selectedLocation, int indexOfSelectedLocation, String partialTypedLocation ) {

		// Uses the same layout as onClickSearchSuggestion: the choice in prop 3, the one-based
		// index in prop 21 and the partly typed text in prop 29.
		new LinkTracker( "new-location-suggestion-selected", "change-location" ).
			setProp( 3, selectedLocation ).
			setProp( 21, "" + (indexOfSelectedLocation + 1) ).
			setProp( 29, partialTypedLocation ).
			track();
	}

	public synchronized void changeLocationOnClickNewLocation( String location ) {

		new LinkTracker( "new-location-no-suggestion-selected", "change-location" ).setProp( 3, location ).track();
	}

	/**
	 * Tracks one non-interactive page per completed search from the request and the response. It
	 * returns without tracking when the response lacks meta or listings, because several props
	 * below read both.
	 */
	public synchronized void apiSearchEnd( YMASearchRequest searchRequest, YMASearchResponse searchResponse ) {
		if ( searchResponse.getMeta() == null || searchResponse.getListings() == null ) {
			return;
		}
		// Used only to build the prop 11 filter description.
		SearchOrdering sort = searchRequest.getSearchOrdering();

		// A blank request location is reported as "CurrentLocation". Prop 8 holds the requested
		// page index as sent, and prop 10 holds the number of listings actually returned.
		Tracker pageTracker = new PageTracker( "non-interactive/search-ended" ).
			setProp( 1, searchRequest.getKeywords() ).
			setProp( 3, StringUtils.isNotBlank( searchRequest.getLocation() ) ? searchRequest.getLocation() : "CurrentLocation" ).
			setProp( 6, searchResponse.getMeta().getLocationDisplayName() ).
			setProp( 8, "" + searchRequest.getPageIndex() ).
			setProp( 10, "" + searchResponse.getListings().size() ).
			setProp( 11, describeSearchFilters( sort, searchRequest.getCategoryFilters(), searchRequest.getContentFilters() ) ).
			setProp( 13, formatLocation( locationModel.getLocation() ) ).
			setProp( 26, searchResponse.getMeta().getKeyword() ).
			setProp( 34, formatCategoryNames( searchRequest.getCategoryFilters() ) );

		// The server-supplied tracking values (props 12, 38, 41 and the products string) are
		// copied only when the response carries them; otherwise they stay unset.
		if ( searchResponse.getSearchTracking() != null ) {

			pageTracker.setProp( 12, searchResponse.getSearchTracking().getProp12() );
			pageTracker.setProp( 38, searchResponse.getSearchTracking().getProp38() );
			pageTracker.setProp( 41, searchResponse.getSearchTracking().getProp41() );
			pageTracker.setProducts( searchResponse.getSearchTracking().getProduct() );
		}

		// Only page 1, judged by the response meta rather than the request, adds event1. A
		// non-blank response id follows a colon, so id "r7" gives "event1:r7,prodView,event16".
		// Other pages send "prodView,event16" alone.
		if ( searchResponse.getMeta().getPageNum() == 1 ) {
			String responseId = "";
			if ( searchResponse.getSearchTracking() != null ) {
				responseId = searchResponse.getSearchTracking().getResponseId();
			}
			pageTracker.setEvents( "event1" +
				(StringUtils.isNotBlank( responseId ) ? ":" + responseId : "") +
				",prodView,event16" );
		}
		else {
			pageTracker.setEvents( "prodView,event16" );
		}
		// Elapsed time since apiSearchStart in seconds with two decimals; Locale.US keeps the
		// decimal point a dot. For example, 1234 ms becomes "1.23".
		pageTracker.setProp( 39, String.format( Locale.US, "%.2f", (System.currentTimeMillis() - searchStartTime) / 1000f ) );
		pageTracker.setEvar( 1, searchRequest.getKeywords() );
		// Mirrors prop 3 with the same "CurrentLocation" fallback.
		pageTracker.setEvar( 3, StringUtils.isNotBlank( searchRequest.getLocation() ) ? searchRequest.getLocation() : "CurrentLocation" );

		pageTracker.track();
	}

	/**
	 * Returns an empty string for a null or invalid location, otherwise "latitude,longitude" using
	 * Java's default double formatting.
	 */
	private String formatLocation( Location location ) {

		return location == null || !location.isValid() ? "" : (location.getLatitude() + "," + location.getLongitude());
	}

	/**
	 * Returns "" for an empty collection. Otherwise it capitalises each category's display name
	 * and joins them with commas in iteration order, so prop 34 lists the names in the order the
	 * filters were given.
	 */
	private String formatCategoryNames( Collection<YMACategory> categories ) {

		if ( CollectionUtils.isEmpty( categories ) ) {
			return "";
		}
		else {
			List<String> names = new ArrayList<>();
			for ( YMACategory category : categories ) {
				names.add( StringUtils.capitalise( category.getDisplayName() ) );
			}
			return StringUtils.join( ",", names );
		}
	}

	public synchronized void searchResultsListScreenShown() {
		setCurrentScreen( "results-list" );
		new PageTracker( "results-list" ).track();
	}

	/**
	 * The link name is "details" plus currentLink when that is non-blank: "details/favourites"
	 * after the favourites tab, and plain "details" before either shortlist tab has been shown.
	 */
	public synchronized void onClickDetails( YMAListing listing ) {
		String name = "details" + (StringUtils.isNotBlank( currentLink ) ? currentLink : "");
		new LinkTracker( name ).
			setEvents( "event14" ).
			addProvenValue( listing ).
			addDistanceProperties( listing ).
			track();
	}

	/**
	 * Sends two trackers. The link tracker carries the listing's stable id as the product with
	 * event5. The EventTracker's "af_content_view" map repeats the link name as the description
	 * and uses the listing id, not the stable id, as the content id.
	 */
	public synchronized void onClickCall( YMAListing listing, Context context ) {
		String link = "call" + (StringUtils.isNotBlank( currentLink ) ? currentLink : "");
		new LinkTracker( link ).
			setProducts( listing.getStableId() ).
			setEvents( "event5" ).
			addProvenValue( listing ).
			addDistanceProperties( listing ).
			track();

		Map<String, String> values = new HashMap<>();
		values.put( "af_content_type", "eve_click_call" );
		values.put( "af_description", link );
		values.put( "af_content_id", listing.getListingId() );
		new EventTracker( context, "af_content_view", values ).track();
	}

	public synchronized void searchResultsScreenOnClickMap() {
		new LinkTracker( "map", "results-list" ).track();
	}

	public synchronized void onClickRefine() {
		new LinkTracker( "refine" ).track();
	}

	/**
	 * Shares prop 50 with onClickTaxiCallToAction; the display is counted as event30 and the click
	 * as event31, so the two can be compared.
	 */
	public synchronized void displayTaxiCallToAction( String searchLocation ) {
		new LinkTracker( "display-taxi-call-to-action" ).
			setProp( 50, searchLocation ).
			setEvents( "event30" ).
			track();
	}

	public synchronized void onClickTaxiCallToAction( String searchLocation ) {
		new LinkTracker( "taxi-call-to-action" ).
			setProp( 50, searchLocation ).
			setEvents( "event31" ).
			track();
	}

	// Refine screen
	public synchronized void refineScreenShown() {
		setCurrentScreen( "search/results/refine" );
		new PageTracker( "search/results/refine" ).track();
	}

	public synchronized void refineScreenOnClickSort( SearchOrdering sort ) {
		// Anything other than PROXIMITY is reported as relevance, the same rule
		// describeSearchFilters applies.
		String name = sort == SearchOrdering.PROXIMITY ? "sort-distance" : "sort-relevance";
		new LinkTracker( name, "search/results/refine" ).track();
	}

	/**
	 * Props 11 and 34 use the same helpers as apiSearchEnd, so applied filters and executed
	 * searches report matching strings. classifications must be non-null, because
	 * describeSearchFilters calls isEmpty on it.
	 */
	public synchronized void refineScreenOnClickApply( SearchOrdering sort, List<YMACategory> classifications, List<YMAContentFilter> filters, Context context ) {
		new LinkTracker( "apply", "search/results/refine" ).
			setProp( 11, describeSearchFilters( sort, classifications, filters ) ).
			setProp( 34, formatCategoryNames( classifications ) ).
			track();

		Map<String, String> values = new HashMap<>();
		values.put( "af_content_type", "eve_browse_category" );
		values.put( "ad_content_list", formatCategoryNames( classifications ) );
		new EventTracker( context, "af_content_view", values ).track();
	}

	// Results Map Screen
	public synchronized void resultsMapScreenShown() {
		setCurrentScreen( "results-map" );
		new PageTracker( "results-map" ).track();
	}

	public synchronized void resultsMapScreenOnClickList() {
		new LinkTracker( "results-list-view", "results-map" ).track();
	}

	public synchronized void onClickPin( YMAListing listing ) {
		new LinkTracker( "pin" ).
			setEvents( "event15" ).
			addProvenValue( listing ).
			addDistanceProperties( listing ).
			track();
	}

	public synchronized void onClickRoute( YMAListing listing, Context context ) {
		// Follows the same pattern as onClickCall, with event9 and "eve_click_route" in the event
		// map. The shortlist suffix is applied in the same way.
		String link = "route" + (StringUtils.isNotBlank( currentLink ) ? currentLink : "");
		new LinkTracker( link ).
			setEvents( "event9" ).
			setProducts( listing.getStableId() ).
			addProvenValue( listing ).
			addDistanceProperties( listing ).
			track();

		Map<String, String> values = new HashMap<>();
		values.put( "af_content_type", "eve_click_route" );
		values.put( "af_content_id", listing.getListingId() );
		values.put( "af_description", link );
		new EventTracker( context, "af_content_view", values ).track();
	}

	// DetailsScreen
	public synchronized void detailsScreenShown( YMAListing listing ) {
		// Sets the screen to "details" and tracks the listing's stable id as the product together
		// with the "ver-ficha" event.
		setCurrentScreen( "details" );
		new PageTracker( "details" ).
			setEvents( "ver-ficha" ).
			setProducts( listing.getStableId() ).
			addProvenValue( listing ).track();
	}

	public synchronized void detailsScreenOnClickEmail( YMAListing listing, Context context ) {
		new LinkTracker( "email", "details" ).
			setEvents( "event4" ).
			addProvenValue( listing ).
			track();

		Map<String, String> values = new HashMap<>();
		values.put( "af_content_type", "eve_click_email" );
		values.put( "af_description", "details/email" );
		values.put( "af_content_id", listing.getListingId() );
		new EventTracker( context, "af_content_view", values ).track();
	}

	public synchronized void detailsScreenOnClickWebsite( YMAListing listing ) {
		new LinkTracker( "website", "details" ).
			setEvents( "event2" ).
			setProducts( listing.getStableId() ).
			addProvenValue( listing ).
			track();
	}

	public synchronized void detailsScreenOnClickWriteReview() {
		new LinkTracker( "write-a-review", "details" ).track();
	}

	public synchronized void detailsScreenOnClickReadReviews() {
		new LinkTracker( "read-review", "details" ).track();
	}

	public synchronized void detailsScreenOnClickMaximiseMap( YMAListing listing ) {
		new LinkTracker( "show-on-map", "details" ).
			addProvenValue( listing ).
			track();
	}

	public synchronized void detailsScreenOnClickMinimiseMap( YMAListing listing ) {
		new LinkTracker( "return-from-map", "details" ).
			addProvenValue( listing ).
			track();
	}

	public synchronized void onClickImageBrowserScroll( YMAListing listing ) {
		new LinkTracker( "image-browser-scrolled" ).
			setEvents( "event3" ).
			addProvenValue( listing ).
			track();
	}

	// MediaBrowser
	public synchronized void mediaBrowserScreenShown() {
		// Only records the screen name; no page view is tracked here.
		setCurrentScreen( "media-browser" );
	}

	public synchronized void onMediaPlayed( String url, YMAListing listing ) {
		new LinkTracker( "media-played" ).
			setEvents( "event11" ).
			setEvar( 19, url ).
			addProvenValue( listing ).
			track();
	}

	/**
	 * percentWatched uses integer division, so duration must be non-zero or an ArithmeticException
	 * is thrown. The bucket rounds up to a multiple of 25. For example, 20000 of 60000 ms gives
	 * 33, and ceil(33/25.0)*25 gives 50; 0 stays 0.
	 */
	public synchronized void mediaStopped( String url, YMAListing listing, int duration, int timeWatched, int errorCode ) {
		int percentWatched = timeWatched * 100 / duration;
		int bucket = (int) (Math.ceil( percentWatched / 25.0 ) * 25);
		Tracker linkTracker = new LinkTracker( "media-stopped" ).
			setEvents( "event12" ).
			setEvar( 19, url ).
			setEvar( 20, "" + percentWatched ).
			setEvar( 21, "" + bucket );
		// eVar 22 is set only for positive error codes; 0 or negative leaves it out.
		if ( errorCode > 0 ) {
			linkTracker.setEvar( 22, "" + errorCode );
		}
		// eVar 23 is the full media duration in seconds, for example 60000 ms gives "60.00".
		linkTracker.
			setEvar( 23, String.format( Locale.US, "%.2f", duration / 1000f ) ).
			addProvenValue( listing ).
			track();
	}

	public synchronized void menuNextPageClicked() {
		new LinkTracker( "next-ad-detail" ).track();
	}

	public synchronized void menuPreviousPageClicked() {
		new LinkTracker( "previous-ad-detail" ).track();
	}

	public synchronized void detailsScreenOnClickShareBusiness() {
		new LinkTracker( "share-business", "details" ).track();
	}

	public synchronized void detailsScreenOnClickAddFavourite() {
		new LinkTracker( "save-business", "details" ).track();
	}

	public synchronized void detailsScreenRemoveFavouritePressed() {
		new LinkTracker( "remove-business", "details" ).track();
	}

	public synchronized void onClickFeedback() {
		new LinkTracker( "feedback" ).track();
	}

	public synchronized void detailsScreenOnClickAddToContacts() {
		new LinkTracker( "add-to-address-book", "details" ).track();
	}

	public synchronized void detailsScreenOnClickAddToContactsCancelled() {
		new LinkTracker( "add-to-address-book-cancelled", "details" ).track();

	}

	public synchronized void detailsScreenOnClickAddToContactsSucceeded( YMAListing listing ) {
		new LinkTracker( "add-to-address-book-succeeded", "details" ).
			setEvents( "event6" ).
			addProvenValue( listing ).
			track();
	}

	public synchronized void detailsScreenOnClickAddToCalendar() {
		new LinkTracker( "add-to-calendar", "details" ).track();
	}

	public synchronized void detailsScreenOnClickAddToCalendarCancelled() {
		new LinkTracker( "add-to-calendar-cancelled", "details" ).track();
	}

	public synchronized void detailsScreenOnClickAddToCalendarSucceeded( YMAListing listing ) {
		new LinkTracker( "add-to-calendar-succeeded", "details" ).
			setEvents( "event8" ).
			addProvenValue( listing ).
			track();
	}

	public synchronized void detailsScreenOnClickDeal( YMAListing listing ) {
		new LinkTracker( "deals", "details" ).
			setEvents( "event13" ).
			addProvenValue( listing ).
			track();
	}

	public synchronized void detailsScreenOnClickRedeemDeal( YMAListing listing ) {
		new LinkTracker( "deal-redeem", "details" ).
			setEvents( "event13" ).
			addProvenValue( listing ).
			track();
	}

	public synchronized void detailsScreenOnClickShareDeal() {
		new LinkTracker( "share-deal-pressed", "details" ).track();
	}

	public synchronized void detailsScreenOnClickEmailDeal() {
		new LinkTracker( "share-deal/email", "details" ).track();
	}

	public synchronized void detailsScreenOnClickRatingStart() {
		new LinkTracker( "quickrate/start", "details" ).track();
	}

	public synchronized void detailsScreenOnClickRating( int ratingValue ) {
		// Ratings outside 1..5 are dropped without tracking. A valid rating of 4 becomes the link
		// "quickrate/submit-4".
		if ( ratingValue < 1 || ratingValue > 5 ) {
			return;
		}
		new LinkTracker( "quickrate/submit-" + ratingValue, "details" ).
			setEvents( "event33" ).
			track();
	}

	public synchronized void detailsScreenOnErrorRating() {
		new LinkTracker( "quickrate/error", "details" ).track();
	}

	// Reviews

	public synchronized void reviewScreenShown() {
		setCurrentScreen( "read-review" );
		new PageTracker( "read-review" ).track();
	}

	public synchronized void reviewScreenOnClickWriteReview() {
		new LinkTracker( "write-a-review", "read-review" ).track();
	}

	public synchronized void reviewScreenOnClickExpandReview( int reviewNumber ) {
		// The review number is zero-based from the caller, so review 0 is tracked as
		// "expand-review/1".
		new LinkTracker( "expand-review/" + (reviewNumber + 1), "read-review" ).track();
	}

	public synchronized void writeReviewScreenShown() {
		setCurrentScreen( "write-review" );
		new PageTracker( "write-review" ).track();
	}

	public synchronized void writeReviewScreenOnClickSend() {
		new LinkTracker( "send", "write-review" ).track();
	}

	public synchronized void writeReviewScreenOnClickShareFacebook() {
		new LinkTracker( "shared-facebook", "write-review" ).track();
	}

	// Nearby
	public synchronized void nearbyScreenShown() {
		setCurrentScreen( "nearby" );
		new PageTracker( "nearby" ).track();
	}

	public synchronized void nearbyScreenOnClickCategory( String categoryName ) {

		new LinkTracker( "category", "nearby" ).setProp( 45, categoryName ).setEvar( 45, categoryName ).setEvents( "event19" ).track();
	}

	public synchronized void onClickSearchSuggestion( String suggestionSelected, int indexOfSelectedSuggestor, String suggestionTyped ) {
		new LinkTracker( "search/search-suggestion-selected" ).
			setProp( 1, suggestionSelected ).
			setProp( 21, "" + (indexOfSelectedSuggestor + 1) ).
			setProp( 29, suggestionTyped ).
			track();
	}

	/**
	 * Unlike apiSearchEnd, the typed texts are sent as they are, with no "CurrentLocation"
	 * fallback for a blank location.
	 */
	public synchronized void onClickSearch( String searchText, String locationText ) {
		new LinkTracker( "search/search" ).
			setProp( 1, searchText ).
			setProp( 3, locationText ).
			setEvar( 1, searchText ).
			setEvar( 3, locationText ).
			track();
	}

	// Reviews
	public synchronized void reviewsLoginChooserScreenShown() {
		setCurrentScreen( "reviews-login" );
		new PageTracker( "reviews-login" ).track();
	}

	public synchronized void yellReviewsLoginScreenShown() {
		setCurrentScreen( "yell-reviews-login" );
		new PageTracker( "yell-reviews-login" ).track();
	}

	public synchronized void yellReviewsLoginOnClickLogin() {
		new LinkTracker( "login", "yell-reviews-login" ).track();
	}

	public synchronized void yellReviewsLoginOnClickForgotPassword() {
		new LinkTracker( "forgot-password", "yell-reviews-login" ).track();
	}

	public synchronized void yellReviewsLoginOnClickCreateAccount() {
		new LinkTracker( "create-account", "yell-reviews-create-account" ).track();
	}

	public synchronized void yellReviewsLoginFailed() {
		new PageTracker( "yell-reviews-login-failed" ).track();
	}

	public synchronized void yellReviewsLogoutFailed() {
		new PageTracker( "yell-reviews-logout-failed" ).track();
	}

	public synchronized void yellReviewsLoginSucceed() {
		new PageTracker( "yell-reviews-login-succeed" ).track();
	}

	public synchronized void yellReviewsLogoutSucceed() {
		new PageTracker( "yell-reviews-logout-succeed" ).track();
	}

	public synchronized void yellReviewsForgotPasswordScreenShown() {
		setCurrentScreen( "yell-reviews-forgot-password" );
		new PageTracker( "yell-reviews-forgot-password" ).track();
	}

	public synchronized void yellReviewsForgotPasswordOnClickSubmit() {
		new LinkTracker( "submit", "yell-reviews-forgot-password" ).track();
	}

	public synchronized void yellReviewsForgotPasswordFailed() {
		new PageTracker( "yell-reviews-forgot-password-failed" ).track();
	}

	public synchronized void yellReviewsForgotPasswordSucceed() {
		new PageTracker( "yell-reviews-forgot-password-succeed" ).track();
	}

	public synchronized void yellReviewsCreateAccountScreenShown() {
		setCurrentScreen( "yell-reviews-create-account" );
		new PageTracker( "yell-reviews-create-account" ).track();
	}

	public synchronized void yellReviewsCreateAccountOnClickCreate() {
		new LinkTracker( "create", "yell-reviews-create-account" ).track();
	}

	public synchronized void yellReviewsCreateAccountFailed() {
		new PageTracker( "yell-reviews-create-account-failed" ).track();
	}

	public synchronized void yellReviewsUpdateAccountFailed() {
		new PageTracker( "yell-reviews-update-account-failed" ).track();
	}

	public synchronized void yellReviewsCreateAccountSucceed() {
		new PageTracker( "yell-reviews-create-account-succeed" ).track();
	}

	public synchronized void yellReviewsUpdateAccountSucceed() {
		new PageTracker( "yell-reviews-update-account-succeed" ).track();
	}

	public synchronized void yellReviewsChangePasswordScreenShown() {
		setCurrentScreen( "yell-reviews-change-password" );
		new PageTracker( "yell-reviews-change-password" ).track();
	}

	public synchronized void yellReviewsChangePasswordOnClickChangePassword() {
		new LinkTracker( "change-password", "yell-reviews-change-password" ).track();
	}

	public synchronized void yellReviewsChangePasswordOnClickForgotPassword() {
		new LinkTracker( "forgot-password", "yell-reviews-change-password" ).track();
	}

	public synchronized void yellReviewsChangePasswordFailed() {
		new PageTracker( "yell-reviews-change-password-failed" ).track();
	}

	public synchronized void yellReviewsChangePasswordSucceed() {
		new PageTracker( "yell-reviews-change-password-succeed" ).track();
	}

	// App life events

	public synchronized void appDeprecatedShown() {
		// The popup page is named after the screen it appears over, for example
		// "home/popup/deprecated". The click methods below use the same name, with eVar 7 telling
		// deprecated and endoflife apart and event23 shared by all four.
		new PageTracker( currentScreen + "/popup/deprecated" ).track();
	}

	public synchronized void appDeprecatedOnClickContinue() {
		new LinkTracker( "continue", currentScreen + "/popup/deprecated" ).
			setEvar( 7, "deprecated" ).
			setEvents( "event23" ).
			track();
	}

	public synchronized void appDeprecatedOnClickUpgrade() {
		new LinkTracker( "upgrade", currentScreen + "/popup/deprecated" ).
			setEvar( 7, "deprecated" ).
			setEvents( "event23" ).
			track();
	}

	public synchronized void appEndoflifeShown() {
		new PageTracker( currentScreen + "/popup/endoflife" ).track();
	}

	public synchronized void appEndoflifeOnClickUpgrade() {
		new LinkTracker( "upgrade", currentScreen + "/popup/endoflife" ).
			setEvar( 7, "endoflife" ).
			setEvents( "event23" ).
			track();
	}

	public synchronized void appEndoflifeOnClickExit() {
		new LinkTracker( "exit", currentScreen + "/popup/endoflife" ).
			setEvar( 7, "endoflife" ).
			setEvents( "event23" ).
			track();
	}

	// Search API Trackers

	public synchronized void apiSearchStart( List<YMACategory> classifications, List<YMAContentFilter> filters ) {
		// Stamps the start time that apiSearchEnd subtracts for prop 39, so it must run before
		// each search whose duration should be reported.
		searchStartTime = System.currentTimeMillis();
	}

	public synchronized void apiSearchFail( YMASearchRequest searchRequest, HttpUrlResponse response, YMAError error ) {

	}

	public synchronized void apiSearchFail( YMAWhitePagesSearchRequest searchRequest, HttpUrlResponse response, YMAError error ) {

	}

	public synchronized void apiSearchCancel() {

	}

	// Review Trackers

	public synchronized void apiReadReviewsStart( YMAReadReviewsRequest request ) {}

	public synchronized void apiReadReviewsEnd( YMAReadReviewsResponse response ) {

	}

	public synchronized void apiReadReviewsFail( YMAReadReviewsRequest request, HttpUrlResponse response, YMAError error ) {

	}

	public synchronized void apiReadReviewsCancel() {

	}

	public synchronized void apiPostReviewStart() {

	}

	public synchronized void apiPostReviewEnd( YMAListing listing ) {

		// Counts a posted review as the page "write-review-succeed" with event17; no listing data
		// is attached.
		new PageTracker( "write-review-succeed" ).
			setEvents( "event17" ).
			track();
	}

	public synchronized void apiPostReviewFail( HttpUrlResponse response, YMAError error ) {

	}

	public synchronized void reverseGeocodeRequestSent() {

	}

	public synchronized void reverseGeocodeResponseReceivedWithStatus( String status ) {

	}

	// Utils

	public static String toErrorString( HttpUrlResponse response, YMAError ymaError ) {
		// The HTTP status is always included. The YMA error and the exception message follow only
		// when each is non-null, separated by commas, for example "HTTP_STATUS: 500,Exception:
		// timeout". response itself must be non-null.
		StringBuilder sb = new StringBuilder();
		sb.append( "HTTP_STATUS: " + response.getHttpResponseCode() );
		if ( ymaError != null ) {
			sb.append( "," );
			sb.append( "YMA_ERROR: " + ymaError );
		}
		if ( response.getException() != null ) {
			sb.append( "," );
			sb.append( "Exception: " + response.getException().getMessage() );
		}
		return sb.toString();
	}

	public void onUserError( String message, String pageName ) {
		// Tracks "<pageName>/error" with the CLIENT_VALIDATION title and type, and the caller's
		// message in prop 52.
		new PageTracker( pageName + "/error" ).
			setProp( 31, AnalyticsError.CLIENT_VALIDATION.title ).
			setProp( 51, AnalyticsError.CLIENT_VALIDATION.type ).
			setProp( 52, message ).
			track();
	}

	public void onAPIError( String message, String pageName ) {
		// Same shape as onUserError but with the API_REQUEST kind and no detail string in prop 32.
		new PageTracker( pageName + "/error" ).
			setProp( 31, AnalyticsError.API_REQUEST.title ).
			setProp( 51, AnalyticsError.API_REQUEST.type ).
			setProp( 52, message ).
			track();
	}

	public void onAPIError( HttpUrlResponse httpUrlResponse, String message, String pageName ) {
		// Passes a null YMAError, so prop 32 holds only the HTTP status and any exception message.
		onAPIError( httpUrlResponse, null, message, pageName );
	}

	public void onAPIError( HttpUrlResponse httpUrlResponse, YMAError ymaError, String message, String pageName ) {
		// Adds prop 32 from toErrorString to the otherwise identical API error page.
		new PageTracker( pageName + "/error" ).
			setProp( 31, AnalyticsError.API_REQUEST.title ).
			setProp( 32, toErrorString( httpUrlResponse, ymaError ) ).
			setProp( 51, AnalyticsError.API_REQUEST.type ).
			setProp( 52, message ).
			track();
	}

	// Deep links

	public synchronized void deepLinkLaunch() {
		// Sets the screen so drawer and popup events after a deep-link launch are prefixed with
		// "app-deep-link-launch".
		setCurrentScreen( "app-deep-link-launch" );
		new PageTracker( "app-deep-link-launch" ).track();
	}

	private String describeSearchFilters( SearchOrdering sort,
	                                      Collection<YMACategory> classifications,
	                                      Collection<YMAContentFilter> filters ) {

		// Starts with "distance" for PROXIMITY and "relevance" for anything else. A proximity
		// search with one category gives "distance,classification".
		StringBuilder stringBuilder = new StringBuilder( sort == SearchOrdering.PROXIMITY ? "distance" : "relevance" );

		// classifications must be non-null; an empty collection adds nothing.
		if ( !classifications.isEmpty() ) { stringBuilder.append( ",classification" ); }

		return stringBuilder.toString();

	}


	// WhitePages
	public synchronized void whitePagesScreenShown() {
		// Sets the screen so later drawer and popup events are named after the white-pages home.
		setCurrentScreen( "home-white-pages" );
		new PageTracker( "home-white-pages" ).track();
	}

	public synchronized void homeScreenWhitePagesTabName() {

		new LinkTracker( "nameTab", "home-white-pages" ).track();
	}

	public synchronized void homeScreenWhitePagesTabAddress() {

		new LinkTracker( "addressTab", "home-white-pages" ).track();
	}

	public synchronized void homeScreenWhitePagesTabPhone() {

		new LinkTracker( "phoneTab", "home-white-pages" ).track();
	}

	public synchronized void homeScreenWhitePagesOnClickSearchPhone() {

		new LinkTracker( "search-phone", "home-white-pages" ).track();
	}

	public synchronized void homeScreenWhitePagesOnClickSearchAddress() {

		new LinkTracker( "search-address", "home-white-pages" ).track();
	}

	public synchronized void homeScreenWhitePagesOnClickSearchName() {

		new LinkTracker( "search-name", "home-white-pages" ).track();
	}

	public synchronized void searchResultsWhitePagesListScreenShown() {
		setCurrentScreen( "results-list-white-pages" );
		new PageTracker( "results-list-white-pages" ).track();
	}

	public synchronized void detailsScreenShown( WPAListing listing ) {
		// White-pages details use their own screen name and put the listing id, type and company
		// name into props 1 to 3. Nothing is sent as products.
		setCurrentScreen( "detail-white-pages" );
		new PageTracker( "detail-white-pages" ).
			setProp( 1, listing.getListingId() ).
			setProp( 2, listing.getType() ).
			setProp( 3, listing.getCompanyName() ).
			track();
	}

	public synchronized void onClickDetails( WPAListing listing ) {
		// The listing id is built into the link name, so listing "123" is tracked as
		// "white-pages-details/123". This differs from the yellow-pages onClickDetails, which uses
		// the shortlist suffix.
		String name = "white-pages-details" + "/" + listing.getListingId();
		new LinkTracker( name ).track();
	}
}
