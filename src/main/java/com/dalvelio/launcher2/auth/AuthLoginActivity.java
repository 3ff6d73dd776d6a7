/*
 * Shows the login fragment in a single-fragment layout, logs a login-screen analytics event on
 * each creation, keeps the options menu enabled with no items of its own, and marks login as the
 * current side-menu item.
 */
package com.dalvelio.launcher2.auth;

import android.os.Bundle;
import android.view.Menu;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.YellActivity;
import com.dalvelio.launcher2.tracking.Analytics;

public class AuthLoginActivity extends YellActivity {

    private final Analytics analytics = YellApplication.getAnalytics();

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState) {
        inflateContent(R.layout.single_fragment_activity);
        analytics.yellReviewsLoginScreenShown();

        AuthLoginFragment authLoginFragment = AuthLoginFragment.newInstance();
        // There is no savedInstanceState check, so every creation replaces any restored fragment
        // with a fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, authLoginFragment).commit();
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.tab_title_login));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true displays the menu, but no items are added here.
        return true;
    }

    @Override
    protected SideMenuItem currentSideMenuItem() {

        return SideMenuItem.LOGIN;
    }
}
