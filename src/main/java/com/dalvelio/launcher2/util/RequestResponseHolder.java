/*
 * Packages one page of listing results with the observer that should receive them, so delivery can
 * be deferred and run later through post().
 */
package com.dalvelio.launcher2.util;

import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.ymaclient.datamodel.YMAListing;

import java.util.List;

public final class RequestResponseHolder implements Postable {

  private final ListingProvider.Observer observer;
  private final List<YMAListing> listings;
  private final int availableListings;
  private final int pageNumber;

  public RequestResponseHolder(ListingProvider.Observer observer,
                               List<YMAListing> listings, int availableListings, int pageNumber) {
    this.observer = observer;
    this.listings = listings;
    this.availableListings = availableListings;
    this.pageNumber = pageNumber;
  }

  @Override
  public void post() {
     // Passes all three stored values on unchanged; the holder keeps no other state.
     observer.updateListings(listings, availableListings, pageNumber);
  }
}
