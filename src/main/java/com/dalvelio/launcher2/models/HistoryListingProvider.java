/*
 * Adapts the shared HistoryModel to the ListingProvider interface. History is loaded in the
 * background with the saved sort order, and model change and selection events pass through to the
 * supplied Observer. The model observer is registered only in resume and removed in pause and
 * dispose. While paused, the newest load result is held back and posted on the next resume. Once
 * disposed, every method except dispose fails with IllegalStateException.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.util.ListingUtils;
import com.dalvelio.launcher2.util.Postable;
import com.dalvelio.launcher2.util.RequestResponseHolder;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.List;

public final class HistoryListingProvider implements ListingProvider {
	private final HistoryModel historyModel;
	private final Type type;
	private final Observer observer;

	private boolean disposed, paused;
	/**
	 * Single relay object that forwards model callbacks to the observer, kept so that it can be
	 * removed again.
	 */
	private final HistoryModel.SavedBusinessObserver modelObserver = new HistoryModel.SavedBusinessObserver() {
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
	 * The newest load result not yet posted; only one is held, so later loads overwrite earlier
	 * ones.
	 */
	private Postable pendingResponse;

	private HistoryListingProvider(final Observer observer) {
		super();
		historyModel = YellApplication.getHistoryModel();
		type = Type.HISTORY;
		disposed = false;
		paused = false;
		// A null observer is rejected here, before the provider can be used.
		if (observer == null)
			throw new IllegalArgumentException("observer cannot be null");
		this.observer = observer;
	}

	static HistoryListingProvider create(final Observer observer) {
		return new HistoryListingProvider(observer);
	}

	@Override
	public boolean requestListings() {
		ensureNotDisposed();
		final HistoryFavouritesSortOrder sortOrder = YellApplication.getSettingsModel().getSavedSort();
		historyModel.requestHistory(new HistoryModel.OnUpdateListings() {
			@Override
			public void updateListings(final List<YMAListing> history) {
				// Called when the history load task completes; the result is posted now unless the
				// provider is paused.
				pendingResponse = new RequestResponseHolder(observer, history,
						CollectionUtils.getSize(history),
						1);
				if (!paused)
					flushPendingResponse();
			}
		}, sortOrder);
		// Always true; results come back later through the callback.
		return true;
	}

	@Override
	public String getEmptyMessage(final Context context) {
		ensureNotDisposed();
		return context.getString(R.string.history_empty);
	}

	@Override
	public void removeListing(final YMAListing listing) {
		ensureNotDisposed();
		historyModel.removeHistory(listing);
	}

	@Override
	public void removeListing(final WPAListing listing) {
		// not relevant
	}

	@Override
	public void setSelectedListing(final YMAListing listing) {
		ensureNotDisposed();
		historyModel.setSelectedListing(listing);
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
		// Works even when already disposed, since it has no disposed check.
		historyModel.removeModelObserver(modelObserver);
		disposed = true;
	}

	@Override
	public void pause() {
		ensureNotDisposed();
		historyModel.removeModelObserver(modelObserver);
		// Loads in flight are not cancelled; their results are kept until resume.
		paused = true;
	}

	@Override
	public void resume() {
		ensureNotDisposed();
		historyModel.addModelObserver(modelObserver);
		paused = false;
		// Posts whatever result arrived while paused.
		flushPendingResponse();
	}

	private void ensureNotDisposed() {
		if (disposed)
			throw new IllegalStateException("This provider has already been disposed");
	}

	private void flushPendingResponse() {
		if (pendingResponse != null) {
			pendingResponse.post();
			// Reset after posting so a result is delivered once.
			pendingResponse = null;
		}
	}

	@Override
	public int getIndex(final YMAListing listing) {
		ensureNotDisposed();
		// Uses the listings cached by the last completed history load.
		return ListingUtils.indexOfMatchingListing(historyModel.getListings(), listing);
	}
}
