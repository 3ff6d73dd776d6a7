/*
 * Hosts one BipFragment, built from the launching intent's extras, in the activity's fragment
 * container, and handles the back key and the action bar home button. On first creation and on
 * each new intent, a fresh fragment replaces whatever is in the container. After recreation, the
 * fragment the framework restored is looked up instead, so the field points at the displayed
 * instance. Back presses go to the fragment first and reach default handling only when the
 * fragment declines them.
 */
package com.dalvelio.launcher2.activities.whitepages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.activities.YellActivity;
import com.dalvelio.launcher2.fragment.whitepages.BipFragment;

public class BipWhitePagesActivity extends YellActivity {
    public static final String BUNDLE_KEY_SEARCH_MORE_BANNER = "search_more_banner";
    private BipFragment fragment;

    @Override
    public void onCreateAppInitialised(final Bundle savedInstanceState) {
        inflateContent(R.layout.single_fragment_activity);

        final Bundle args = getIntent().getExtras();
        ValidationUtils.notNull(args,	"Args was null, ListingPointer is required.");

        // A null saved state means first creation; otherwise the fragment manager has already
        // restored the fragment, and replacing it would discard its state.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            fragment = BipFragment.newInstance(args);
            fragmentManager.beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        } else {
            fragment = (BipFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        }

        getSupportActionBar().setHomeAsUpIndicator(null);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.actionbar_title_bip);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The home button finishes this activity instead of navigating up, which returns to
            // whatever started it.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean isBackPressed = keyCode == KeyEvent.KEYCODE_BACK;
        // For keys other than back, the fragment is never consulted. For back, true from onBack
        // consumes the event, and false falls through to the default handling.
        if (!isBackPressed || !fragment.onBack()) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // When a new intent arrives at this instance, the shown fragment is swapped for one built
        // from the new extras; getIntent() is not updated here and still returns the first intent.
        super.onNewIntent(intent);

        final Bundle args = intent.getExtras();
        ValidationUtils.notNull(args,	"Args was null, ListingPointer is required.");

        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = BipFragment.newInstance(intent.getExtras());
        fragmentManager.beginTransaction().replace(R.id.fragment_layout, fragment).commit();
    }
}
