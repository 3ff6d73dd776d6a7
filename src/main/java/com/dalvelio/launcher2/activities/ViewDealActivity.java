/*
 * Shows a single deal of a listing by hosting ViewDealFragment inside YellActivity's toolbar and
 * drawer frame, passing the listing pointer and deal index from the intent.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.view.Menu;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.ViewDealFragment;
import com.dalvelio.launcher2.models.ListingPointer;

public class ViewDealActivity extends YellActivity {
    @Override
    public void onCreateAppInitialised(Bundle savedInstanceState) {

        inflateContent(R.layout.single_fragment_activity);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second copy in the layout.
        if (savedInstanceState == null) {
            // dealIndex is -1 when the intent carries no index.
            ViewDealFragment fragment = ViewDealFragment.newInstance((ListingPointer)getIntent().getParcelableExtra("listing_pointer"),
                    getIntent().getIntExtra("dealIndex", -1));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The title replaces the app name that the base class's configureToolbar sets.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.actionbar_title_view_deal);
        return true;
    }
}
