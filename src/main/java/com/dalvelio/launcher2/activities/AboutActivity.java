/*
 * Shows About, Privacy, Terms and Credits as swipeable pages, with one AboutFragment per Tab value
 * and a tab strip above them. The tab strip and the pager each drive the other, so a tap or a
 * swipe keeps both on the same position. Every page change is logged to analytics by its Tab. An
 * intent extra under BUNDLE_KEY_FORWARD can open a page other than About. Each resume logs that
 * the screen was shown.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.fragment.AboutFragment;
import com.dalvelio.launcher2.tracking.Analytics;

/**
 * This class represents the About activity and contains several fragments for About, Privacy, Terms of Use and Credits.
 */
public class AboutActivity extends YellActivity
{
    /**
     * These values equal the Tab ordinals and so the pager positions. For example, FORWARD_TERMS
     * is 2, which is Tab.TERMS. A caller puts one of them under BUNDLE_KEY_FORWARD to open that
     * page.
     */
    public static final int FORWARD_ABOUT = 0;
    public static final int FORWARD_PRIVACY = 1;
    public static final int FORWARD_TERMS = 2;
    public static final int FORWARD_CREDITS = 3;
    public static final String BUNDLE_KEY_FORWARD = "forward";

    private AboutPagerAdapter adapter;
    private ViewPager pager;
    private ActionBar actionBar;
    private TabLayout tabLayout;
    private final Analytics analytics2 = YellApplication.getAnalytics();

    /**
     * Declaration order fixes the page order, the tab order and the position-to-Tab lookup used by
     * the adapter and the page listener. Reordering changes all three, and the FORWARD constants
     * would then point at other pages.
     */
    public enum Tab
    {
        ABOUT(R.string.tab_title_about),
        PRIVACY(R.string.tab_title_privacy),
        TERMS(R.string.tab_title_terms),
        CREDITS(R.string.tab_title_credits);

        private final int titleId;

        private Tab(final int titleId)
        {
            this.titleId = titleId;
        }
    }

    @Override
    protected void onCreateAppInitialised(Bundle savedInstanceState)
    {
        inflateContent(R.layout.about);

        actionBar = getSupportActionBar();
        adapter = new AboutPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.about_pager);
        pager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // This listener moves the tab indicator when the user swipes. The tab listener further
        // down moves the pager when a tab is tapped, which gives sync in both directions.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                // The position indexes Tab.values() directly. For example, a swipe to page 3
                // resolves to CREDITS and logs aboutScreenOnClickCredits. A tab tap also lands
                // here, because it calls setCurrentItem.
                switch (Tab.values()[position])
                {
                    case ABOUT:
                        YellApplication.getAnalytics().aboutScreenOnClickAbout();
                        break;
                    case PRIVACY:
                        YellApplication.getAnalytics().aboutScreenOnClickPrivacy();
                        break;
                    case TERMS:
                        YellApplication.getAnalytics().aboutScreenOnClickTerms();
                        break;
                    case CREDITS:
                        YellApplication.getAnalytics().aboutScreenOnClickCredits();
                        break;
                }
            }
        });

        // Tabs are added in enum order, so each tab's position equals its page index.
        for (Tab tab : Tab.values())
        {
            tabLayout.addTab(tabLayout.newTab().setText(tab.titleId));
        }
        // Only a new selection moves the pager. Reselecting or leaving a tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Bundle.getInt returns 0 when the key is absent, so a missing extra keeps About. The
            // check skips a call for 0, since the pager already starts there. For example, a
            // forward value of 2 opens Terms. The listeners are already attached, so this jump is
            // logged and the tab strip follows it.
            final int forwardIndex = bundle.getInt(BUNDLE_KEY_FORWARD);
            if (forwardIndex > 0)
            {
                pager.setCurrentItem(forwardIndex);
            }
        }
    }

    /**
     * Returns true without inflating any items into the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    protected SideMenuItem currentSideMenuItem()
    {
        return SideMenuItem.ABOUT;
    }

    /**
     * Builds one AboutFragment per Tab position. FragmentPagerAdapter keeps the fragments it
     * creates in the FragmentManager, so getItem runs for a position only when no fragment exists
     * for it yet.
     */
    static class AboutPagerAdapter extends FragmentPagerAdapter
    {
        public AboutPagerAdapter(final FragmentManager supportFragmentManager)
        {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(final int position)
        {
            return AboutFragment.getInstance(Tab.values()[position]);
        }

        @Override
        public int getCount()
        {
            return Tab.values().length;
        }
    }

    @Override
    protected void onResume()
    {
        // The shown event is logged on every resume, including a return from another screen.
        super.onResume();

        analytics2.aboutScreenShown();
    }
}
