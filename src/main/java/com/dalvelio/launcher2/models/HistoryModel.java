/*
 * Manages the browsing history of businesses stored in a SavedBusinessesDataSource. It saves new
 * entries on a background task, removes or clears entries, loads the saved list in the background
 * and caches it, and records the selected listing. Modification events reach SavedBusinessObserver
 * instances through a Handler post, while selection events are sent directly on the calling
 * thread. Removal and clearing run on the calling thread, unlike adding and loading.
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

public class HistoryModel {
	public interface SavedBusinessObserver {
		void modelModified(boolean drawEmptyList);

		void listingSelected(YMAListing selectedListing);
	}

	public interface OnUpdateListings {
		void updateListings(List<YMAListing> yellBusinessListingResults);
	}

	private YMAListing selectedListing;
	/**
	 * Copy-on-write, so the notification loops tolerate observers being added or removed during
	 * iteration.
	 */
	private final List<SavedBusinessObserver> observers;
	private final SavedBusinessesDataSource dataSource;
	/**
	 * Filled only by a finished load task; null before the first load completes.
	 */
	private List<YMAListing> listings;
	private Handler handler;

	public HistoryModel(SavedBusinessesDataSource localHistory) {
		super();
		// Binds to the Looper of the constructing thread, so construction needs a thread with a
		// Looper, and change notifications run on that thread.
		handler = new Handler();
		dataSource = localHistory;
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

	public YMAListing getListing(String listingId) {
		// Linear search of the cached listings by id; returns null if none matches.
		for (final YMAListing listing : listings) {
			if (listing.getListingId().equals(listingId))
				return listing;
		}
		return null;
	}

	public boolean isHistory(YMAListing listing) {
		return dataSource.isSavedAsType(listing, SavedBusinessType.HISTORY);
	}

	public boolean canAddHistory() {
		return dataSource.canAddHistory();
	}

	public void addHistory(YMAListing listing) {
		// Saves in doInBackground and, back on the main thread, notifies observers only if the
		// save succeeded.
		final AsyncTask<YMAListing, Void,Boolean> saveTask = new AsyncTask<YMAListing, Void,Boolean>() {
			@Override
			protected Boolean doInBackground(final YMAListing... results) {
				return saveListing(results);
			}

			@Override
			protected void onPostExecute(final Boolean saved) {
				notifyIfSaved(saved);
			}

			protected Boolean saveListing(final YMAListing... results) {
				final YMAListing realListing = results[0];
				// Only the first listing passed to execute is saved.
				return dataSource.saveBusiness(SavedBusinessType.HISTORY, realListing);
			}

			protected void notifyIfSaved(final Boolean saved) {
				if (saved)
					notifyObservers(false);
			}
		};

		// Returns immediately; the save and any notification happen later.
		saveTask.execute(listing);
	}

	public void removeHistory(final YMAListing listing) {
		dataSource.removeBusiness(SavedBusinessType.HISTORY, listing);
		// Notifies with true after every removal, whether or not the entry was stored.
		notifyObservers(true);
	}

	public boolean hasHistory() {
		return dataSource.hasBusinessesOfType(SavedBusinessType.HISTORY);
	}

	public void clearHistory() {
		dataSource.clearHistory();
		// Clearing always notifies with true.
		notifyObservers(true);
	}

	public void requestHistory(final OnUpdateListings onUpdateListings, final HistoryFavouritesSortOrder sortOrder) {
		final HistoryLoadTask task = new HistoryLoadTask(onUpdateListings);
		// Non-blocking; the listener runs on the main thread with the loaded list.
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

	private void notifyObservers(final boolean drawEmptyList) {
		// Posted, so observers run after the changing call returns, on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (final SavedBusinessObserver observer : observers) {
					observer.modelModified(drawEmptyList);
				}
			}
		});
	}

	/**
	 * Loads history in doInBackground and caches and delivers it in onPostExecute.
	 */
	final class HistoryLoadTask extends AsyncTask<HistoryFavouritesSortOrder, Void, Vector<YMAListing>> {
		private final OnUpdateListings listener;

		private HistoryLoadTask(final OnUpdateListings listener) {
			super();
			this.listener = listener;
		}

		@Override
		protected void onPostExecute(final Vector<YMAListing> result) {
			deliverListings(result);
		}

		@Override
		protected Vector<YMAListing> doInBackground(final HistoryFavouritesSortOrder... sortOrders) {
			return readHistory(sortOrders);
		}

		protected Vector<YMAListing> readHistory(final HistoryFavouritesSortOrder... sortOrders) {
			// Uses only the first sort order, so at least one must be passed.
			return dataSource.readSavedList(SavedBusinessType.HISTORY, sortOrders[0]);
		}

		protected void deliverListings(Vector<YMAListing> result) {
			// Caches before calling back, so getListings reflects the new list inside the
			// listener.
			HistoryModel.this.listings = result;
			listener.updateListings(result);
		}
	}
}
