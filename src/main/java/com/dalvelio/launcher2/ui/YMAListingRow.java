/*
 * Binds one listing into a results row with name, favourite state, address, category, distance,
 * thumbnail, rating, coverage and action buttons. getView inflates and tags a ViewHolder only when
 * no recycled view is given, then rebinds everything from the listing and keeps the row's delete
 * button so long-press calls can show or hide it. setContext must be called before the first
 * inflation on Honeycomb and later, and getView before handleLongPress or cancelLongPress, since
 * those paths use context and deleteButton. The delete button fires the remove listener; other
 * clicks go to the supplied listener.
 */
package com.dalvelio.launcher2.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.BizListingUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.launcher2.util.image.TargetWithCallback;
import com.dalvelio.ymaclient.datamodel.YMAListing;

public final class YMAListingRow implements YMARow {
    private final View.OnClickListener clickListener;

    /**
     * Set only by setContext; used to load the activated background drawable.
     */
    private Context context;
    private final Activity activity;
    private final YMAListing listing;
    private final RemoveListener removeListener;
    /**
     * Delete button of the view most recently returned by getView; reassigned on each bind.
     */
    private Button deleteButton;
    private final LocationModel locationModel;

    /**
     * Survives rebinding, so a recycled view gets the delete button state this row last had.
     */
    private boolean longPressActive;

    public YMAListingRow(Activity activity, YMAListing listing, RemoveListener removeListener, View.OnClickListener clickListener) {
        locationModel = YellApplication.getLocationModel();

        this.activity = activity;
        this.listing = listing;
        this.removeListener = removeListener;
        this.clickListener = clickListener;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.LISTING;
    }

    @SuppressLint("InlinedApi")
    @Override
    public View getView(View recycledView) {
        View row = recycledView;

        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.listing_row, null);

            if (AppUtils.hasHoneycomb()) {
                // Same themed activated background as the other listing row, loaded through
                // ContextCompat with the stored context; the TypedArray is recycled after its one
                // id is read.
                final TypedArray typedArray = activity.obtainStyledAttributes(new int[]{android.R.attr.activatedBackgroundIndicator});
                final int backgroundResource = typedArray.getResourceId(0, 0);
                ViewUtils.setBackground(row, ContextCompat.getDrawable(context, backgroundResource));
                typedArray.recycle();
            }

            row.setTag(new ViewHolder(row));
        }

        ViewHolder tag = (ViewHolder) row.getTag();

        BizListingUtils.setBusinessName(listing, tag.name);
        BizListingUtils.updateFavourites(listing, tag.favouritesImage);
        BizListingUtils.setBusinessAddress(listing, tag.address);
        BizListingUtils.setBusinessCategory(listing, tag.category);
        BizListingUtils.setBusinessDistance(listing, tag.distance);
        BizListingUtils.setBusinessThumbnail(listing, tag.target, tag.thumbnail, activity);
        BizListingUtils.updateRatingAndReviewCountView(listing.getReviewInfo(), tag.ratingsText, tag.ratings, BizListingUtils.ViewContext.RESULTS_LIST);
        // Coverage is judged against the search location from the shared location model.
        BizListingUtils.updateCoverageLabel(listing, tag.coverage, locationModel.getFixedSearchLocation());

        BizListingUtils.setupDialButton(activity, row.findViewById(R.id.call_button), listing);
        BizListingUtils.setupRouteButton(activity, row.findViewById(R.id.nav_button), listing);
        BizListingUtils.setupBookingButton(activity, row.findViewById(R.id.booking_button), listing);
        BizListingUtils.setupReviewsButton(activity, row.findViewById(R.id.rating_reviews_layout), listing, BizListingUtils.ViewContext.RESULTS_LIST);

        deleteButton = (Button) row.findViewById(R.id.delete_button);
        // The listener is replaced on every bind, so a recycled view removes the row it currently
        // shows, not an earlier one.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeListener.remove();
            }
        });
        deleteButton.setVisibility(longPressActive ? View.VISIBLE : View.GONE);

        YellApplication.getApplication().setFontRecursive(row);

        return row;
    }

    @Override
    public void setContext(FragmentActivity fragmentActivity) {
        context = fragmentActivity;
    }

    @Override
    public void handleOnClick(View v) {
        clickListener.onClick(v);
    }

    @Override
    public void handleLongPress() {
        // Both the flag and the current button are updated, so the change shows now and survives a
        // later rebind.
        longPressActive = true;
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void cancelLongPress() {
        longPressActive = false;
        deleteButton.setVisibility(View.GONE);
    }

    public static class ViewHolder {
        public final TextView name;
        public final ImageView favouritesImage;
        public final TextView address;
        public final TextView category;
        public final TextView distance;
        public final ImageView thumbnail;
        public final TextView coverage;
        public final RatingButton ratings;
        public final TextView ratingsText;

        /**
         * Picasso target kept on the holder, so it stays referenced as long as the row view's tag
         * does, since Picasso holds targets only weakly. On load it shows the thumbnail and then
         * notifies the inherited onImageSetListener when one is set; failure and preparation leave
         * the thumbnail as it is.
         */
        public final TargetWithCallback target = new TargetWithCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setImageBitmap(bitmap);
                if(onImageSetListener != null) {
                    onImageSetListener.onSetImageBitmap();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        /**
         * Looks up each child once per inflated row; the ids must exist in listing_row, and the
         * ratings view must be a RatingButton for the cast to succeed.
         */
        public ViewHolder(View row) {
            thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
            name = (TextView) row.findViewById(R.id.name);
            favouritesImage = (ImageView) row.findViewById(R.id.favourite_image);
            address = (TextView) row.findViewById(R.id.address);
            category = (TextView) row.findViewById(R.id.category);
            distance = (TextView) row.findViewById(R.id.distance);
            coverage = (TextView) row.findViewById(R.id.coverage);
            ratings = (RatingButton) row.findViewById(R.id.ratings);
            ratingsText = (TextView) row.findViewById(R.id.ratings_text);
        }
    }
}
