package com.dalvelio.launcher2.util;

import com.dalvelio.ymaclient.datamodel.YMAListing;

import java.util.List;

public class ListingUtils
{
    private ListingUtils()
    {
        /* Do nothing. */
    }

    public static int indexOfMatchingListing(List<YMAListing> list, YMAListing anotherBiz)
    {

        // Finds the index of the first listing with the same listing id.

        int i = -1;
        for (YMAListing listing : list)
        {
            if (matchBusinesses(listing, anotherBiz))
            {
                i = list.indexOf(listing);
                break;
            }
        }

        return i;
    }

    public static boolean matchBusinesses(YMAListing listing, YMAListing anotherBiz)
    {
        return listing.getListingId().equals(anotherBiz.getListingId());
    }

    /**
     * Returns a blank listing, setting the passed business ID.
     * Only the ID is taken in consideration.
     *
     * @param listingId the business listing ID
     * @return the blank listing
     */
    public static YMAListing getBlankSummaryListing(String listingId)
    {
        return new YMAListing(true, listingId, "", "",
                null, null, null, listingId, "", false, null,
                null, null, null, null, null, null, null, null,
                "", "", null, null, null, null, null);
    }

}
