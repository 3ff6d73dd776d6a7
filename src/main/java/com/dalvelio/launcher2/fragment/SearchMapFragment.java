/*
 * Shows search results as numbered pins on a Google map hosted in a child SupportMapFragment, with
 * a popup card for the tapped pin. A ListingProvider, built from the provider type or from the
 * current SearchCriteria, hands listings to listingProviderObserver. The observer stores them and
 * raises requiresListingsOnMapUpdate, and pins are redrawn then or on the first camera change once
 * the map has reported one. markersToListingsMap ties each live marker to its listing and is
 * cleared together with map.clear() and rekeyed whenever a pin is swapped. Searches requested
 * while the fragment is not resumed are held in needSearch until onResume, and subclasses can
 * react to user camera moves through mapMoved or hide the load-more button.
 */
package com.dalvelio.launcher2.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.RefineActivity;
import com.dalvelio.launcher2.activities.SearchListActivity;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.ListingProviderFactory;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.models.MetricsModel;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.RatingButton;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.BadgeMaker;
import com.dalvelio.launcher2.util.BizListingUtils;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.launcher2.util.image.TargetWithCallback;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;
import com.dalvelio.ymaclient.datamodel.YMAListing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hosting activity must implement OnSearchCriteriaChangeListener, because onAttach casts it
 * without a check.
 */
public class SearchMapFragment extends YellFragment {

    /**
     * Request code passed when starting RefineActivity and matched again in onActivityResult.
     */
    private static final int ACTIVITY_RESULT_REFINE = 1;

    public static final String TAG = SearchMapFragment.class.getName();

    /**
     * Page size for searches built from a query and location in newSearch(String, Location), which
     * also forces proximity ordering.
     */
    private static final int NUM_RESULTS_FOR_NEARBY = 50;

    private final Analytics analytics = YellApplication.getAnalytics();
    private final SettingsModel settingsModel = YellApplication.getSettingsModel();
    private final LocationModel locationModel = YellApplication.getLocationModel();
    /**
     * Assigned in onAttach and told of every criteria change in newSearch, including searches that
     * are deferred.
     */
    private OnSearchCriteriaChangeListener onSearchCriteriaChangeListener;

    /**
     * Raised when a search is requested while not resumed, or after a refine result; onResume
     * clears it and runs the search.
     */
    private boolean needSearch = false;
    private AlertDialog errorDialog;
    private ProgressDialog searchProgressDialog;
    private ListingProvider listingProvider;
    private ListingProvider.Type listingProviderType;
    private SearchCriteria searchCriteria;

    private View mapLayout;
    private TextView loadMoreButton;
    private View mainView;

    /**
     * Starts as an empty list so bounds and marker building can iterate before the first results
     * arrive; the observer replaces the whole list.
     */
    private List<YMAListing> listings = Collections.emptyList();
    /**
     * Keys are the markers currently on the map. When a pin changes colour it is removed and
     * recreated, so its entry is moved to the new marker.
     */
    private final Map<Marker, YMAListing> markersToListingsMap = new HashMap<Marker, YMAListing>();

    private GoogleMap map;
    private SupportMapFragment supportMapFragment;

    /**
     * The green pin of the current selection, or null when nothing is selected; it is always the
     * marker returned by changeMarker, so it stays a valid key.
     */
    private Marker selectedMarker;
    /**
     * Pixel height of a blue pin bitmap, used to lift the popup clear of the pin.
     */
    private int mapMarkerHeight;
    /**
     * Stays false until the first camera-change callback; until then the observer only stores
     * listings, because a bounds camera update without an explicit size needs the map view to have
     * been laid out.
     */
    private boolean mapFullyConstructed = false;
    /**
     * Starts true so the first camera change draws whatever listings are present, even the empty
     * initial list.
     */
    private boolean requiresListingsOnMapUpdate = true;
    /**
     * Tells user camera moves from programmatic ones: it is cleared before a programmatic move,
     * the next camera change only sets it back, and later changes reach mapMoved.
     */
    private boolean userMove = false;
    private Popup popup;

    /**
     * Uses the same bundle keys as onSaveInstanceState, so onCreate can read arguments and saved
     * state the same way.
     */
    public static SearchMapFragment newInstance(ListingProvider.Type providerType,
            SearchCriteria searchCriteria) {
        SearchMapFragment fragment = new SearchMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("provider_type", providerType);
        args.putParcelable("searchCriteria", searchCriteria);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the arguments stand in for saved state; either way a missing provider
        // type or criteria is rejected by ValidationUtils.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        listingProviderType =
                (ListingProvider.Type) savedInstanceState.getSerializable("provider_type");
        ValidationUtils.notNull(listingProviderType, "ListingProviderType was null");

        searchCriteria = savedInstanceState.getParcelable("searchCriteria");
        ValidationUtils.notNull(searchCriteria, "SearchCriteria was null");

        // Needed for the refine and list menu items handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.search_map_fragment, null);

        mapLayout = mainView.findViewById(R.id.map_layout);
        loadMoreButton = ((TextView) mainView.findViewById(R.id.load_more_button));
        loadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays disabled until the next updateListings turns it back on, so
                // repeated taps don't request more than once per result.
                loadMoreButton.setEnabled(false);
                listingProvider.requestListings();
            }
        });

        // Any touch on the popup frame drops the selection; returning false lets the touch carry
        // on to the views underneath.
        mainView.findViewById(R.id.popup_frame_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearSelection();
                return false;
            }
        });

        // Measured once from a blank pin bitmap, since the label doesn't change the height used
        // here.
        mapMarkerHeight = getMapMarkerHeight();

        // After recreation the child fragment manager has already restored the map fragment, so it
        // is looked up rather than added a second time.
        if (savedInstanceState == null) {
            supportMapFragment = new SupportMapFragment();

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.map_fragment, supportMapFragment)
                    .commit();
        }
        else {
            supportMapFragment =
                    (SupportMapFragment) getChildFragmentManager()
                            .findFragmentById(R.id.map_fragment);
        }

        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity doesn't implement the listener.
        onSearchCriteriaChangeListener = (OnSearchCriteriaChangeListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        analytics.resultsMapScreenShown();

        // The map is fetched on the first resume and kept; initMap throws if it runs twice.
        if (map == null) {
            initMap();
        }
        // Apply the map type from the settings each time the screen is resumed.
        map.setMapType(settingsModel.getMapType().getGoogleMapType());

        // A pending search replaces the provider; otherwise the first resume builds a provider for
        // the type and requests listings; otherwise the provider paused in onPause is resumed.
        if (needSearch) {
            needSearch = false;
            newSearch(searchCriteria);
        }
        else if (listingProvider == null) {
            Logger.debug(TAG, "listingProvider is null - requesting listings for type "
                    + listingProviderType);
            listingProvider = getProviderByType(listingProviderType);
            listingProvider.requestListings();
        }
        else {
            listingProvider.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listingProvider != null) {
            listingProvider.pause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as newInstance, read back in onCreate.
        outState.putSerializable("provider_type", listingProviderType);
        outState.putParcelable("searchCriteria", searchCriteria);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the progress dialog keeps it from outliving the activity; the provider is
        // disposed only if one was created.
        ViewUtils.dismissDialogs(searchProgressDialog);
        if (listingProvider != null) {
            listingProvider.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // True means the item was handled here; both refine items open the same screen.
        boolean result = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_refine:
            case R.id.menu_refine_highlight: {
                analytics.onClickRefine();
                startActivityForResult(new Intent(getActivity(), RefineActivity.class),
                        ACTIVITY_RESULT_REFINE);
            }
            break;
            case R.id.menu_list: {
                analytics.resultsMapScreenOnClickList();
                startListActivity();
            }
            break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful refine results carrying data are applied; the search itself runs in
        // onResume via needSearch, because onActivityResult is delivered before the fragment
        // resumes.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_RESULT_REFINE
                && data != null) {
            List categoryFilters =
                    (List) data.getSerializableExtra("category_filter");
            SearchOrdering searchOrdering =
                    (SearchOrdering) data.getSerializableExtra("search_ordering");

            // New criteria are derived from the current ones, with the returned category filters
            // and ordering set on the builder.
            searchCriteria = new SearchCriteria.Builder(searchCriteria)
                    .setCategoryFilters(categoryFilters)
                    .setSearchOrdering(searchOrdering)
                    .build();
            needSearch = true;
        }
    }

    /**
     * Registers the camera-change and marker-click listeners that drive redraws, user-move
     * reporting and selection.
     */
    private void initMap() {
        if (map != null) {
            throw new IllegalStateException("Map already exists");
        }
        map = supportMapFragment.getMap();
        map.setMyLocationEnabled(true);

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The first camera change marks the map ready. Then pending listings are drawn;
                // otherwise a user move reports the new camera target; otherwise the programmatic
                // move is consumed and userMove set again.
                mapFullyConstructed = true;
                if (requiresListingsOnMapUpdate) {
                    updateMapWithListings();
                }
                else if (userMove) {
                    mapMoved(new Location(cameraPosition.target.latitude, cameraPosition.target.longitude));
                }
                else {
                    userMove = true;
                }
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Cleared so the camera pan toward the popup is not reported as a user move.
                userMove = false;

                YMAListing listing = markersToListingsMap.get(marker);
                // The tapped pin is swapped for a green one, and selectedMarker holds the
                // replacement, not the tapped marker.
                selectedMarker = changeMarker(marker, BadgeMaker.BadgeMode.PIN_GREEN);

                analytics.onClickPin(listing);
                listingProvider.setSelectedListing(listing);

                // We need to translate the popup so that it doesn't cover the selectedMarker
                Point markerPoint = map.getProjection().toScreenLocation(selectedMarker.getPosition());
                // The target point is the pin shifted up by a fifth of the map height. With a 1000
                // px map and the pin at y 400, the camera centres on y 200, so the pin ends 200 px
                // below centre at y 700, leaving space above it for the popup.
                markerPoint.offset(0, -supportMapFragment.getView().getHeight() / 5);
                Point cameraPoint = map.getProjection().toScreenLocation(map.getCameraPosition().target);
                LatLng newCenter = map.getProjection().fromScreenLocation(markerPoint);

                // Only animate when the camera has to move; otherwise show the popup right away.
                if (!markerPoint.equals(cameraPoint)) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(newCenter), 500, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                            // noop
                        }
                        @Override
                        public void onFinish() {
                            showPopup();
                        }
                    });
                }
                else {
                    showPopup();
                }

                // Returning true consumes the click, so the map's default marker handling does not
                // also move the camera or open an info window.
                return true;
            }
        });
    }

    private void showPopup() {
        // The lookup finds nothing when the selection was cleared during the pan (selectedMarker
        // null), and then no popup is shown.
        YMAListing listing = markersToListingsMap.get(selectedMarker);
        if (listing != null) {
            popup = new Popup(listing);
            popup.show();
        }
    }

    /**
     * Removes the old marker from the map and the dictionary and adds a new one for the same
     * listing with the given badge; callers must drop the old marker and use the returned one.
     */
    private Marker changeMarker(Marker oldMarker, BadgeMaker.BadgeMode badgeMode) {
        YMAListing ymaListing = markersToListingsMap.remove(oldMarker);
        oldMarker.remove();

        Marker newMarker = createMarker(ymaListing, badgeMode);
        markersToListingsMap.put(newMarker, ymaListing);

        return newMarker;
    }

    /**
     * The listing must have a location, since it is dereferenced here; callers filter out listings
     * without one.
     */
    private Marker createMarker(YMAListing listing,
                                BadgeMaker.BadgeMode badgeMode) {
        String markerString = getMarkerLabel(listing);
        Bitmap markerBitmap = BadgeMaker.getBitmap(markerString, badgeMode);

        try {
            LatLng latLng =
                    new LatLng(listing.getLocation().getLatitude(), listing.getLocation().getLongitude());
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));

            return map.addMarker(options);
        }
        finally {
            // The bitmap is recycled in finally, whether or not addMarker succeeds, after the
            // descriptor has been made from it.
            markerBitmap.recycle();
        }
    }

    protected String getMarkerLabel(YMAListing listing) {
        // Shows the listing's position counting from 1, so index 0 is labelled "1"; subclasses can
        // override the label.
        return (listingProvider.getIndex(listing) + 1) + "";
    }

    /**
     * A SEARCH provider is built from the current searchCriteria; other types need only the type
     * and the observer.
     */
    private ListingProvider getProviderByType(ListingProvider.Type listingProviderType) {
        ListingProvider listingProvider;
        if (listingProviderType == ListingProvider.Type.SEARCH) {
            listingProvider =
                    ListingProviderFactory.newSearchProvider(listingProviderObserver, searchCriteria);
        }
        else {
            listingProvider =
                    ListingProviderFactory.newProviderByType(listingProviderObserver,
                            listingProviderType);
        }
        return listingProvider;
    }

    /**
     * Order matters: bounds are taken from the new listings, the camera pan starts, the selection
     * is cleared while its marker still exists, then the map and dictionary are emptied and blue
     * pins added for every located listing.
     */
    private void updateMapWithListings() {
        if (requiresListingsOnMapUpdate) {
            LatLngBounds bounds = calculateListingBounds(listings);

            // The camera change caused by this animation is not treated as a user move.
            userMove = false;
            animateMapToBounds(bounds);
            clearSelection();
            markersToListingsMap.clear();
            map.clear();
            addMarkers(listings);

            requiresListingsOnMapUpdate = false;
        }
    }

    /**
     * Hook called only for camera moves counted as user moves, with the new camera target; the
     * default does nothing.
     */
    protected void mapMoved(Location location) {
        // The map moved, default to nothing.
    }

    /**
     * Listings without a location are skipped; with none left the result is null, and
     * animateMapToBounds then leaves the camera where it is.
     */
    private LatLngBounds calculateListingBounds(List<YMAListing> listings) {
        List<Location> locations = new ArrayList<Location>();

        for (YMAListing listing : listings) {
            if (listing.getLocation() != null) {
                locations.add(listing.getLocation());
            }
        }

        LatLngBounds bounds = null;
        if (!locations.isEmpty()) {
            bounds = AppUtils.toBounds(locations);
        }

        return bounds;
    }

    private void animateMapToBounds(LatLngBounds bounds) {
        if (bounds != null) {
            // 60 px padding keeps edge pins off the map border.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
        }
    }

    /**
     * Places the popup above the selected pin: top margin = pin screen y − popup measured height −
     * pin height. With the pin at y 700, a 250 px popup and an 80 px pin, the margin is 370.
     * Requires selectedMarker to be set.
     */
    private void centerViewInsideContainer(View mapLayout, View mapPopup) {
        mapPopup.requestLayout();
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mapPopup.getLayoutParams();

        // Set the margins to avoid the popup touching the edges of the map.
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.map_popup_margin);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.map_popup_margin);

        int topMargin = map.getProjection().toScreenLocation(selectedMarker.getPosition()).y
                - mapPopup.getMeasuredHeight() - mapMarkerHeight;

        params.topMargin = topMargin;
        mapPopup.requestLayout();
    }

    /**
     * Uses the same location filter as calculateListingBounds, so every pin lies inside the
     * animated bounds.
     */
    private void addMarkers(List<YMAListing> listings) {
        for (YMAListing listing : listings) {
            if (listing.getLocation() != null) {
                Marker marker = createMarker(listing, BadgeMaker.BadgeMode.PIN_BLUE);
                markersToListingsMap.put(marker, listing);
            }
        }
    }

    /**
     * Draws a blank blue pin only to read its height, then recycles it.
     */
    private int getMapMarkerHeight() {
        Bitmap markerBitmap = BadgeMaker.getBitmap("", BadgeMaker.BadgeMode.PIN_BLUE);
        int markerHeight = markerBitmap.getHeight();
        markerBitmap.recycle();
        return markerHeight;
    }

    /**
     * Receives the provider's results and failures; passed to each provider this fragment creates.
     */
    private final ListingProvider.Observer listingProviderObserver =
            new ListingProvider.Observer() {

                @Override
                public void updateListings(List<YMAListing> listings,
                                           int availableListingsCount,
                                           int pageNumber) {
                    // Listings are stored and flagged at once; they are drawn now only if the map
                    // has reported a camera change, otherwise the first camera change draws them.
                    SearchMapFragment.this.listings = listings;
                    requiresListingsOnMapUpdate = true;

                    if (mapFullyConstructed) {
                        updateMapWithListings();
                    }

                    ViewUtils.dismissDialogs(searchProgressDialog);

                    // Shows load more while more results exist, for example 50 of 120, unless a
                    // subclass vetoes visibility; the button is re-enabled either way. When all
                    // are loaded it is hidden.
                    if (listings.size() < availableListingsCount) {
                        if (loadMoreButtonIsEnabled()) {
                            ViewUtils.setVisibility(View.VISIBLE, loadMoreButton);
                        }
                        loadMoreButton.setEnabled(true);
                    }
                    else {
                        ViewUtils.setVisibility(View.GONE, loadMoreButton);
                    }

                    // Stop the clock on the render timer, measuring the time between search and map
                    // render. Set a test mode timer to show these values if the option is set.
                    MetricsModel metricsModel = YellApplication.getMetricsModel();
                    // In test mode the last metric's five timings and their sum are shown; an
                    // empty metric list shows nothing.
                    metricsModel.stopTimer("SEARCH_RENDER_TIME");
                    if (settingsModel.isTestModeEnabled()) {
                        List<MetricsModel.SearchTimerMetric> searchMetrics =
                                metricsModel.getSearchTimerMetrics();
                        if (!searchMetrics.isEmpty()) {
                            MetricsModel.SearchTimerMetric lastMetric = searchMetrics.get(searchMetrics.size() - 1);
                            long total =
                                    lastMetric.getQueueTime() + lastMetric.getServeTime()
                                            + lastMetric.getNetworkTime() + lastMetric.getSearchModelTime()
                                            + lastMetric.getRenderTime();

                            String performanceMetric = AppUtils.formatString(
                                    "Total: {0}ms\n queue: {1}ms, serveTime: {2}ms, networkTime: {3}ms, searchModel: {4}ms, render: {5}ms",
                                    total, lastMetric.getQueueTime(), lastMetric.getServeTime(), lastMetric.getNetworkTime(),
                                    lastMetric.getSearchModelTime(), lastMetric.getRenderTime());
                            ViewUtils.setText(mainView, R.id.test_mode_performance_entry, performanceMetric);
                            ViewUtils.setVisibility(mainView, R.id.test_mode_performance, View.VISIBLE);
                        }
                    }
                }

                @Override
                public void updateListingsFailed() {
                    // On failure the progress dialog is closed; when offline, checkConnection
                    // shows its own no-connection dialog instead of the search error.
                    ViewUtils.dismissDialogs(searchProgressDialog);
                    if (checkConnection()) {
                        showErrorDialog();
                    }
                }

                @Override
                public void listingsModified(boolean reload) {
                    // No-op
                }

                @Override
                public void listingSelected(YMAListing listing) {
                    // No-op
                }
            };

    /**
     * A null location falls back to the location model's fixed search location; page size and
     * ordering are always reset.
     */
    protected void newSearch(String query, Location location) {
        SearchCriteria.Builder builder;
        if (location != null) {
            builder = new SearchCriteria.Builder(query, location);
        }
        else {
            builder =
                    new SearchCriteria.Builder(query,
                            YellApplication.getLocationModel().getFixedSearchLocation());
        }
        searchCriteria = builder
                .setPageSize(NUM_RESULTS_FOR_NEARBY)
                .setSearchOrdering(SearchOrdering.PROXIMITY)
                .build();

        newSearch(searchCriteria);
    }

    /**
     * The listener hears about new criteria even when the search is deferred until onResume.
     */
    public void newSearch(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
        onSearchCriteriaChangeListener.onSearchCriteriaChanged(searchCriteria);
        if (!isResumed()) {
            needSearch = true;
            return;
        }

        // When offline no search starts and needSearch is not raised, so the stored criteria
        // aren't searched again automatically.
        if (checkConnection()) {
            String text = searchCriteria.isShowSearch()
                    ? AppUtils.formatString(R.string.searching_for_no_location, searchCriteria.getWhat())
                    : AppUtils.formatString(R.string.searching);
            // Cancelling the progress dialog finishes the whole activity, not just the search.
            searchProgressDialog = ProgressDialog.show(getActivity(), text, getString(R.string.results_list_please_wait));
            searchProgressDialog.setCancelable(true);
            searchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
            clearSelection();
            // The previous provider is disposed before a new one is built, and old pins are wiped
            // at once; new pins appear when the observer flags fresh listings.
            if (listingProvider != null) {
                listingProvider.dispose();
            }

            listingProvider =
                    ListingProviderFactory
                            .newSearchProvider(listingProviderObserver, searchCriteria);
            markersToListingsMap.clear();
            map.clear();
            listingProvider.requestListings();
        }
    }

    /**
     * Returns false when offline, showing at most one no-connection dialog at a time.
     */
    private boolean checkConnection() {
        boolean isConnected = true;
        if (!AppUtils.isNetworkConnected()) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = AppUtils.createNoConnectionDialog(getActivity());
                errorDialog.show();
            }
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Non-cancelable, so the user must retry or go back. Retry rebuilds criteria from only the
     * query and location, with page size 50 and proximity ordering.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.search_error)
                .setCancelable(false)
                .setPositiveButton(R.string.search_error_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                newSearch(searchCriteria.getWhat(), searchCriteria.getLocation());
                            }
                        }
                )
                .setNegativeButton(R.string.search_error_back,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }
                )
                .create()
                .show();
    }

    /**
     * CLEAR_TOP returns to an existing list activity in the task instead of stacking another; the
     * type passed is always SEARCH.
     */
    private void startListActivity() {
        Intent intent = new Intent(getActivity(), SearchListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searchCriteria", searchCriteria);
        intent.putExtra("provider_type", ListingProvider.Type.SEARCH);
        startActivity(intent);
    }

    /**
     * Hook for subclasses; only affects visibility, since updateListings still enables the button.
     */
    protected boolean loadMoreButtonIsEnabled() {
        // let the subclass decide whether or not the "load more" button should be enabled (default
        // to being enabled)
        return true;
    }

    /**
     * Returns true when the back press was used to close an open popup.
     */
    public boolean onBack() {
        if (popup != null && popup.isVisible()) {
            clearSelection();
            return true;
        }
        return false;
    }


    /**
     * Hides the popup and turns the selected pin blue again; with selectedMarker null a second
     * call changes nothing.
     */
    private void clearSelection() {
        if (popup != null) {
            popup.hide();
        }
        if (selectedMarker != null) {
            changeMarker(selectedMarker, BadgeMaker.BadgeMode.PIN_BLUE);
            selectedMarker = null;
        }
    }

    /**
     * Looks up the popup's views once; target shows the thumbnail when its bitmap loads and then
     * tells the listener set on it, if any.
     */
    public static class ViewHolder {
        public final TextView name;
        public final TextView address;
        public final TargetWithCallback target = new TargetWithCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setImageBitmap(bitmap);
                if (onImageSetListener != null) {
                    onImageSetListener.onSetImageBitmap();
                }
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {}
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        public final ImageView thumbnail;
        public final TextView category;
        public final TextView coverage;
        public final RatingButton ratings;
        public final TextView ratingsText;
        public final TextView distance;
        public final ImageView favouritesImage;

        public ViewHolder(View parent) {
            thumbnail = (ImageView) parent.findViewById(R.id.thumbnail);
            name = (TextView) parent.findViewById(R.id.name);
            favouritesImage = (ImageView) parent.findViewById(R.id.favourite_image);
            address = (TextView) parent.findViewById(R.id.address);
            category = (TextView) parent.findViewById(R.id.category);
            ratings = (RatingButton) parent.findViewById(R.id.ratings);
            ratingsText = (TextView) parent.findViewById(R.id.ratings_text);
            distance = (TextView) parent.findViewById(R.id.distance);
            coverage = (TextView) parent.findViewById(R.id.coverage);
        }
    }

    /**
     * Every Popup binds the same map_popup view from the layout, so a new one overwrites the
     * previous content, and one card shows at a time.
     */
    final class Popup {
        private final YMAListing listing;
        private View popupView;

        private Popup(YMAListing listing) {
            this.listing = listing;
            initView();
        }

        private void initView() {
            popupView = mainView.findViewById(R.id.map_popup);
            initPopupWithListing(new ViewHolder(popupView));

            BizListingUtils.setupDialButton(getActivity(), popupView.findViewById(R.id.call_button),
                    listing);
            BizListingUtils.setupRouteButton(getActivity(),
                    popupView.findViewById(R.id.nav_button), listing);
            BizListingUtils.setupReviewsButton(getActivity(),
                    popupView.findViewById(R.id.rating_reviews_layout),
                    listing,
                    BizListingUtils.ViewContext.RESULTS_MAP
            );

            // Tapping the card opens the listing's details, passing the fragment's provider type.
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.onClickDetails(listing);
                    startActivity(IntentUtils.newBipIntent(getActivity(), listing, listingProviderType));
                }
            });
        }

        /**
         * The layout listener removes itself after one pass, so positioning runs once per show,
         * after the view has a measured height.
         */
        private void show() {
            popupView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        AppUtils.removeOnGlobalLayoutListener(popupView, this);
                                        centerViewInsideContainer(mapLayout, popupView);
                                    }
                                });

            popupView.setVisibility(View.VISIBLE);
        }

        private void hide() {
            // INVISIBLE keeps the view in layout, so its measured size stays available.
            popupView.setVisibility(View.INVISIBLE);
        }

        private boolean isVisible() {
            return popupView.getVisibility() == View.VISIBLE;
        }

        private void initPopupWithListing(ViewHolder holder) {
            BizListingUtils.setBusinessName(listing, holder.name);
            BizListingUtils.updateFavourites(listing, holder.favouritesImage);
            BizListingUtils.setBusinessAddress(listing, holder.address);
            BizListingUtils.setBusinessCategory(listing, holder.category);
            BizListingUtils.setBusinessDistance(listing, holder.distance);
            BizListingUtils.updateRatingAndReviewCountView(listing.getReviewInfo(),
                    holder.ratingsText,
                    holder.ratings,
                    BizListingUtils.ViewContext.RESULTS_MAP);
            // A loaded thumbnail can change the popup's height, so it is repositioned, but only
            // while a pin is still selected, since positioning reads selectedMarker.
            BizListingUtils.setBusinessThumbnail(listing,
                    holder.target, holder.thumbnail, new TargetWithCallback.OnImageSetListener() {
                        @Override
                        public void onSetImageBitmap() {
                            if (selectedMarker != null) {
                                centerViewInsideContainer(mapLayout, popupView);
                            }
                        }
                    }, getActivity());
            BizListingUtils.updateCoverageLabel(listing, holder.coverage,
                    locationModel.getFixedSearchLocation());
        }
    }

    /**
     * Implemented by the hosting activity and called from newSearch with each new criteria.
     */
    public interface OnSearchCriteriaChangeListener {
        void onSearchCriteriaChanged(SearchCriteria searchCriteria);
    }
}
