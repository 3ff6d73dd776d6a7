/*
 * Robolectric tests that start from the home screen and open screens through the navigation
 * drawer. The About pager is checked page by page: placeholder links switch pages, outside links
 * start a viewer, and API pages load with Basic credentials. The FAQ screen is checked for its API
 * load, and a special search query opens the team screen, whose picture size is checked.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.TeamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27: About (pages from res/raw, privacy and terms from the API), FAQ (API) and the team screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutFaqTeamTest {

    /**
     * Runs the drawer item as a tap would, then returns the activity that AppRun.next gives as
     * started from home.
     */
    private static Activity open(HomeActivity home, int drawerItem) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(drawerItem, 0);
        return AppRun.next(home);
    }

    /**
     * Finds a pager page by the "android:switcher:<pager id>:<position>" tag that
     * FragmentPagerAdapter gives its fragments. The tag exists only once that page's fragment has
     * been created.
     */
    private static WebView page(FragmentActivity about, int position) {
        return (WebView) about.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.about_pager + ":" + position).getView().findViewById(R.id.web_view);
    }

    /** The page the web view was asked to load from the API, with the app's credentials. */
    private static String loaded(WebView webView) {
        // The header check comes first, so a page loaded without credentials fails here instead of
        // on its URL.
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Basic "));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void aboutLinksToPrivacyAndTermsFromTheApi() {
        FragmentActivity about = (FragmentActivity) open(AppRun.home(), R.id.nav_about);
        WebView aboutPage = page(about, 0);
        // The first page is local HTML passed to loadData, and its text must carry the app's
        // version string.
        assertTrue(shadowOf(aboutPage).getLastLoadData().data.contains("Version 6.1.0.232"));

        // The placeholder is not a URL the web view loads. The client handles it by moving the
        // pager to the privacy page, index 1.
        shadowOf(aboutPage).getWebViewClient().shouldOverrideUrlLoading(aboutPage, "${LINK_PRIVACY}");
        ViewPager pager = (ViewPager) about.findViewById(R.id.about_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(loaded(page(about, 1)).startsWith("http://127.0.0.1:18080/yma/info/privacy?"));

        // A link with a stray '%' opens in the viewer as typed
        assertTrue(shadowOf(aboutPage).getWebViewClient().shouldOverrideUrlLoading(aboutPage, "http://oferta.example/50%off"));
        // The override returns true, so the web view does not load the link itself and the started
        // intent carries it unchanged.
        assertEquals("http://oferta.example/50%off", shadowOf(about).getNextStartedActivity().getDataString());

        shadowOf(aboutPage).getWebViewClient().shouldOverrideUrlLoading(aboutPage, "${LINK_TERMS}");
        // The switch to the terms page is not checked at once but waited for, and its fragment is
        // read only after the pager reaches index 2.
        AppRun.waitUntil(() -> pager.getCurrentItem() == 2);
        assertTrue(loaded(page(about, 2)).startsWith("http://127.0.0.1:18080/yma/info/terms?"));
        pager.setCurrentItem(3);
        // Page 3 is created only after the pager moves there, so the test waits for its fragment
        // tag before reading it.
        AppRun.waitUntil(() -> about.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.about_pager + ":3") != null);
        assertTrue(shadowOf(page(about, 3)).getLastLoadData().data.contains("Credits"));
    }

    @Test
    public void faqFromTheApiAndTheTeam() {
        HomeActivity home = AppRun.home();
        Activity faq = open(home, R.id.nav_faq);
        WebView faqPage = (WebView) faq.findViewById(R.id.web_view);
        assertTrue(loaded(faqPage).startsWith("http://127.0.0.1:18080/yma/info/faq?"));

        // This search query leads to TeamActivity, as Results.search returns it.
        TeamActivity teamScreen = (TeamActivity) Results.search(home, "(&los7magnificos&)");
        // The team picture, as tall as the screen below the status bar and wider than it (it scrolls sideways)
        Bitmap team = ((BitmapDrawable) ((ImageView) teamScreen.findViewById(R.id.imageViewTeam)).getDrawable()).getBitmap();
        // The bitmap height matches the height the screen computed for it, and its width exceeds
        // the display width so the picture scrolls sideways.
        assertEquals(teamScreen.getImageHeight(), team.getHeight());
        assertTrue(team.getWidth() > teamScreen.getResources().getDisplayMetrics().widthPixels);
    }
}
