/*
 * Identifies one listing by the model that holds it and by its listing id, so it can travel
 * between screens as a Parcelable and be looked up again later. The static factories build a
 * pointer from a listing object. getListing and getListingWP resolve it back through the matching
 * model reached via YellApplication. writeToParcel and the private Parcel constructor carry the
 * two fields across.
 */
package com.dalvelio.launcher2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.util.ListingUtils;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

/**
 * A pointer to a listing that is understood by all models
 */
public final class ListingPointer implements Parcelable {

    /**
     * Names the model a pointer resolves against; getListing has a branch for each constant, while
     * getListingWP resolves only SEARCH.
     */
    public enum ModelType {
        SINGLE_LISTING, SEARCH, HISTORY, FAVOURITES, DEEP_INDEXING;
    }

    private final ModelType modelType;

    /**
     * Key for the lookup in the model; the SINGLE_LISTING branch of getListing does not use it.
     */
    private final String listingId;

    /**
     * Copies the listing id and keeps the given type; a null modelType throws NullPointerException
     * from the switch rather than reaching the default branch.
     */
    public static ListingPointer newListingPointer(ModelType modelType, YMAListing listing) {
        switch (modelType) {
            case SINGLE_LISTING:
                return new ListingPointer(ModelType.SINGLE_LISTING, listing.getListingId());
            case SEARCH:
                return new ListingPointer(ModelType.SEARCH, listing.getListingId());
            case HISTORY:
                return new ListingPointer(ModelType.HISTORY, listing.getListingId());
            case FAVOURITES:
                return new ListingPointer(ModelType.FAVOURITES, listing.getListingId());
            case DEEP_INDEXING:
                return new ListingPointer(ModelType.DEEP_INDEXING, listing.getListingId());
            default:
                throw new IllegalArgumentException("Unsupported modelType '" + modelType + "'");
        }
    }

    /**
     * Created from a white pages listing.
     */
    public static ListingPointer newListingPointer(ModelType modelType, WPAListing listing) {
        // HISTORY or FAVOURITES throws IllegalArgumentException here, and SINGLE_LISTING or
        // DEEP_INDEXING pointers built here still cannot be resolved by getListingWP.
        switch (modelType) {
            case SINGLE_LISTING:
                return new ListingPointer(ModelType.SINGLE_LISTING, listing.getListingId());
            case SEARCH:
                return new ListingPointer(ModelType.SEARCH, listing.getListingId());
            case DEEP_INDEXING:
                return new ListingPointer(ModelType.DEEP_INDEXING, listing.getListingId());
            default:
                throw new IllegalArgumentException("Unsupported modelType '" + modelType + "'");
        }
    }

    public static final String BUNDLE_ID_LISTING_POINTER = "listing_pointer";

    public ListingPointer(ModelType modelType, String listingId) {
        this.modelType = modelType;
        this.listingId = listingId;
    }

    public ModelType getModelType() {
        return modelType;
    }

    /**
     * Resolves on every call, so the result reflects the model's current contents. SINGLE_LISTING
     * returns whatever listing the single-listing model holds, ignoring listingId. DEEP_INDEXING
     * builds a listing from the id with ListingUtils instead of reading a model.
     */
    public YMAListing getListing() {
        switch (modelType) {
            case SINGLE_LISTING:
                return YellApplication.getSingleListingRequestModel().getListing();
            case SEARCH:
                return YellApplication.getSearchModel().getListing(listingId);
            case HISTORY:
                return YellApplication.getHistoryModel().getListing(listingId);
            case FAVOURITES:
                return YellApplication.getFavouritesModel().getListing(listingId);
            case DEEP_INDEXING:
                return ListingUtils.getBlankSummaryListing(listingId);
            default:
                throw new IllegalArgumentException("Unsupported modelType '" + modelType + "'");
        }
    }

    /**
     * Only SEARCH pointers resolve, through the white pages search model; any other type throws
     * IllegalArgumentException.
     */
    public WPAListing getListingWP() {
        switch (modelType) {
            case SEARCH:
                return YellApplication.getSearchWhitePagesModel().getListing(listingId);
            default:
                throw new IllegalArgumentException("Unsupported modelType '" + modelType + "'");
        }
    }

    @Override
    public String toString() {
        return "ListingPointer[modelType:" + modelType + ",listingId:" + listingId + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order must match the reads in the Parcel constructor: model type first, then id.
        out.writeSerializable(modelType);
        out.writeString(listingId);
    }

    /**
     * Required by Parcelable so the framework can rebuild pointers, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<ListingPointer> CREATOR
            = new Parcelable.Creator<ListingPointer>() {

        @Override
        public ListingPointer createFromParcel(Parcel in) {
            return new ListingPointer(in);
        }

        @Override
        public ListingPointer[] newArray(int size) {
            return new ListingPointer[size];
        }
    };

    private ListingPointer(Parcel in) {
        // The enum was written with writeSerializable, so it is read back the same way and cast.
        modelType = (ModelType)in.readSerializable();
        listingId = in.readString();
    }
}
