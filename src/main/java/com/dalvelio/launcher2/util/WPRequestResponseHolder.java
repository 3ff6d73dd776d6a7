/*
 * Holds one page of white-pages listing results together with the observer that should receive
 * them, so delivery can be deferred until post() is called.
 */
package com.dalvelio.launcher2.util;

import com.dalvelio.launcher2.models.ListingProvider;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.List;

public final class WPRequestResponseHolder implements Postable {

  private final ListingProvider.WPObserver observer;
  private final List<WPAListing> listings;
  private final int availableListings;
  private final int pageNumber;

  public WPRequestResponseHolder(ListingProvider.WPObserver observer,
                                 List<WPAListing> listings, int availableListings, int pageNumber) {
    this.observer = observer;
    this.listings = listings;
    this.availableListings = availableListings;
    this.pageNumber = pageNumber;
  }

  @Override
  public void post() {
     // Forwards the listings, total available count and page number exactly as given at
     // construction.
     observer.updateListings(listings, availableListings, pageNumber);
  }
}
