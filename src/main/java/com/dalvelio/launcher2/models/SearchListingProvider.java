/*
 * Turns the shared search model into a ListingProvider for one set of criteria. newInstance
 * registers a model observer and a selection listener. Each model notification becomes a pending
 * postable, either results with a capped total or a failure. That postable is delivered at once,
 * or held while paused and delivered on resume. requestListings starts the search on the first
 * call and pages for more once results have arrived. dispose detaches both listeners, and
 * afterwards most methods throw IllegalStateException.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;

import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.util.Postable;
import com.dalvelio.launcher2.util.RequestResponseHolder;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMASearchMeta;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.List;
import java.util.Observable;

public class SearchListingProvider implements ListingProvider {
	private final SearchModel searchModel = YellApplication.getSearchModel();
	private final ListingProvider.Observer observer;
    private final Type type = Type.SEARCH;
	private final SearchCriteria criteria;

    private boolean searchResultsReceived = false;
    private boolean disposed = false;

    /** Flag to hold back results until the resume is issued. */
    private boolean paused = false;
    private Postable pendingPostable;

    private final java.util.Observer searchObserver = new java.util.Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            // Any state other than IDLE is reported as a failure. Notifications come from the
            // shared model and are not filtered by these criteria.
            switch (searchModel.getState()) {
            case IDLE: {
                final YMASearchMeta meta = searchModel.getSearchResponse().getMeta();
                final List<YMAListing> searchListings = searchModel.getCurrentListings();
                // Set only in the IDLE case, so after a failed first search requestListings
                // retries the initial search instead of paging.
                searchResultsReceived = true;
                // Caps the reported total: 250 listings gives 99, while 40 stays 40.
                final int totalListings = Math.min(meta.getListingCount(), 99);  // Limit to 99
                // Only the latest outcome is kept; a notification arriving while paused replaces
                // any earlier one that was not yet delivered.
                pendingPostable = new RequestResponseHolder(observer, searchListings, totalListings, meta.getPageNum());

                break;
            }
            default:
                pendingPostable = new ListingsFailedPostable(observer);
                break;
            }

            if (!paused) {
                postPendingListings();
            }
        }
    };

    private final SearchModel.SelectedListingListener selectedListingListener =
        new SearchModel.SelectedListingListener() {

        @Override
        public void onListingSelected(final YMAListing listing) {
            observer.listingSelected(listing);
        }
    };

    /**
     * Private so that listener registration happens only through newInstance. The observer must be
     * non-null.
     */
    private SearchListingProvider(SearchCriteria criteria, ListingProvider.Observer observer) {
        ValidationUtils.notNull(observer, "Observer was null.");
        this.criteria = criteria;
        this.observer = observer;
    }

    public static SearchListingProvider newInstance(SearchCriteria criteria, ListingProvider.Observer observer) {
        final SearchListingProvider mgr = new SearchListingProvider(criteria, observer);

        YellApplication.getSearchModel().addObserver(mgr.searchObserver);
        YellApplication.getSearchModel().addSelectedListingIndexChangeListener(mgr.selectedListingListener);

        return mgr;
    }

    @Override public boolean requestListings() {
        ensureNotDisposed();

        // The first call searches for the criteria; once results have arrived, later calls ask the
        // model for more. The model's return value is passed through.
        return !searchResultsReceived ?
                searchModel.requestSearch(criteria) :
                searchModel.requestMoreResults();
    }

    @Override public String getEmptyMessage(final Context context) {
        ensureNotDisposed();

        return context.getString(R.string.search_result_no_matches);
    }

    @Override public void removeListing(final YMAListing listing) {
        throw new UnsupportedOperationException("Can not remove search listings");
    }

    /**
     * White-pages listings are ignored here without an exception, unlike the overload above.
     */
    @Override public void removeListing(final WPAListing listing) {
    }

    @Override public Type getType() {
        ensureNotDisposed();

        return type;
    }

    /**
     * Must be called to detach from the shared model. It skips ensureNotDisposed, so a second call
     * only repeats the removals.
     */
    @Override public void dispose() {
        searchModel.deleteObserver(searchObserver);
        searchModel.removeSelectedListingIndexChangeListener(selectedListingListener);
        pendingPostable = null;
        disposed = true;
    }

    @Override public void setSelectedListing(final YMAListing listing) {
        ensureNotDisposed();

        searchModel.setSelectedListing(listing);
    }

    @Override public void setSelectedListing(final WPAListing listing) {
    }

    @Override public boolean areListingsDeletable() {
        ensureNotDisposed();

        return false;
    }

    @Override public void pause() {
        ensureNotDisposed();

        paused = true;
    }

    @Override public void resume() {
        ensureNotDisposed();

        paused = false;

        // This guard matters because postPendingListings needs a pending postable to exist.
        if (pendingPostable != null) {
            postPendingListings();
        }
    }

    @Override public int getIndex(final YMAListing listing) {
        ensureNotDisposed();

        // Returns -1 when the listing is not among the model's current listings.
        return searchModel.getCurrentListings().indexOf(listing);
    }

    private void ensureNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("This provider has already been disposed");
        }
    }

    private void postPendingListings() {
        // Cleared after posting so each outcome reaches the observer only once.
        pendingPostable.post();
        pendingPostable = null;
    }

    static final class ListingsFailedPostable implements Postable {
        private final Observer observer;

        public ListingsFailedPostable(final Observer observer) {
            this.observer = observer;
        }

        @Override public void post() {
            observer.updateListingsFailed();
        }
    }
}
