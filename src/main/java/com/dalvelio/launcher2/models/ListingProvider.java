/*
 * Declares the contract for models that load pages of listings, plus the callback interfaces
 * through which they report pages, failures, selection and changes. Business listings go to
 * Observer and white pages listings to WPObserver, while the paired overloads of
 * setSelectedListing and removeListing accept either kind.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;

import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.List;

/**
 * A model that provides a page of {@link YMAListing} instances
 */
public interface ListingProvider {

    /**
     * Each constant carries a fixed integer, so a type can be stored as an int and restored with
     * fromInt; unlike ListingPointer.ModelType there is no DEEP_INDEXING.
     */
    public enum Type {
        FAVOURITES(0), HISTORY(1), SEARCH(2), SINGLE_LISTING(3);

        private final int typeValue;

        private Type(int type) {
            this.typeValue = type;
        }

        public int toInteger() {
            return this.typeValue;
        }

        /**
         * Linear search over the constants. For example, 2 gives SEARCH, while any value outside 0
         * to 3 throws IllegalArgumentException instead of returning null.
         */
        public static Type fromInt(int type) {
            for (Type value : Type.values()) {
                if (value.typeValue == type) {
                    return value;
                }
            }

            throw new IllegalArgumentException("type '" + type + "' not supported");
        }
    }

    public Type getType();

    public int getIndex(YMAListing listing);

    public void dispose();

    public boolean requestListings();

    public void setSelectedListing(YMAListing listing);

    public void setSelectedListing(WPAListing listing);

    public void removeListing(YMAListing listing);

    public void removeListing(WPAListing listing);

    public boolean areListingsDeletable();

    public String getEmptyMessage(Context context);

    public void pause();

    public void resume();

    /**
     * Listener for something that contains a page of YMAListings
     */
    public interface Observer {
        /**
         * Delivers one page of listings together with its page number and the total page count.
         */
        public void updateListings(final List<YMAListing> listings, int page, int pages);
        public void updateListingsFailed();
        public void listingSelected(YMAListing listing);
        public void listingsModified(boolean listingRemoved);
    }

    /**
     * Listener for something that contains a page of WPAListings
     */
    public interface WPObserver {
        public void updateListings(final List<WPAListing> listings, int page, int pages);
        public void updateListingsFailed();
        public void listingSelected(WPAListing listing);
        public void listingsModified(boolean listingRemoved);
    }
}
