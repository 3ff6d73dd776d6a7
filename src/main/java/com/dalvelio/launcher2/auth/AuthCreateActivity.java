/*
 * Hosts the create-account fragment in a single-fragment layout once the app is initialised, and
 * sets the create-account action-bar title.
 */
package com.dalvelio.launcher2.auth;

import android.os.Bundle;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.activities.YellActivity;

/**
 * Activity responsible for displaying the UI for creating a new account
 */
public class AuthCreateActivity extends YellActivity {

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState) {
        inflateContent(R.layout.single_fragment_activity);

        // Only on a fresh start; after recreation the restored fragment is kept rather than
        // stacked with a new one.
        if (savedInstanceState == null) {
            AuthCreateFragment authCreateFragment = AuthCreateFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, authCreateFragment).commit();
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.actionbar_title_create_account));
    }


}
