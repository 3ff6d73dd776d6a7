/*
 * Builds ListingProvider instances, choosing the implementation from a provider type or from the
 * kind of observer and search criteria passed in.
 */
package com.dalvelio.launcher2.models;

import com.dalvelio.launcher2.models.whitepages.SearchListingWhitePagesProvider;
import com.dalvelio.launcher2.models.whitepages.WPSearchCriteria;

/**
 * Creates instances of {@link ListingProvider}s
 */
public final class ListingProviderFactory {

    /**
     * Only FAVOURITES and HISTORY are built here; SEARCH and SINGLE_LISTING throw, and search
     * providers come from newSearchProvider, which takes criteria.
     */
    public static ListingProvider newProviderByType(ListingProvider.Observer observer, ListingProvider.Type type) {
        switch (type) {
            case FAVOURITES:
                return FavouritesListingProvider.create(observer);
            case HISTORY:
                return HistoryListingProvider.create(observer);
            default:
                throw new IllegalArgumentException("Provider type " + type + " is not supported");
        }
    }

    public static ListingProvider newSearchProvider(ListingProvider.Observer observer, SearchCriteria searchCriteria) {
        return SearchListingProvider.newInstance(searchCriteria, observer);
    }

    /**
     * The compiler picks this overload for WPObserver and WPSearchCriteria arguments, giving a
     * white pages search provider.
     */
    public static ListingProvider newSearchProvider(ListingProvider.WPObserver observer, WPSearchCriteria searchCriteria) {
        return SearchListingWhitePagesProvider.newInstance(searchCriteria, observer);
    }

    /**
     * Static methods only; the private constructor blocks instantiation.
     */
    private ListingProviderFactory() {}

}
