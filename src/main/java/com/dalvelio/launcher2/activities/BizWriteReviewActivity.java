/*
 * Hosts the review submission form by adding a BizWriteReviewFragment built from the intent
 * extras, and titles the action bar.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.BizWriteReviewFragment;

/**
 * This class represents the review submission form
 */
public class BizWriteReviewActivity extends YellActivity {

    public static final String BUNDLE_LISTING_ID = "listing_id";

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState) {
        inflateContent(R.layout.single_fragment_activity);

        if (savedInstanceState == null) {
            final Bundle args = getIntent().getExtras();
            // The whole extras bundle goes to the fragment as is. Callers can put the listing
            // under BUNDLE_LISTING_ID.
            final BizWriteReviewFragment fragment = BizWriteReviewFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, fragment).commit();
        }

        // Set on every creation, outside the first-creation check, so the title is also applied
        // after recreation.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.actionbar_title_write_review);
    }
}
