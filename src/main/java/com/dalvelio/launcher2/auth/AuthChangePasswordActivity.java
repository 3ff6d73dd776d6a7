/*
 * Hosts the change-password fragment in a single-fragment layout once the app is initialised, and
 * shows the change-password title in the action bar.
 */
package com.dalvelio.launcher2.auth;

import android.os.Bundle;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.activities.YellActivity;

/**
 * Activity that enables users change their password
 */
public class AuthChangePasswordActivity extends YellActivity {

    @Override
    public void onCreateAppInitialised(Bundle savedInstanceState) {
        inflateContent(R.layout.single_fragment_activity);
        // On recreation the fragment manager restores the existing fragment, so adding one here
        // only on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, new AuthChangePasswordFragment()).commit();
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.actionbar_title_change_password);
    }
}
