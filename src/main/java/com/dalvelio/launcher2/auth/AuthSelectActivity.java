/*
 * Hosts AuthSelectFragment in the single-fragment layout and titles the action bar for submitting
 * a review. The fragment is added only when savedInstanceState is null, so a recreated activity
 * keeps the restored fragment instead of stacking a second one.
 */
package com.dalvelio.launcher2.auth;

import android.os.Bundle;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.activities.YellActivity;

public class AuthSelectActivity extends YellActivity  {

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState) {
        inflateContent(R.layout.single_fragment_activity);
        if (savedInstanceState == null) {
            AuthSelectFragment fragment = AuthSelectFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.actionbar_title_submit_review));
    }
}
