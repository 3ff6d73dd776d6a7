/*
 * Hosts AuthUpdateFragment in the single-fragment layout and titles the action bar for updating
 * the account. The fragment is added only on a fresh start, so a recreated activity keeps the
 * restored fragment.
 */
package com.dalvelio.launcher2.auth;

import android.os.Bundle;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.activities.YellActivity;

public class AuthUpdateActivity extends YellActivity {

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState) {
        inflateContent(R.layout.single_fragment_activity);
        if (savedInstanceState == null) {
            AuthUpdateFragment fragment = AuthUpdateFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        }
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.actionbar_title_update_account));
    }
}
