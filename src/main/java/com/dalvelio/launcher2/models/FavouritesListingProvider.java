/*
 * Adapts the shared FavouritesModel to the ListingProvider interface. It loads favourites
 * asynchronously, forwards model change and selection events to the supplied Observer, and holds
 * back load results while paused. The model observer is attached only in resume and detached in
 * pause and dispose, so the caller must resume before change events arrive. After dispose, every
 * method except dispose throws IllegalStateException.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.util.ListingUtils;
import com.dalvelio.launcher2.util.Postable;
import com.dalvelio.launcher2.util.RequestResponseHolder;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.Vector;

public final class FavouritesListingProvider implements ListingProvider {
	private final FavouritesModel favouritesModel;
	private final Type type;
	private final Observer observer;

	private boolean disposed, paused;
	/**
	 * Relays model callbacks unchanged to the provider's observer; a single instance lets the same
	 * object be added and removed.
	 */
	private final FavouritesModel.SavedBusinessObserver modelObserver = new FavouritesModel.SavedBusinessObserver() {
		@Override
		public void modelModified(final boolean shouldDrawEmptyListMsg) {
			observer.listingsModified(shouldDrawEmptyListMsg);
		}

		@Override
		public void listingSelected(final YMAListing selectedListing) {
			observer.listingSelected(selectedListing);
		}
	};
	/**
	 * The latest undelivered load result; a newer one replaces it, so only the last result is
	 * posted on resume.
	 */
	private Postable pendingResponse;

	private FavouritesListingProvider(final Observer observer) {
		super();
		favouritesModel = YellApplication.getFavouritesModel();
		type = Type.FAVOURITES;
		disposed = false;
		paused = false;
		ValidationUtils.notNull(observer, "Observer was null.");
		this.observer = observer;
	}

	static FavouritesListingProvider create(final Observer observer) {
		return new FavouritesListingProvider(observer);
	}

	@Override
	public boolean requestListings() {
		ensureNotDisposed();
		// The sort order is read from settings on each request, so a changed setting applies to
		// the next load.
		final HistoryFavouritesSortOrder sortOrder = YellApplication.getSettingsModel().getSavedSort();
		favouritesModel.requestFavourites(new FavouritesModel.OnUpdateListings() {
			@Override
			public void updateListings(final Vector<YMAListing> favourites) {
				// Runs when the model's load task finishes; the result is kept and posted now, or
				// on resume if the provider is paused.
				pendingResponse = new RequestResponseHolder(observer, favourites,
						CollectionUtils.getSize(favourites),
						1);
				if (!paused)
					flushPendingResponse();
			}
		}, sortOrder);
		// Always true; the listings arrive later through the callback.
		return true;
	}

	@Override
	public String getEmptyMessage(final Context context) {
		ensureNotDisposed();
		return context.getString(R.string.favourites_empty);
	}

	@Override
	public void removeListing(final YMAListing listing) {
		ensureNotDisposed();
		favouritesModel.removeFavourite(listing);
	}

	@Override
	public void removeListing(final WPAListing listing) {
		// not relevant
	}

	@Override
	public void setSelectedListing(final YMAListing listing) {
		ensureNotDisposed();
		favouritesModel.setSelectedListing(listing);
	}

	@Override
	public void setSelectedListing(final WPAListing listing) {
		// not relevant
	}

	@Override
	public boolean areListingsDeletable() {
		ensureNotDisposed();
		return true;
	}

	@Override
	public Type getType() {
		ensureNotDisposed();
		return type;
	}

	@Override
	public void dispose() {
		// No disposed check here, so calling dispose more than once is allowed.
		favouritesModel.removeModelObserver(modelObserver);
		disposed = true;
	}

	@Override
	public void pause() {
		ensureNotDisposed();
		favouritesModel.removeModelObserver(modelObserver);
		// A load already started still completes, and its result waits in pendingResponse.
		paused = true;
	}

	@Override
	public void resume() {
		ensureNotDisposed();
		favouritesModel.addModelObserver(modelObserver);
		paused = false;
		// Delivers any result that arrived while paused.
		flushPendingResponse();
	}

	private void ensureNotDisposed() {
		if (disposed)
			throw new IllegalStateException("This provider has already been disposed");
	}

	private void flushPendingResponse() {
		if (pendingResponse != null) {
			pendingResponse.post();
			// Cleared after posting so the same result is never delivered twice.
			pendingResponse = null;
		}
	}

	@Override
	public int getIndex(final YMAListing listing) {
		ensureNotDisposed();
		// Searches the model's cached listings, which only the last completed load sets.
		return ListingUtils.indexOfMatchingListing(favouritesModel.getListings(), listing);
	}
}
