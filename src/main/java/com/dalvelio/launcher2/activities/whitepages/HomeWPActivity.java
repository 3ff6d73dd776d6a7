/*
 * Shows the white pages home screen as a ViewPager of name, address and phone pages linked both
 * ways to a TabLayout. The Tab enum sets the order: a constant's ordinal is its page position, its
 * tab position and the index used by the adapter and the analytics listener, so reordering the
 * constants reorders all of them together. Swipes move the tab indicator and report the newly
 * selected tab to analytics, and tab taps move the pager. An optional intent extra opens a later
 * page at start.
 */
package com.dalvelio.launcher2.activities.whitepages;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.YellActivity;
import com.dalvelio.launcher2.fragment.whitepages.HomeAddressWpFragment;
import com.dalvelio.launcher2.fragment.whitepages.HomeNameWpFragment;
import com.dalvelio.launcher2.fragment.whitepages.HomePhoneWpFragment;
import com.dalvelio.launcher2.fragment.whitepages.HomeWPFragment;
import com.dalvelio.launcher2.tracking.Analytics;

public class HomeWPActivity extends YellActivity {

    public static final String BUNDLE_KEY_FORWARD = "forward";

    /**
     * Declaration order defines positions 0 to 2, and each constant carries the string resource
     * used as its tab title.
     */
    public static enum Tab {
        NAME(R.string.tab_title_name),
        ADDRESS(R.string.tab_title_address),
        PHONE(R.string.tab_title_phone);

        private final int titleId;

        Tab(int titleId) {
            this.titleId = titleId;
        }
    }

    /**
     * Fetched once when the activity object is constructed and shared by the page listener and
     * onResume.
     */
    private final Analytics analytics = YellApplication.getAnalytics();
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    @Override
    protected void onCreateAppInitialised(final Bundle savedInstanceState) {
        inflateContent(R.layout.home_wp);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.home_white_pages_title);

        pager = (ViewPager) findViewById(R.id.home_wp_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        // Keeps the tab indicator in step when the user swipes between pages.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page position indexes the enum directly; this holds because the adapter's
                // count is the enum's length.
                Tab tab = Tab.values()[position];
                switch (tab) {
                case NAME:
                    analytics.homeScreenWhitePagesTabName();
                    break;
                case ADDRESS:
                    analytics.homeScreenWhitePagesTabAddress();
                    break;
                case PHONE:
                    analytics.homeScreenWhitePagesTabPhone();
                    break;
                default:
                    break;
                }
            }
        });

        // Tabs are added in enum order, so tab N and page N refer to the same constant.
        for (Tab tab : Tab.values()) {
            tabLayout.addTab(tabLayout.newTab().setText(tab.titleId));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The reverse link: a tab's position is used unchanged as the page index.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        final Bundle args = getIntent().getExtras();
        if (args != null) {
            // getInt returns 0 when the key is absent, and page 0 is already shown, so only
            // positive values move the pager. For example, forward = 2 opens the phone page.
            final int forwardPage = args.getInt(BUNDLE_KEY_FORWARD);
            if (forwardPage > 0) {
                pager.setCurrentItem(forwardPage);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, including a return from another screen, not just on creation.
        analytics.whitePagesScreenShown();
    }

    /**
     * Static, so it holds no implicit reference to the activity.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position. Each current constant has a case, so a fragment is always returned.
            final Tab tab = Tab.values()[position];
            HomeWPFragment fragment = null;
            switch (tab) {
            case NAME:
                fragment = HomeNameWpFragment.newInstance(tab);
                break;
            case ADDRESS:
                fragment = HomeAddressWpFragment.newInstance(tab);
                break;
            case PHONE:
                fragment = HomePhoneWpFragment.newInstance(tab);
                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return Tab.values().length;
        }
    }

}
