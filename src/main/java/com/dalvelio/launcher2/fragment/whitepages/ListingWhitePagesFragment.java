/*
 * Shows a paged list of white-pages listings supplied by a ListingProvider and reports load,
 * error, selection and deletion events to the parent fragment, which must implement
 * ListingFragmentObserver. The provider pushes results into listingProviderObserver, which hands
 * them to the inner ListingAdapter; the adapter builds one row per listing and adds a trailing
 * loading or retry row while more listings are available. Drawing that loading row asks the
 * provider for the next page, so scrolling to the end drives paging. The provider is created in
 * the first onResume, paused and resumed with the fragment, and disposed in onDestroy or when
 * updateProvider replaces it. Deletion uses the contextual action bar on Honeycomb and later, and
 * row long presses on older platforms.
 */
package com.dalvelio.launcher2.fragment.whitepages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.fragment.YellFragment;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.ListingProviderFactory;
import com.dalvelio.launcher2.models.whitepages.WPSearchCriteria;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.WPAListingRow;
import com.dalvelio.launcher2.ui.YMARow;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The Listing Fragment will display a list of listings contained within its associated {@link
 * com.dalvelio.launcher2.models.ListingProvider}. Any listings can be used, and the function to request
 * additional listings is also available.
 */
public final class ListingWhitePagesFragment extends YellFragment {
    public static final String TAG = ListingWhitePagesFragment.class.getName();
    private final Analytics analytics = YellApplication.getAnalytics();

    /**
     * These keys are used both for the creation arguments and for the saved instance state, so
     * onCreate can read either bundle the same way.
     */
    private static final String SAVED_PROVIDER_TYPE = "provider_type";
    private static final String SAVED_SEARCH_CRITERIA = "searchCriteria";
    // Parent fragment observing list events
    private ListingFragmentObserver businessListObserver;
    // Core ListView with associated adapter
    private ListView listView;
    private ListingAdapter listingAdapter;
    private TextView errorMessageTextView;
    // Stateful references
    private ListingProvider listingProvider;
    /**
     * Set when the provider reports a failed page and cleared by reload or the retry button; while
     * set, the trailing row is drawn as a retry row instead of a loading row.
     */
    private boolean pageLoadFailed = false;
    /**
     * Last page number reported by the provider; it is passed to the parent's onError and reset to
     * 0 when the provider is replaced.
     */
    private int pageNumber = 0;
    /**
     * Non-null only while the contextual action bar is showing; clearCAB finishes it through this
     * reference.
     */
    private ActionMode contextualActionBarMode;

    /**
     * Listings checked in multi-choice mode; they are removed through the provider on the delete
     * action and cleared when the mode ends.
     */
    private List<WPAListing> selectedListings = new ArrayList<WPAListing>();

    // Serialized state
    private ListingProvider.Type listingProviderType;
    private WPSearchCriteria searchCriteria;
    /**
     * Receives the provider's callbacks. They use businessListObserver and listingAdapter, so the
     * fragment must be attached and past onCreate before the provider reports anything.
     */
    private final ListingProvider.WPObserver listingProviderObserver = new ListingProvider.WPObserver() {

        @Override
        public void updateListingsFailed() {
            // The flag is set before the redraw so the trailing row becomes a retry row; as a
            // loading row it would ask the provider again as soon as it is drawn.
            pageLoadFailed = true;
            businessListObserver.onError(pageNumber);
            listingAdapter.notifyDataSetChanged();
        }

        @Override
        public void updateListings(final List<WPAListing> listings,
                                   int totalListings,
                                   int resultPageNumber) {
            // The adapter keeps the given list and rebuilds every row from it, so the list must
            // hold every listing to show, not just the new page. The empty check runs after the
            // rebuild because it reads getCount.
            pageNumber = resultPageNumber;
            listingAdapter.updateListings(listings, totalListings);
            showMessageIfListIsEmpty();
            businessListObserver.onLoad();

        }

        @Override
        public void listingsModified(boolean reload) {
            // A reload request clears the rows and asks the provider again, except for SEARCH
            // providers. Those, like any non-reload change, only rebuild the rows from the list
            // already held.
            if (reload && listingProvider.getType() != ListingProvider.Type.SEARCH) {
                reload();
            } else {
                refresh();
            }
        }

        @Override
        public void listingSelected(WPAListing listing) {
            // Selections for listings not in the current list are ignored; contains compares with
            // equals.
            if (listingAdapter.listings.contains(listing)) {
                listingAdapter.onListingClicked(listing);
                listingAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Removes each checked listing through the provider. Unlike handleRemove, it does not call the
     * parent's beforeDeleteListing first.
     */
    private void deleteSelectedListings() {
        Iterator<WPAListing> it = this.selectedListings.iterator();
        while (it.hasNext()) {
            listingProvider.removeListing(it.next());
        }
        selectedListings.clear();

    }

    /**
     * Retrieve a new instance of the ListingFragment.  The type of {@link ListingProvider}
     * provided will determine the specific type of listings this Fragment ultimately returns.
     *
     * @param listingProviderType
     *         A unique identifier for the ListingProvider
     * @return New instance wrapping the requested provider type
     */
    public static ListingWhitePagesFragment newInstance(
            ListingProvider.Type listingProviderType) {
        // No search criteria are stored, so onCreate reads null for them.
        ListingWhitePagesFragment fragment = new ListingWhitePagesFragment();
        Bundle args = new Bundle();
        args.putSerializable(SAVED_PROVIDER_TYPE, listingProviderType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Retrieve a new instance of the ListingFragment.  The type of {@link ListingProvider}
     * provided will determine the specific type of listings this Fragment ultimately returns.
     *
     * @param listingProviderType
     *         A unique identifier for the ListingProvider
     * @param searchCriteria
     *         A {@link WPSearchCriteria} object used by the search provider to request the list
     *         of listings.
     * @return New instance wrapping the requested provider type and search criteria
     */
    public static ListingWhitePagesFragment newInstance(
            ListingProvider.Type listingProviderType,
            WPSearchCriteria searchCriteria) {
        // The criteria travel as a Parcelable in the arguments, so they are also available after
        // the fragment is recreated.
        ListingWhitePagesFragment fragment = new ListingWhitePagesFragment();
        Bundle args = new Bundle();
        args.putSerializable(SAVED_PROVIDER_TYPE, listingProviderType);
        args.putParcelable(SAVED_SEARCH_CRITERIA, searchCriteria);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // A saved state takes priority over the arguments, so a provider type or criteria set
        // later through updateProvider survive recreation.
        super.onCreate(savedInstanceState);
        // Get the arguments
        final Bundle dataSource =
                savedInstanceState == null ? getArguments() : savedInstanceState;
        listingProviderType =
                (ListingProvider.Type) dataSource.getSerializable(SAVED_PROVIDER_TYPE);
        // Fails at once if neither bundle holds a provider type; getProviderByType would otherwise
        // fail on its switch.
        ValidationUtils.notNull(listingProviderType, "ListingProviderType was null");
        searchCriteria = dataSource.getParcelable(SAVED_SEARCH_CRITERIA);

        // The adapter is made here rather than in onCreateView, so it outlives view recreation and
        // can receive provider callbacks before a view exists.
        listingAdapter = new ListingAdapter();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listing_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.biz_list);
        listView.setAdapter(listingAdapter);
        // Multi-choice modal mode and ActionMode exist only from Honeycomb on; older platforms
        // fall back to long-press handling.
        if (AppUtils.hasHoneycomb()) {
            AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


                    // Returning false reports that the menu did not change.
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    contextualActionBarMode = mode;
                    final MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.contextual_delete_menu, menu);

                    // Returning false aborts the action mode, so no contextual bar appears when
                    // there is no provider or its listings cannot be deleted.
                    return listingProvider != null && listingProvider.areListingsDeletable();

                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean consumed = false;

                    switch (item.getItemId()) {
                        case R.id.menu_delete:
                            deleteSelectedListings();
                            // Finishing the mode runs onDestroyActionMode, which clears the mode
                            // reference and the selection.
                            mode.finish();
                            consumed = true;
                            break;

                        default:
                            break;
                    }
                    return consumed;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                      boolean checked) {
                    // Row positions index straight into listings, because refresh builds rows in
                    // the same order as listings.
                    WPAListing listing =
                            (WPAListing) listingAdapter.listings.get(position);
                    if (checked) {
                        selectedListings.add(listing);
                    } else {
                        // List.remove drops the first listing equal to this one.
                        selectedListings.remove(listing);
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    contextualActionBarMode = null;
                    selectedListings.clear();
                }

            };
            listView.setMultiChoiceModeListener(multiChoiceModeListener);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        } else {
            // Returning true consumes the long press, so the same press does not also fire the
            // item click.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View selectedView, int position,
                                               long id) {
                    listingAdapter.onListingLongPress(position);

                    return true;
                }

            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {

                // Only enabled LISTING positions receive clicks, so the position is always inside
                // rows; the row runs the click listener given to it in refresh.
                listingAdapter.rows.get(position).handleOnClick(view);

            }
        });
        errorMessageTextView = (TextView) rootView.findViewById(R.id.errorMessageTextView);
        YellApplication.getApplication().setFontRecursive(rootView);

        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement ListingFragmentObserver, or this cast fails.
        businessListObserver = (ListingFragmentObserver) getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates the provider and requests the first page; later resumes keep
        // the provider and only redraw the existing rows.
        if (listingProvider == null) {
            listingProvider = getProviderByType(listingProviderType);
            listingAdapter.reload();

        } else {
            listingAdapter.notifyDataSetChanged();
        }
        // Paired with pause in onPause, so the provider is active only while the fragment is
        // resumed.
        listingProvider.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        listingProvider.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider is released in onDestroy, not onDestroyView, so it and its listings outlive
        // view recreation.
        disposeProvider();
    }

    /**
     * Trigger a removal of all currently displayed listings and request for new ones from the
     * provider.
     */
    public void reload() {
        // Clearing the failure flag first makes the trailing row a loading row again after the
        // reload.
        pageLoadFailed = false;
        listingAdapter.reload();
    }

    /**
     * Updates the currently displayed list of listings without asking for any new data.
     */
    public void refresh() {
        listingAdapter.refresh();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current type, which updateProvider may have changed since creation.
        outState.putSerializable(SAVED_PROVIDER_TYPE, listingProviderType);
        outState.putParcelable(SAVED_SEARCH_CRITERIA, searchCriteria);
    }

    /**
     * Update the Listing Provider for this fragment.  This method should only be called if the
     * fragment is fully instantiated.  Otherwise null pointers will occur when the fragments
     * internal callbacks are invoked.
     *
     * @param listingProviderType
     *         the type of {@link ListingProvider} for this fragment
     */
    public void updateProvider(ListingProvider.Type listingProviderType) {
        // getProviderByType builds a search provider from the current searchCriteria field.
        updateProvider(getProviderByType(listingProviderType));
    }

    /**
     * Update the Listing Provider for this fragment.  This method should only be called if the
     * fragment is fully instantiated.  Otherwise null pointers will occur when the fragments
     * internal callbacks are invoked.
     *
     * @param searchCriteria
     *         A {@link WPSearchCriteria} object used by the search provider to request the list
     *         of listings.
     */
    public void updateProvider(WPSearchCriteria searchCriteria) {
        // Stored so that onSaveInstanceState and later getProviderByType calls use the new
        // criteria.
        this.searchCriteria = searchCriteria;
        updateProvider(ListingProviderFactory.newSearchProvider(listingProviderObserver,
                                                                searchCriteria));
    }

    /**
     * Finishes the contextual action bar, if one is showing.
     */
    @SuppressLint("NewApi")
    public void clearCAB() {
        // The contextual action bar exists only on Honeycomb and later, and only while
        // contextualActionBarMode is set.
        if (AppUtils.hasHoneycomb() && contextualActionBarMode != null)
            contextualActionBarMode.finish();

    }

    /**
     * Implemented by ListingAdapter, whose requestRefresh just redraws the list.
     */
    public interface RefreshListener {
        public void requestRefresh();
    }

    /**
     * Callbacks the parent fragment must implement; onAttach casts the parent to this type.
     */
    public interface ListingFragmentObserver {
        /**
         * Fired when the listings are loaded.
         */
        public void onLoad();

        /**
         * Fired when the listings fail to load.
         *
         * @param pageNumber
         *         Page number during which the error occured
         */
        public void onError(int pageNumber);

        /**
         * Fired when a listing is selected.
         *
         * @param listing
         *         The selected listing
         */
        public void onListingSelected(WPAListing listing, int position, boolean isUserSelection);

        /**
         * Fired before the listings load with information about the request being executed as part
         * of the load.
         *
         * @param requested
         *         Is the listing request being made
         */
        public void beforeLoad(boolean requested);

        /**
         * Fired before a listing is deleted.
         */
        public void beforeDeleteListing();
    }

    /**
     * Clearing the reference after disposal lets the next onResume create a new provider.
     */
    private void disposeProvider() {
        if (listingProvider != null) {
            listingProvider.dispose();
            listingProvider = null;
        }
    }

    /**
     * Only SEARCH is handled; any other type throws IllegalArgumentException. Search providers use
     * the current searchCriteria.
     */
    private ListingProvider getProviderByType(ListingProvider.Type listingProviderType) {
        switch (listingProviderType) {
            case SEARCH: {
                return ListingProviderFactory.newSearchProvider(listingProviderObserver,
                                                                searchCriteria);
            }
            default:
                throw new IllegalArgumentException("Provider type " + this.listingProviderType +
                                                   " is not supported");
        }
    }

    /**
     * Updates the fragments {@link ListingProvider}
     *
     * @param provider
     *         the new provider
     */
    void updateProvider(ListingProvider provider) {
        // The old provider is disposed before the new one is stored. The new one is resumed at
        // once and pageNumber reset, then the adapter clears its rows and requests the first page.
        disposeProvider();
        listingProvider = provider;
        listingProvider.resume();
        // The type is taken from the provider itself so the saved state matches whatever provider
        // was passed in.
        listingProviderType = listingProvider.getType();
        pageNumber = 0;
        listingAdapter.reload();
    }

    private void showMessageIfListIsEmpty() {
        // The latest white-pages search response is read from the application-wide search model,
        // not from the provider.
        YMAWhitePagesSearchResponse response = YellApplication.getSearchWhitePagesModel().getSearchResponse();
        // Location validation applies only to SEARCH providers with a response and otherwise
        // counts as 0. Values 1 and 2 show the location-abroad message even when listings exist.
        short locationValidation =
                listingProvider.getType() == ListingProvider.Type.SEARCH && response != null ?
                        response.getMeta().getLocationValidation() : 0;
        if (locationValidation == 1 || locationValidation == 2) {
            errorMessageTextView.setText(R.string.search_result_location_abroad);
            errorMessageTextView.setVisibility(View.VISIBLE);
        }
        else if (listingAdapter.getCount() == 0) {

            // With no rows, the provider supplies its own empty-list text.
            errorMessageTextView.setText(listingProvider.getEmptyMessage(getActivity()));
            errorMessageTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the message's layout space, unlike GONE.
            errorMessageTextView.setVisibility(View.INVISIBLE);
        }
    }

    private ListingProvider getProvider() {
        // Throws through ValidationUtils if no provider is set, rather than failing later on a
        // null reference.
        ValidationUtils.notNull(listingProvider, "ListingProvider was null");
        return listingProvider;
    }

    private void handleRemove(final WPAListing listing) {
        // The parent is told before the provider removes the listing.
        businessListObserver.beforeDeleteListing();
        listingProvider.removeListing(listing);
    }

    private void notifySelection(WPAListing listing, int position, boolean isUserSelection) {

        businessListObserver.onListingSelected(listing, position, isUserSelection);

    }

    /**
     * Keeps the listings and a row per listing in the same order, and adds one trailing loading or
     * retry row while the provider reports more listings than are held. It also tracks the single
     * long-pressed row and the current selection.
     */
    final class ListingAdapter extends BaseAdapter implements RefreshListener, YMARow.WPAdapter {
        /**
         * Total number of listings the provider reports as available; getCount compares it with
         * listings.size() to decide on the trailing row.
         */
        private int availableListingsCount = 0;
        private List<WPAListing> listings;
        private final List<YMARow> rows = new ArrayList<YMARow>();
        /**
         * At most one row is long-pressed at a time; a new long press or click cancels the
         * previous one.
         */
        private YMARow longClickedRow;
        /**
         * Compared by reference in isSelected.
         */
        private WPAListing currentSelection;

        private ListingAdapter() {
        }

        /**
         * Clearing rows makes getCount return 0, so the list empties at once while the old
         * listings are kept; the parent gets the result of the new request in beforeLoad.
         */
        private void reload() {
            this.rows.clear();
            notifyDataSetChanged();
            businessListObserver.beforeLoad(getProvider().requestListings());
        }

        /**
         * Rebuilds every row from listings. Each row gets a remove callback and a click callback
         * bound to its own listing.
         */
        private void refresh() {
            rows.clear();
            if (listings != null) {
                for (int i = 0; i < listings.size(); i++) {
                    // Because rows was just cleared, this equals i; it is captured for the click
                    // callback.
                    final int position = rows.size();
                    final WPAListing listing = listings.get(i);
                    rows.add(new WPAListingRow(getActivity(), listing,
                                               new YMARow.RemoveListener() {
                                                   @Override
                                                   public void remove() {
                                                       handleRemove(listing);

                                                   }
                                               }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            analytics.onClickDetails(listing);
                            notifySelection(listing, position, true);

                        }
                    }));
                }
                // The redraw happens only when listings exist; with null listings the rows are
                // cleared without a redraw.
                notifyDataSetChanged();
            }
        }

        private void updateListings(List<WPAListing> listings, int availableListingsCount) {
            this.listings = listings;
            this.availableListingsCount = availableListingsCount;
            refresh();
        }

        @Override
        public int getCount() {
            // Example: 20 rows with 45 available gives 21, the extra being the trailing row; 45
            // rows with 45 available gives 45. Empty rows give 0 whatever is available, so no
            // trailing row appears and no paging starts.
            final int result;
            if (CollectionUtils.isEmpty(rows)) {
                result = 0;
            } else {
                result = rows.size();
                // One extra row for loading more or retrying
                if (this.availableListingsCount > this.listings.size()) {
                    return result + 1;
                }
            }
            return result;
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns enum ordinals, so the count must cover every ViewType value.
            return YMARow.ViewType.values().length;
        }

        private YMARow.ViewType getViewType(int position) {
            // Positions inside rows use that row's own type; the position after them is the retry
            // row after a failure, or the loading row otherwise.
            return rows != null && position <= rows.size() - 1 ? rows.get(position).getViewType()
                                                               : pageLoadFailed ? YMARow.ViewType.RETRY
                                                                                : YMARow.ViewType.LOADING_MORE;
        }

        @Override
        public int getItemViewType(int position) {
            YMARow.ViewType viewType = getViewType(position);
            return viewType.ordinal();
        }

        @Override
        public Object getItem(int position) {
            Object result;
            YMARow.ViewType viewType = getViewType(position);
            switch (viewType) {
                // Relies on listings and rows sharing positions; non-listing rows have no item.
                case LISTING:
                    if (listings == null) {
                        throw new IllegalStateException("Listings was not set first.");
                    } else if (CollectionUtils.isValidIndex(listings, position)) {
                        result = listings.get(position);
                    } else {
                        throw new ArrayIndexOutOfBoundsException(
                                "Attempted to access position '" + position +
                                "' from a list of size " + listings.size());
                    }
                    break;
                default:
                    result = null;
            }

            return result;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change when rows shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YMARow.ViewType viewType = getViewType(position);

            View positionView;

            switch (viewType) {
                case RETRY: {
                    positionView = getRetryRowView(convertView);
                    break;
                }
                case LOADING_MORE: {
                    // Drawing the loading row requests the next page, so the request starts when
                    // the trailing row scrolls into view. It runs each time this row is drawn.
                    ListingProvider provider = getProvider();
                    provider.requestListings();
                    positionView = getLoadingRow(convertView);
                    break;
                }
                case LISTING: {
                    // Recycled views arrive only for the same view type, so the row can reuse
                    // convertView.
                    positionView = rows.get(position).getView(convertView);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown viewType '" + viewType + "'");
            }
            return positionView;
        }

        private View getLoadingRow(View convertView) {
            // A recycled loading view is returned as is; only a new one is inflated and given the
            // app font.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.loading, null);
                YellApplication.getApplication().setFontRecursive(convertView);
            }
            return convertView;
        }

        private View getRetryRowView(View convertView) {

            if (convertView == null) {
                convertView =
                        getActivity().getLayoutInflater().inflate(R.layout.next_page_failed, null);
                // The retry listener is attached only when the view is inflated; a recycled retry
                // view keeps the listener it already has.
                View button = convertView.findViewById(R.id.retry_button);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flag is cleared and the list redrawn so the trailing row shows
                        // loading while the provider retries.
                        pageLoadFailed = false;
                        notifyDataSetChanged();
                        getProvider().requestListings();
                    }
                });
                YellApplication.getApplication().setFontRecursive(convertView);
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only LISTING rows are enabled, so the loading and retry rows cannot be clicked or
            // checked.
            return Arrays.asList(YMARow.ViewType.LISTING).contains(getViewType(position));
        }

        @Override
        public boolean isSelected(final WPAListing listing) {
            // Reference comparison: an equal but distinct listing object does not count as
            // selected.
            return this.currentSelection == listing;
        }

        @Override
        public void requestRefresh() {
            this.notifyDataSetChanged();
        }

        private void onListingClicked(WPAListing listing) {
            // Recording a selection also cancels any pending long press so only one row stays in
            // that state.
            this.currentSelection = listing;
            if (longClickedRow != null) {
                longClickedRow.cancelLongPress();
            }
        }

        private void onListingLongPress(int rowPosition) {
            // Long presses are ignored unless the provider allows deletion and the position is
            // inside rows; the previous long-pressed row is cancelled first.
            if (getProvider().areListingsDeletable()) {
                if (CollectionUtils.isValidIndex(rows, rowPosition)) {
                    if (longClickedRow != null) {
                        longClickedRow.cancelLongPress();
                    }
                    longClickedRow = rows.get(rowPosition);
                    longClickedRow.handleLongPress();
                }
            }
        }

    }
}
