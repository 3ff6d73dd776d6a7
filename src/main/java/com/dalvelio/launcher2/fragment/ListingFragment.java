package com.dalvelio.launcher2.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.models.ListingProviderFactory;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.models.SearchModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.YMAListingRow;
import com.dalvelio.launcher2.ui.YMARow;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.request.search.YMASearchResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {@link ListView} fragment that provides support for loading pages of data. This can be configured to interact with
 * a {@link ListingProvider}.
 */
public final class ListingFragment extends YellFragment {

    /**
     * Tag under which this fragment can be registered and looked up.
     */
    public static final String TAG = ListingFragment.class.getName();

    private static final String ARG_PROVIDER_TYPE  = "provider_type";
    private static final String ARG_SEARCH_CRITERA = "searchCriteria";

    private final Analytics   analytics   = YellApplication.getAnalytics();
    private final SearchModel searchModel = YellApplication.getSearchModel();

    private ListingProvider.Type listingProviderType;
    private SearchCriteria searchCriteria;

    private boolean pageLoadFailed = false;
    private int pageNumber = 0;

    private ListView   listView;
    private TextView   errorMessageTextView;
    private ImageView favouritesHeart;

    private ListingAdapter listingAdapter;

    private ListingFragmentObserver businessListObserver;
    private ListingProvider listingProvider;

    private List<YMAListing> selectedListings = new ArrayList<YMAListing>();

    private android.view.ActionMode contextualActionBarMode;


    /**
     * Listener which is notified when the parent {@link Fragment} must be aware of listing interactions.
     */
    public static interface ListingFragmentObserver {

        /**
         * Notify that the listing with the specified {@code selectedListing} was selected by the user.
         *
         * @param selectedListing the {@link YMAListing} the user selected
         * @param position the position in the list of listings
         * @param isUserSelected true if the user selected the listing
         */
        public void onListingSelected(YMAListing selectedListing, int position, boolean isUserSelected);

        /**
         * Notify the parent that a delete action has been called.
         */
        public void beforeDeleteListing();

        /**
         * Notify the parent that a load call has been requested.
         *
         * @param dataRequested the result of requesting listings from the provider
         */
        public void beforeLoad(boolean dataRequested);

        /**
         * Notify the parent that the load Listings call has successfully finished.
         */
        public void onLoad();

        /**
         * Notify the parent that an error occurred.
         *
         * @param pageNumber the page that failed
         */
        public void onError(int pageNumber);
    }

    /**
     * Signals a request to refresh the entire view.
     */
    public static interface RefreshListener {

        public void requestRefresh();
    }

    /**
     * Receives provider callbacks. A failure sets pageLoadFailed so that the extra footer row is
     * drawn as RETRY instead of LOADING_MORE. The redraw after it swaps that footer in.
     */
    private final ListingProvider.Observer listingProviderObserver =
            new ListingProvider.Observer() {

        /** {@inheritDoc} */
        @Override
        public void updateListingsFailed() {
            pageLoadFailed = true;
            // Reports the page number stored by the last successful update, or 0 after a provider
            // swap.
            businessListObserver.onError(pageNumber);
            listingAdapter.notifyDataSetChanged();
        }

        /** {@inheritDoc} */
        @Override
        public void updateListings(List<YMAListing> listings, int availableCount, int pageNumber) {
            // The field is shadowed by the parameter, so the outer instance is named explicitly.
            ListingFragment.this.pageNumber = pageNumber;
            listingAdapter.updateListings(listings, availableCount);
            // This may replace the provider (coverage retry) before the parent is told that
            // loading finished.
            showMessageIfListIsEmpty();
            businessListObserver.onLoad();
        }

        @Override
        public void listingsModified(boolean isAdd) {
            // Adding to a history or favourites provider requests all listings again. A search
            // provider, or a removal, only rebuilds rows from the listings already held.
            if (isAdd && listingProvider.getType() != ListingProvider.Type.SEARCH) {
                reload();
            } else {
                refresh();
            }
        }

        /** {@inheritDoc} */
        @Override
        public void listingSelected(YMAListing listing) {
            // Listings from another provider are ignored. The check uses the list's equality test,
            // not identity.
            if (listingAdapter.listings.contains(listing)) {
                listingAdapter.onListingClicked(listing);
                listingAdapter.notifyDataSetChanged();
            }
        }
    };

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    /**
     * When the delete option is clicked in the {@link android.view.ActionMode}, we need to start the process of deleting our selected listings.
     */
    private void deleteSelectedListings() {
        // Each listing is removed one by one. The selection is then emptied so the next contextual
        // action bar starts with nothing checked.
        businessListObserver.beforeDeleteListing();
        for (YMAListing listing: selectedListings) {
            listingProvider.removeListing(listing);
        }
        selectedListings.clear();
    }

    /**
     * Creates a new instance using the specified {@code type}
     *
     * @param type the {@link ListingProvider.Type}
     * @return the newly created {@link ListingFragment}
     */
    public static ListingFragment newInstance(ListingProvider.Type type) {
        // The type goes into the arguments, so onCreate can read it even on first creation. Search
        // criteria are left absent here.
        final ListingFragment fragment = new ListingFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_PROVIDER_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance using the specified {@code type} and {@code searchCriteria}.
     *
     * @param type the {@link ListingProvider.Type}
     * @param searchCriteria the {@link SearchCriteria}
     * @return the newly created {@link ListingFragment}
     */
    public static ListingFragment newInstance(ListingProvider.Type type, SearchCriteria searchCriteria) {
        final ListingFragment fragment = new ListingFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_PROVIDER_TYPE, type);
        args.putParcelable(ARG_SEARCH_CRITERA, searchCriteria);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation there is no saved state, so the arguments are read instead. Both
        // bundles use the same keys, because onSaveInstanceState writes them.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        listingProviderType = (ListingProvider.Type) savedInstanceState.getSerializable(ARG_PROVIDER_TYPE);
        // A provider type is required. Search criteria may be null.
        ValidationUtils.notNull(listingProviderType, "ListingProviderType was null");
        searchCriteria = savedInstanceState.getParcelable(ARG_SEARCH_CRITERA);

        // The adapter is created here, not with the view, so it outlives view recreation. Its
        // first load waits for onResume, when a provider exists.
        listingAdapter = new ListingAdapter();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listing_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.biz_list);

        listView.setAdapter(listingAdapter);

        // From Honeycomb the list uses the multi-select contextual action bar. Older platforms
        // fall back to per-row long press.
        if (AppUtils.hasHoneycomb()) {

            listView.setMultiChoiceModeListener(new ListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                    // The position indexes listings directly, which holds because listing rows
                    // fill positions 0 to n-1 ahead of the footer.
                    YMAListing listing = listingAdapter.listings.get(position);

                    if (checked) {
                        selectedListings.add(listing);
                    } else {
                        selectedListings.remove(listing);                    }
                }

                @Override
                public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                    contextualActionBarMode = mode;
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.contextual_delete_menu, menu);

                    // Returning false cancels the action mode, so providers whose listings are not
                    // deletable never show the delete bar.
                    return listingProvider != null && listingProvider.areListingsDeletable();
                }

                @Override
                public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                    // False signals that the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                    boolean ret = false;
                    switch (item.getItemId()) {
                        case R.id.menu_delete:

                            deleteSelectedListings();
                            mode.finish();
                            ret = true;
                            break;
                    }
                    return ret;
                }

                @Override
                public void onDestroyActionMode(android.view.ActionMode mode) {
                    // Cleared so clearCAB does not finish an action mode that has already ended.
                    contextualActionBarMode = null;
                    selectedListings.clear();
                }
            });

            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        } else {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    listingAdapter.onListingLongPress(position);
                    return true;
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only listing rows reach here, because isEnabled disables the footer row, which
                // has no entry in rows.
                YMARow row = listingAdapter.rows.get(position);
                row.handleOnClick(view);
            }
        });
        errorMessageTextView = (TextView) rootView.findViewById(R.id.errorMessageTextView);
        favouritesHeart = (ImageView) rootView.findViewById(R.id.result_icon_heart);

        YellApplication.getApplication().setFontRecursive(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement ListingFragmentObserver, or this cast throws
        // ClassCastException. Without a parent fragment the observer stays null.
        businessListObserver = (ListingFragmentObserver) this.getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The provider is created once, on the first resume, and kept across pause and resume.
        // Later resumes only redraw.
        if (listingProvider == null) {
            listingProvider = getProviderByType(listingProviderType);
            listingAdapter.reload();
        } else {
            listingAdapter.notifyDataSetChanged();
        }
        // Every resume is paired with the pause in onPause.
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
        disposeProvider();
    }

    /**
     * Clears the page load failure and reloads the listings.
     */
    public void reload() {
        pageLoadFailed = false;
        listingAdapter.reload();
    }

    /**
     * Refreshes the listing rows.
     */
    public void refresh() {
        listingAdapter.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument keys so that onCreate restores them through the same path.
        outState.putSerializable(ARG_PROVIDER_TYPE, listingProviderType);
        outState.putParcelable(ARG_SEARCH_CRITERA, searchCriteria);
    }

    /**
     * Updates the {@link com.dalvelio.launcher2.models.ListingProvider}.
     *
     * @param type  the {@link com.dalvelio.launcher2.models.ListingProvider.Type}
     */
    public void updateProvider(final ListingProvider.Type type) {
        updateProvider(getProviderByType(type));
    }

    /**
     * Updates the {@link com.dalvelio.launcher2.models.ListingProvider} with a {@link com.dalvelio.launcher2.models.SearchCriteria}.
     * The applied provider is a search provider.
     *
     * @param searchCriteria the SearchCriteria
     */
    public void updateProvider(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;

        updateProvider(ListingProviderFactory.newSearchProvider(listingProviderObserver, searchCriteria));
    }

    /**
     * Clears the {@link android.view.ActionMode}.
     */
    @SuppressLint("NewApi")
    public void clearCAB() {
        if (AppUtils.hasHoneycomb() && contextualActionBarMode != null) {
            contextualActionBarMode.finish();
        }
    }

    /**
     * Disposes the {@link ListingProvider}.
     */
    private void disposeProvider() {

        if (listingProvider != null) {
            listingProvider.dispose();
            listingProvider = null;
        }
    }

    /**
     * SEARCH builds from the current searchCriteria field, which may still be null.
     */
    private ListingProvider getProviderByType(final ListingProvider.Type type) {
        ListingProvider listingProvider;

        switch (type) {
            case HISTORY:
                listingProvider = ListingProviderFactory.newProviderByType(listingProviderObserver, type);
                break;

            case FAVOURITES:
                listingProvider = ListingProviderFactory.newProviderByType(listingProviderObserver, type);
                break;

            case SEARCH:
                listingProvider = ListingProviderFactory.newSearchProvider(listingProviderObserver, searchCriteria);
                break;

            default:
                throw new IllegalArgumentException("Provider type " + listingProviderType + " is not supported");
        }

        return listingProvider;
    }

    /**
     * Order matters. The old provider is disposed first so it stops calling back. The new one is
     * resumed before reload requests listings from it. The page count restarts at 0.
     */
    void updateProvider(ListingProvider newListingProvider) {

        disposeProvider();
        listingProvider = newListingProvider;
        listingProvider.resume();
        listingProviderType = listingProvider.getType();
        pageNumber = 0;
        pageLoadFailed = false;
        listingAdapter.reload();
    }

    /**
     * Displays an error message if the search location failed validation, retries an empty search with coverage
     * enabled, or shows the provider's empty message when there are no listings.
     */
    private void showMessageIfListIsEmpty() {
        // The heart is hidden by default and only shown for an empty favourites list.
        favouritesHeart.setVisibility(View.GONE);

        YMASearchResponse searchResponse = YellApplication.getSearchModel().getSearchResponse();
        // Both values start at 0, so non-search providers or a missing response never show the
        // location message.
        short invalidLocationOutsideCountry = 0;
        short invalidLocationNoCoverage = 0;

        if (listingProvider.getType() == ListingProvider.Type.SEARCH && searchResponse != null) {
            final short locationValidation = searchResponse.getMeta().getLocationValidation();

            invalidLocationOutsideCountry = locationValidation;
            invalidLocationNoCoverage = locationValidation;
        }

        // A location validation value of 1 or 2 shows the abroad message, whatever the listing
        // count.
        if (invalidLocationOutsideCountry == 1 || invalidLocationNoCoverage == 2) {
            errorMessageTextView.setText(R.string.search_result_location_abroad);
            errorMessageTextView.setVisibility(View.VISIBLE);
        }
        else if (listingAdapter.getCount() == 0 && listingProvider.getType() == ListingProvider.Type.SEARCH
                && hasCoverageEmpty()) {
            searchCriteria = new SearchCriteria.Builder(searchCriteria).setCoverage(true).setSecondTime(true).build();

            updateProvider(searchCriteria);
        }
        else if (listingAdapter.getCount() == 0) {
            errorMessageTextView.setText(listingProvider.getEmptyMessage(getActivity()));
            errorMessageTextView.setVisibility(View.VISIBLE);

            if (listingProvider.getType() == ListingProvider.Type.FAVOURITES) {
                favouritesHeart.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE keeps the message's layout space, unlike GONE.
            errorMessageTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null criteria never trigger the coverage retry.
     */
    private boolean hasCoverageEmpty() {
        return searchCriteria != null && !searchCriteria.isCoverage();
    }

    /**
     * Gets the {@link ListingProvider}.
     *
     * @return the {@link ListingProvider}
     */
    private ListingProvider getProvider() {
        // Throws before the first onResume and after onDestroy, when no provider is set.
        ValidationUtils.notNull(listingProvider, "ListingProvider was null");

        return listingProvider;
    }

    /**
     * Handles the remove state of a {@link YMAListing}.
     *
     * @param listing the {@link YMAListing}
     */
    private void handleRemove(YMAListing listing) {
        // The parent is told before removal, so it hears of the delete before any provider
        // callback that the removal triggers.
        businessListObserver.beforeDeleteListing();
        listingProvider.removeListing(listing);
    }

    /**
     * Handles the selected YMAListing.
     *
     * @param listing the YMAListing to notify
     * @param position the adapter position of the listing
     * @param isUserSelected true if the user selected the listing
     */
    private void notifySelection(YMAListing listing, int position, boolean isUserSelected) {
        businessListObserver.onListingSelected(listing, position, isUserSelected);
    }

    /**
     * An {@link android.widget.Adapter} class that provides the ability to manage the rows of the listings as if they
     * were one complete unit.
     *
     * Outlined briefly below is the list of views used:
     * <ul>
     * <li>View[0 -> n-1]: The listings</li>
     * <li>View[n]: Row presenting a loading indicator, specifically if more data is loading</li>
     * <li>View[n]: Row presenting an error, specifically if page loading failed and the ability to retry is possible</li>
     * </ul>
     */
    final class ListingAdapter extends BaseAdapter implements RefreshListener, YMARow.Adapter {

        // The current list of YMAListings for this fragment.
        private List<YMAListing> listings;
        private YMARow longClickedRow;

        private YMAListing currentSelection;

        /**
         * Total the provider can supply. While above the listings held, getCount adds one footer
         * row.
         */
        private int availableListingsCount =  0;
        private final List<YMARow> rows = new ArrayList<YMARow>();

        /**
         * Reloads the adapter. This method empties the {@code rows} for re-creation and then makes a request for
         * all listings.
         */
        private void reload() {
            // Emptying rows makes getCount return 0, with no footer, until listings arrive. The
            // parent receives the result of the request.
            this.rows.clear();
            notifyDataSetChanged();
            businessListObserver.beforeLoad(getProvider().requestListings());
        }

        /**
         * Rebuilds the rows from the current listings.
         */
        private void refresh() {
            rows.clear();
            if (listings != null) {
                for (int i = 0; i < listings.size(); i++) {
                    // Equal to i, since one row is added per listing. It is captured per row for
                    // the selection callback.
                    final int position = rows.size();
                    final YMAListing listing = listings.get(i);
                    rows.add(new YMAListingRow(getActivity(), listing, new YMARow.RemoveListener() {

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

                // With no listings yet, rows stay empty and no redraw is sent.
                notifyDataSetChanged();
            }
        }

        /**
         * Sets all the listings for this adapter. This method will also force the update of the adapter.
         *
         * @param listings the new listings to use
         * @param availableListingsCount the number of listings the provider will be able to retrieve
         */
        private void updateListings(List<YMAListing> listings, int availableListingsCount) {
            this.listings = listings;
            this.availableListingsCount = availableListingsCount;
            refresh();
        }

        @Override
        public int getCount() {
            int count = 0;

            // Empty rows give 0 even when more listings are available, so no loading row appears
            // before the first page. For example, 20 listings with 45 available gives 21, and
            // position 20 is the footer.
            if (!CollectionUtils.isEmpty(rows)) {
                count = rows.size();

                if (availableListingsCount > listings.size()) {
                    ++count; // Adjust to account for the loading extra row - either error or loading...
                }
            }
            return count;
        }

        @Override
        public int getViewTypeCount() {
            return YMARow.ViewType.values().length;
        }

        private YMARow.ViewType getViewType(int position) {
            // Positions past the last row map to the footer type. pageLoadFailed decides between
            // RETRY and LOADING_MORE.
            return (rows != null && position <= rows.size() - 1)
                    ? rows.get(position).getViewType()
                            : (pageLoadFailed) ? YMARow.ViewType.RETRY : YMARow.ViewType.LOADING_MORE;
        }

        @Override
        public int getItemViewType(int position) {
            return getViewType(position).ordinal();
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            final YMARow.ViewType viewType = getViewType(position);

            switch (viewType) {
                case LISTING:
                    if (listings == null) {
                        throw new IllegalStateException("Listings was not set first.");
                    }

                    // Relies on listing rows sharing indexes with listings.
                    if (CollectionUtils.isValidIndex(listings, position)) {
                        item = listings.get(position);
                    } else {
                        throw new ArrayIndexOutOfBoundsException("Attempted to access position '" + position
                                + "' from a list of size " + listings.size());
                    }
                    break;
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final YMARow.ViewType viewType = getViewType(position);
            View view;

            switch (viewType) {
                case LISTING:
                    rows.get(position).setContext(getActivity());
                    view = rows.get(position).getView(convertView);
                    break;

                case LOADING_MORE:
                    // Drawing the loading footer requests the next page. This happens every time
                    // the footer is drawn, which gives paging on scroll.
                    getProvider().requestListings();
                    view = getLoadingRow(convertView);
                    break;

                case RETRY:
                    view = getRetryRowView(convertView);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown viewType '" + viewType + "'");
            }

            return view;
        }

        /**
         * Gets the loading view.
         *
         * @param convertView the {@link android.view.View}
         * @return the loading view
         */
        private View getLoadingRow(View convertView) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.loading, null);
                YellApplication.getApplication().setFontRecursive(convertView);
            }

            return convertView;
        }

        /**
         * Gets the retry view
         *
         * @param convertView the {@link android.view.View}
         * @return the retry view
         */
        private View getRetryRowView(View convertView) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.next_page_failed, null);
                convertView.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the failure turns the footer back into the loading row before
                        // the next page is requested.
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
            // Only listing rows are clickable. The footer must stay disabled so onItemClick never
            // indexes past rows.
            return Arrays.asList(YMARow.ViewType.LISTING).contains(getViewType(position));
        }

        @Override
        public boolean isSelected(YMAListing listing) {
            // Compared by identity, not equality.
            return currentSelection == listing;
        }

        @Override
        public void requestRefresh() {
            notifyDataSetChanged();
        }

        /**
         * Handles the click state of a {@link YMAListing}.
         *
         * @param listing the {@link YMAListing}
         */
        private void onListingClicked(YMAListing listing) {
            currentSelection = listing;

            // A click ends any pending long press, so a row does not stay in its removal state.
            if (longClickedRow != null) {
                longClickedRow.cancelLongPress();
            }
        }

        /**
         * Handles the click and hold state of a {@link YMAListing}.
         *
         * @param position the {@link YMAListing} position
         */
        private void onListingLongPress(int position) {
            // Long press does nothing unless listings are deletable. Any earlier long-pressed row
            // is cancelled first, so only one row is in that state at a time.
            if (getProvider().areListingsDeletable() && CollectionUtils.isValidIndex(rows, position)) {
                if (longClickedRow != null) {
                    longClickedRow.cancelLongPress();
                }

                longClickedRow = rows.get(position);
                longClickedRow.handleLongPress();
            }
        }
    }
}
