package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.HomeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J27: About (pages from res/raw, privacy and terms from the API), FAQ (API) and the team screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutFaqTeamTest {

    private static Activity open(HomeActivity home, int drawerItem) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(drawerItem, 0);
        return AppRun.next(home);
    }

    private static WebView page(FragmentActivity about, int position) {
        return (WebView) about.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.about_pager + ":" + position).getView().findViewById(R.id.web_view);
    }

    /** What the web view was asked to show, fetched from the API as the web view would, with its headers. */
    private static String fetched(WebView webView) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertTrue(headers.get("Authorization").startsWith("Basic "));
        headers.forEach(connection::setRequestProperty);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutLinksToPrivacyAndTermsFromTheApi() throws Exception {
        FragmentActivity about = (FragmentActivity) open(AppRun.home(), R.id.nav_about);
        WebView aboutPage = page(about, 0);
        assertTrue(shadowOf(aboutPage).getLastLoadData().data.contains("Version 6.1.0.232"));

        shadowOf(aboutPage).getWebViewClient().shouldOverrideUrlLoading(aboutPage, "${LINK_PRIVACY}");
        ViewPager pager = (ViewPager) about.findViewById(R.id.about_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shadowOf(page(about, 1)).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/yma/info/privacy?"));
        assertTrue(fetched(page(about, 1)).contains("<h1>"));

        shadowOf(aboutPage).getWebViewClient().shouldOverrideUrlLoading(aboutPage, "${LINK_TERMS}");
        AppRun.waitUntil(() -> pager.getCurrentItem() == 2);
        assertTrue(fetched(page(about, 2)).contains("<h1>"));
        pager.setCurrentItem(3);
        AppRun.waitUntil(() -> about.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.about_pager + ":3") != null);
        assertTrue(shadowOf(page(about, 3)).getLastLoadData().data.contains("Credits"));
    }

    @Test
    public void faqFromTheApiAndTheTeam() throws Exception {
        HomeActivity home = AppRun.home();
        Activity faq = open(home, R.id.nav_faq);
        WebView faqPage = (WebView) faq.findViewById(R.id.web_view);
        assertTrue(shadowOf(faqPage).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/yma/info/faq?"));
        assertTrue(fetched(faqPage).contains("<h3>"));

        TextView search = (TextView) home.findViewById(R.id.search_auto_complete);
        search.setText("(&los7magnificos&)");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ImageView team = (ImageView) AppRun.next(home).findViewById(R.id.imageViewTeam);
        assertNotNull(((BitmapDrawable) team.getDrawable()).getBitmap());
    }
}
