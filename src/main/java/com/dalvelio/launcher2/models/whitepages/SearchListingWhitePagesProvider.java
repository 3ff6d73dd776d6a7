/*
 * Adapts the shared white pages search model to ListingProvider for a single observer. newInstance
 * registers a model observer and a selection listener, and dispose unregisters both; most later
 * calls then throw IllegalStateException. Each model update becomes a Postable that either carries
 * listings or reports failure. While the provider is paused, the Postable is held and delivered on
 * resume, and only the newest one is kept. requestListings starts the search until a first
 * successful update arrives, then asks for further pages.
 */
package com.dalvelio.launcher2.models.whitepages;

import android.content.Context;

import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.launcher2.util.Postable;
import com.dalvelio.launcher2.util.WPRequestResponseHolder;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMASearchMeta;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.List;
import java.util.Observable;

/**
 * {@link ListingProvider} for white pages search listings.
 */
public class SearchListingWhitePagesProvider implements ListingProvider {

    private final ListingProvider.Type type = ListingProvider.Type.SEARCH;

    /**
     * Same instance that newInstance registers the listeners with, since both come from the same
     * application accessor.
     */
    private final SearchWhitePagesModel searchModel = YellApplication.getSearchWhitePagesModel();
    private final WPSearchCriteria criteria;

    /**
     * A newer model update replaces a result that has not been delivered yet.
     */
    private Postable pendingPostable;
    /**
     * Set on the first IDLE update; from then on requestListings pages instead of searching again.
     */
    private boolean searchStarted = false;

    private final ListingProvider.WPObserver observer;

    private boolean disposed = false;

    private boolean paused = false;

    /**
     * Private so that instances are created only through newInstance, which also registers the
     * listeners. criteria is not checked for null.
     */
    private SearchListingWhitePagesProvider(
            WPSearchCriteria criteria, ListingProvider.WPObserver listingObserver) {
        ValidationUtils.notNull(listingObserver, "Observer was null.");
        this.criteria = criteria;
        this.observer = listingObserver;
    }

    public static SearchListingWhitePagesProvider newInstance(
            WPSearchCriteria criteria, ListingProvider.WPObserver listingObserver) {
        SearchListingWhitePagesProvider provider = new SearchListingWhitePagesProvider(
                criteria, listingObserver);
        YellApplication.getSearchWhitePagesModel().addObserver(provider.modelObserver);
        YellApplication.getSearchWhitePagesModel().addSelectedListingIndexChangeListener(provider.selectionListener);
        return provider;
    }

    @Override
    public boolean requestListings() {
        ensureNotDisposed();
        // Returns the model's boolean: whether a search or page request is now sent or pending,
        // rather than a duplicate replay or no-op.
        return searchStarted ? searchModel.requestMoreResults() : searchModel
                .requestSearch(criteria);
    }

    @Override
    public String getEmptyMessage(Context context) {
        ensureNotDisposed();
        return context.getString(R.string.search_result_no_matches);
    }

    @Override
    public void removeListing(YMAListing listing) {
        throw new UnsupportedOperationException("Can not remove search listings");
    }

    @Override
    public void removeListing(WPAListing listing) {
        throw new UnsupportedOperationException("Can not remove search listings");
    }

    @Override
    public Type getType() {
        ensureNotDisposed();
        return type;
    }

    @Override
    public void dispose() {
        searchModel.deleteObserver(modelObserver);
        searchModel.removeSelectedListingIndexChangeListener(selectionListener);
        pendingPostable = null;
        disposed = true;
    }

    @Override
    public void setSelectedListing(YMAListing listing) {
        throw new UnsupportedOperationException("Can not select YMAListing listings");
    }

    @Override
    public void setSelectedListing(WPAListing listing) {
        ensureNotDisposed();
        searchModel.setSelectedListing(listing);
    }

    @Override
    public boolean areListingsDeletable() {
        ensureNotDisposed();
        return false;
    }

    @Override
    public void pause() {
        ensureNotDisposed();
        paused = true;
    }

    @Override
    public void resume() {
        ensureNotDisposed();
        paused = false;
        // Delivers a result that arrived while the provider was paused.
        if (pendingPostable != null) {
            postPendingListings();
        }
    }
    
    @Override
    public int getIndex(YMAListing listing) {
        ensureNotDisposed();
        // Returns -1 when the listing is not in the model's accumulated list.
        return searchModel.getCurrentListings().indexOf(listing);
    }

    private void ensureNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("This provider has already been disposed");
        }
    }

    private final java.util.Observer modelObserver = new java.util.Observer() {

        @Override
        public void update(Observable observable, Object arg) {
            // Any state other than IDLE, such as ERROR, is posted as a failure.
            switch (searchModel.getState()) {
            case IDLE:
                YMASearchMeta searchMeta = searchModel.getSearchResponse().getMeta();
                List<WPAListing> listings = searchModel.getCurrentListings();
                searchStarted = true;
                // Caps the reported total at 99, e.g. 250 results are reported as 99.
                int maxListCount = Math.min(searchMeta.getListingCount(), 99);
                pendingPostable = new WPRequestResponseHolder(
                        observer, listings, maxListCount, searchMeta.getPageNum());
                break;
            default:
                pendingPostable = new ListingsFailedPoster(observer);
                break;
            }
            // While paused, the result waits in pendingPostable until resume.
            if (!paused) {
                postPendingListings();
            }
        }

    };

    /**
     * Cleared after posting so the same result is never delivered twice.
     */
    private void postPendingListings() {
        pendingPostable.post();
        pendingPostable = null;
    }

    final static class ListingsFailedPoster implements Postable {
        private final WPObserver listingsObserver;

        public ListingsFailedPoster(WPObserver observer) {
            this.listingsObserver = observer;
        }

        @Override
        public void post() {
            listingsObserver.updateListingsFailed();
        }
    }

    /**
     * Forwards every selection on the shared model, including selections made through other
     * providers on the same model.
     */
    private final SearchWhitePagesModel.SelectedListingListener selectionListener = new SearchWhitePagesModel.SelectedListingListener() {
        @Override
        public void onListingSelected(WPAListing listing) {
            observer.listingSelected(listing);
        }
    };
}
