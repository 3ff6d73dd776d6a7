package com.dalvelio.launcher2.auth;

import android.os.Bundle;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.activities.YellActivity;

/**
 * Activity Class that enables the user to retrieve a lost password
 */
public class AuthForgetPassActivity extends YellActivity {

    @Override
    public void onCreateAppInitialised(Bundle savedInstanceState) {
        inflateContent(R.layout.single_fragment_activity);
        AuthForgetPassFragment authForgetPassFragment = new AuthForgetPassFragment();

        // Extras such as BUNDLE_KEY_EMAIL, used to prefill the email field, are handed to the
        // fragment only on a fresh start.
        if (savedInstanceState == null) {
            // Pass the intent extras on to the fragment
            authForgetPassFragment.setArguments(getIntent().getExtras());
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, authForgetPassFragment).commit();
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.actionbar_title_retrieve_password);
    }
}
