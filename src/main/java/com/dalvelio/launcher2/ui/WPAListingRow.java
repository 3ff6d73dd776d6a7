/*
 * Binds one white-pages listing into a list row showing name and address. getView inflates the row
 * layout only when no recycled view is given, caching its text views in a ViewHolder tag, then
 * fills them from the listing on every call. Clicks go to the supplied listener; long-press and
 * context hooks do nothing.
 */
package com.dalvelio.launcher2.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.BizListingUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

public final class WPAListingRow implements YMARow {
    private final View.OnClickListener clickListener;

    private final Activity activity;
    private final WPAListing listing;

    public WPAListingRow(Activity activity, final WPAListing listing, RemoveListener removeListener, View.OnClickListener clickListener) {
        this.activity = activity;
        this.listing = listing;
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
            row = LayoutInflater.from(activity).inflate(R.layout.listing_wp_row, null);

            // On Honeycomb and later the theme's activatedBackgroundIndicator drawable becomes the
            // row background, so activated rows are highlighted; the TypedArray is recycled once
            // its single resource id is read, with 0 as the fallback.
            if (AppUtils.hasHoneycomb()) {
                final TypedArray typedArray = activity.obtainStyledAttributes(new int[]{android.R.attr.activatedBackgroundIndicator});
                final int backgroundResource = typedArray.getResourceId(0, 0);
                ViewUtils.setBackground(row, activity.getResources().getDrawable(backgroundResource));
                typedArray.recycle();
            }

            row.setTag(new ViewHolder(row));
        }

        // A recycled view is cast to this ViewHolder, so it must have come from this row type's
        // layout.
        ViewHolder tag = (ViewHolder) row.getTag();

        BizListingUtils.setBusinessName(listing, tag.name);
        BizListingUtils.setBusinessAddress(listing, tag.address);

        // Fonts are applied to the whole row on each bind, not only at inflation.
        YellApplication.getApplication().setFontRecursive(row);

        return row;
    }

    @Override
    public void setContext(FragmentActivity fragmentActivity) { }


    @Override
    public void handleOnClick(View v) {
        clickListener.onClick(v);
    }

    @Override
    public void handleLongPress() { }

    @Override
    public void cancelLongPress() { }

    public static class ViewHolder {
        public final TextView name;
        public final TextView address;

        public ViewHolder(View row) {
            name = (TextView) row.findViewById(R.id.name);
            address = (TextView) row.findViewById(R.id.address);
        }
    }

}
