/*
 * Immutable full review for the item named by stableId, holding a title, body content and a float
 * rating. All are set once in the constructor and only read afterwards.
 */
package com.dalvelio.launcher2.data;

public class SavedReview {

    private final String stableId;
    private final String title;
    private final String content;
    private final float rating;

    public SavedReview(String stableId, String title, String content, float rating) {
        this.stableId = stableId;
        this.title = title;
        this.content = content;
        this.rating = rating;
    }

    public String getStableId() {
        return stableId;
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

}
