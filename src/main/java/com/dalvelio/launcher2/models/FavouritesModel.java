/*
 * Manages favourite businesses on top of a SavedBusinessesDataSource. It adds and removes them,
 * loads the saved list on a background task and caches the result, and tracks the selected
 * listing. Changes go to registered SavedBusinessObserver instances: modification events are
 * posted through a Handler, while selection events are delivered straight away on the calling
 * thread.
 */
package com.dalvelio.launcher2.models;

import android.os.AsyncTask;
import android.os.Handler;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.launcher2.models.SavedBusinessesDataSource.SavedBusinessType;
import com.dalvelio.ymaclient.datamodel.YMAListing;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class FavouritesModel {
	public interface SavedBusinessObserver {
		void modelModified(boolean shouldDrawEmptyListMsg);

		void listingSelected(YMAListing selectedListing);
	}

	public interface OnUpdateListings {
		void updateListings(Vector<YMAListing> yellBusinessResults);
	}

	private YMAListing selectedListing;
	/**
	 * Copy-on-write, so observers can be added or removed while a notification loop runs.
	 */
	private final List<SavedBusinessObserver> observers;
	private final SavedBusinessesDataSource dataSource;
	/**
	 * Set only when a load task finishes; null until then.
	 */
	private List<YMAListing> listings;
	private Handler handler;

	public FavouritesModel(SavedBusinessesDataSource localFavourites) {
		super();
		// A Handler built this way binds to the constructing thread's Looper, so the model must be
		// created on a thread that has one, and posted notifications run there.
		handler = new Handler();
		dataSource = localFavourites;
		observers = new CopyOnWriteArrayList<SavedBusinessObserver>();
	}

	public YMAListing getSelectedListing() {
		return selectedListing;
	}

	public void setSelectedListing(YMAListing selectedListing) {
		this.selectedListing = selectedListing;
		for (SavedBusinessObserver observer : observers) {
			observer.listingSelected(this.selectedListing);
		}
	}

	public YMAListing getListing(final String listingId) {
		// Linear search over the cached listings; returns null when no id matches.
		for (final YMAListing listing : listings) {
			if (listing.getListingId().equals(listingId))
				return listing;
		}
		return null;
	}

	boolean isDataSourceReady() {
		return dataSource.canAddFavourite();
	}

	public boolean isFavourite(YMAListing listing) {
		return dataSource.isSavedAsType(listing, SavedBusinessType.FAVOURITE);
	}

	public boolean addFavourite(YMAListing listing) {
		boolean result = false;
		// When the data source cannot take a favourite, nothing is saved and false is returned
		// without notifying.
		if (isDataSourceReady()) {
			result = dataSource.saveBusiness(SavedBusinessType.FAVOURITE, listing);
			if (result)
				notifyObservers(false);
		}
		return result;
	}

	public void removeFavourite(final YMAListing listing) {
		dataSource.removeBusiness(SavedBusinessType.FAVOURITE, listing);
		// Always notifies with true after a removal, whether or not the listing was stored.
		notifyObservers(true);
	}

	public void requestFavourites(final OnUpdateListings onUpdateListings, final HistoryFavouritesSortOrder sortOrder) {
		final FavouritesLoadTask task = new FavouritesLoadTask(onUpdateListings);
		// Returns at once; the listener is called on the main thread when loading ends.
		task.execute(sortOrder);
	}

	public List<YMAListing> getListings() {
		return listings;
	}

	public int getListingsSize() {
		return CollectionUtils.getSize(listings);
	}

	public void addModelObserver(final SavedBusinessObserver observer) {
		observers.add(observer);
	}

	public void removeModelObserver(final SavedBusinessObserver observer) {
		observers.remove(observer);
	}

	private void notifyObservers(final boolean shouldDrawEmptyListMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the handler's thread after the changing call has already returned.
				for (final SavedBusinessObserver observer : observers) {
					observer.modelModified(shouldDrawEmptyListMsg);
				}
			}
		});
	}

	/**
	 * Reads the favourites in doInBackground, then caches them and hands them over in
	 * onPostExecute.
	 */
	final class FavouritesLoadTask extends AsyncTask<HistoryFavouritesSortOrder, Void, Vector<YMAListing>> {
		private final OnUpdateListings listener;

		private FavouritesLoadTask(final OnUpdateListings listener) {
			super();
			this.listener = listener;
		}

		@Override
		protected void onPostExecute(final Vector<YMAListing> result) {
			deliverListings(result);
		}

		@Override
		protected Vector<YMAListing> doInBackground(final HistoryFavouritesSortOrder... sortOrders) {
			return readFavourites(sortOrders);
		}

		protected Vector<YMAListing> readFavourites(final HistoryFavouritesSortOrder... sortOrders) {
			// Only the first sort order is used, so execute must be given at least one.
			return dataSource.readSavedList(SavedBusinessType.FAVOURITE, sortOrders[0]);
		}

		protected void deliverListings(Vector<YMAListing> result) {
			// The cache is updated before the listener runs, so getListings already returns the
			// new list inside the callback.
			FavouritesModel.this.listings = result;
			listener.updateListings(result);
		}
	}
}
