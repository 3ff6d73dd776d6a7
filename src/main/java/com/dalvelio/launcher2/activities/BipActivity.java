/*
 * Hosts a single BipFragment built from the launching intent's extras, and replaces it with a new
 * one whenever a fresh intent arrives. The back key is offered to the fragment before the default
 * handling. The action bar's home arrow finishes the activity.
 */
package com.dalvelio.launcher2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dalvelio.android.common.util.ValidationUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.BipFragment;

/**
 * This class represents the BiP activity.
 */
public class BipActivity extends YellActivity
{
    /**
     * Extra key that callers may put in the bundle this activity passes to
     * BipFragment.newInstance.
     */
    public static final String BUNDLE_KEY_SEARCH_MORE_BANNER = "search_more_banner";

    private BipFragment bipFragment;

    @Override
    public void onCreateAppInitialised(Bundle savedInstanceState)
    {
        inflateContent(R.layout.single_fragment_activity);

        Bundle args = getIntent().getExtras();
        // The extras go to BipFragment.newInstance unchanged, so they are checked with
        // ValidationUtils.notNull first.
        ValidationUtils.notNull(args, "Args was null, ListingPointer is required.");

        if (savedInstanceState == null)
        {
            bipFragment = BipFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, bipFragment).commit();
        }
	    else
        {
            // On recreation the FragmentManager has already restored the fragment, so the field is
            // pointed at it instead of building a new one. A new one would drop the restored
            // fragment's state.
            bipFragment = (BipFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        }

        final ActionBar actionBar = getSupportActionBar();
        // Uses a custom back-arrow drawable for the home indicator. A home tap is handled in
        // onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.actionbar_title_bip);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result;
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // Home simply finishes this activity and returns to whatever started it.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        // The back key is consumed only when the fragment's onBack returns true. Short-circuit
        // evaluation means onBack is never called for other keys.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && bipFragment.onBack())
        {
            result = true;
        }
		else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        ValidationUtils.notNull(extras, "Args was null, ListingPointer is required.");

        // Handle new intent.
        bipFragment = BipFragment.newInstance(intent.getExtras());
        // A new intent swaps in a fresh fragment built from its extras. The previous fragment and
        // its state are replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, bipFragment).commit();
    }
}
