/*
 * Shows a listing's reviews by adding a BizReviewsFragment built from the ListingPointer in the
 * intent extras under "listing_pointer". It also logs a screen-shown event on each resume.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;

import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.fragment.BizReviewsFragment;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.tracking.Analytics;

/**
 * This class is used for listing business' reviews
 */
public class BizReviewsActivity extends YellActivity {

    private final Analytics analytics3 = YellApplication.getAnalytics();

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState) {
        inflateContent(R.layout.biz_reviews_layout);

        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            final Bundle args = getIntent().getExtras();

            // The extras and then the pointer inside them are each passed through
            // ValidationUtils.notNull before the fragment is built.
            ValidationUtils.notNull(args, "Args was null. ListingPointer is required.");
            final ListingPointer listingPointer = args.getParcelable("listing_pointer");
            ValidationUtils.notNull(listingPointer, "ListingPointer was null.");

            final BizReviewsFragment fragment = BizReviewsFragment.newInstance(listingPointer);
            getSupportFragmentManager().beginTransaction().add(R.id.biz_reviews_fragment_container, fragment).commit();

            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.actionbar_title_read_reviews);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, not only on first creation.
        analytics3.reviewScreenShown();
    }
}
