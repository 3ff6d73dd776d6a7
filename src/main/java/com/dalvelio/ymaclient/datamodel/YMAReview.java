/*
 * Represents one user review of a listing, with ids, title, text, a float rating and a creation
 * time, parsed from JSON by the nested builder. Identity is the review id alone: equals and
 * hashCode ignore every other field. Two objects for the same review therefore compare equal even
 * when their content differs, which matters when reviews are kept in sets or deduplicated.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.CalendarUtils;
import com.dalvelio.android.common.util.JsonUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAReview extends YMADataModel {

    private final String listingId;
    private final String reviewId;
    private final String userId;
    private final Calendar creationTimeStamp;
    private final String title;
    private final String content;
    private final float rating;
    private final String userName;

    public YMAReview(String listingId, String reviewId, String userId, Calendar creationTimeStamp, String title,
                     String content, float rating, String userName) {
        this.listingId = listingId;
        this.reviewId = reviewId;
        this.userId = userId;
        this.creationTimeStamp = creationTimeStamp;
        this.title = title;
        this.content = content;
        this.rating = rating;
        this.userName = userName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof YMAReview)) return false;
        YMAReview other = (YMAReview) o;
        // Throws NullPointerException when this review's id is null; a null id on the other object
        // just yields false.
        return reviewId.equals(other.reviewId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return reviewId.hashCode();
    }

    public String getListingId() { return listingId; }

    public String getReviewId() {
        return reviewId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * May be null when the JSON createAt value was 0 or absent from the parse.
     */
    public Calendar getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public float getRating() {
        return rating;
    }

    public String getUserName() { return this.userName; }

    public static class YMAReviewBuilder {

        //Fields
        private static final String JSON_TITLE = "title";
        private static final String JSON_CONTENT = "content";
        private static final String JSON_RATING = "rating";
        private static final String JSON_LISTING_ID = "listingid";
        private static final String JSON_REVIEW_ID = "id";
        private static final String JSON_USER_ID = "userId";
        private static final String JSON_CREATION_TIME_STAMP = "createAt";

        /**
         * Assigned once in the constructor and passed by build into the final fields of YMAReview.
         */
        private String listingId;
        private String reviewId;
        private String userId;
        private String userName;
        private Calendar creationTimeStamp;
        private String title;
        private String content;
        private float rating;

        public YMAReviewBuilder(JSONObject reviewObject) throws JSONException {

            this.title = JsonUtils.optString(reviewObject, JSON_TITLE);
            this.content = JsonUtils.optString(reviewObject, JSON_CONTENT);
            // Falls back to 0 when no rating is given.
            this.rating = JsonUtils.optFloat(reviewObject, JSON_RATING, 0f);
            this.listingId = JsonUtils.optString(reviewObject, JSON_LISTING_ID);
            this.reviewId = JsonUtils.optString(reviewObject, JSON_REVIEW_ID);
            this.userId = JsonUtils.optString(reviewObject, JSON_USER_ID);
            this.userName = JsonUtils.optString(reviewObject, JSON_USER_ID);
            this.creationTimeStamp = null;
            // A timestamp of 0 counts as no timestamp and leaves creationTimeStamp null, so
            // callers of getCreationTimeStamp must handle null; any other number goes to
            // CalendarUtils.getDate.
            if (JsonUtils.optLong(reviewObject, JSON_CREATION_TIME_STAMP) != 0)
                this.creationTimeStamp = CalendarUtils.getDate(JsonUtils.optLong(reviewObject, JSON_CREATION_TIME_STAMP));

        }

        public YMAReview build() {
            return new YMAReview(listingId, reviewId, userId, creationTimeStamp, title, content, rating, userName);
        }
    }
}
