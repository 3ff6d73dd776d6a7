/*
 * Immutable rating-only review keyed by a stable id. The two-argument constructor stamps the
 * creation time in epoch milliseconds, and the three-argument one restores a stored timestamp.
 */
package com.dalvelio.launcher2.data;

import java.util.Date;

public class SavedQuickReview {

    private final String stableId;
    private final float rating;
    private final long creationDate;

    public SavedQuickReview(String stableId, float rating) {
        this.stableId = stableId;
        this.rating = rating;
        // Current time in milliseconds since the epoch.
        this.creationDate = new Date().getTime();
    }

    public SavedQuickReview(String stableId, float rating, long creationDate) {
        this.stableId = stableId;
        this.rating = rating;
        this.creationDate = creationDate;
    }

    public String getStableId() {
        return stableId;
    }

    public float getRating() {
        return rating;
    }

    public long getCreationDate() {
        return creationDate;
    }
}
