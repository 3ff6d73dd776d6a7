/*
 * Shows the FAQ in a single FaqFragment and marks FAQ as the current side menu item.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.view.Menu;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.FaqFragment;

/**
 * This class represents the FAQ activity.
 */
public class FaqActivity extends YellActivity
{

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState)
    {
        inflateContent(R.layout.single_fragment_activity);

        if (savedInstanceState == null)
        {
            // The fragment is added only on first creation; after recreation the FragmentManager
            // restores it.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, new FaqFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The title is set here rather than at creation. No menu items are inflated, and true is
        // still returned.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.actionbar_title_faq);

        return true;
    }

    @Override
    protected SideMenuItem currentSideMenuItem()
    {
        return SideMenuItem.FAQ;
    }
}
