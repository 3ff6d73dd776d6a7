/*
 * Shows one page of the about screen in a WebView, chosen by a Tab passed through the fragment
 * arguments. getInstance stores the tab, onCreate reads it back, and onCreateView inflates the
 * layout, installs a web client whose link callback moves the host activity's pager, then fills
 * the page. About and credits come from raw HTML resources, with the version inserted into the
 * about page. Privacy and terms load a remote page with an Authorization header, or show a
 * no-connection dialog when offline.
 */
package com.dalvelio.launcher2.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvelio.android.common.util.FileUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.AboutActivity;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.YellWebViewClient;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.request.YMAHtmlStringRequest;

import java.util.Collections;

public class AboutFragment extends YellFragment {

    private static final String TAG = AboutFragment.class.getName();

    public static final String BUNDLE_KEY_TAB = "tab";

    /**
     * Read from the arguments in onCreate; a switch on a null enum throws, so onCreateView needs
     * it set.
     */
    private AboutActivity.Tab tab;

    /**
     * Assigned in onCreateView; every populate method loads into it and must run after that.
     */
    private WebView webView;

    public static AboutFragment getInstance(AboutActivity.Tab tab) {
        AboutFragment fragment = new AboutFragment();

        Bundle args = new Bundle();
        // The tab travels in the arguments Bundle, which survives fragment recreation, unlike
        // constructor parameters.
        args.putSerializable(BUNDLE_KEY_TAB, tab);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tab = (AboutActivity.Tab) getArguments().getSerializable(BUNDLE_KEY_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        // The host activity's pager; final so the link listener below can capture it.
        final ViewPager pager = (ViewPager) getActivity().findViewById(R.id.about_pager);

        webView = (WebView) view.findViewById(R.id.web_view);

        YellWebViewClient client = new YellWebViewClient(getActivity(), new YellWebViewClient.LinkListener() {
            @Override
            public void onLinkRequest(String link) {
                // These placeholder links switch tabs by enum ordinal, so the Tab order must match
                // the order of the pager's pages.
                if ("${LINK_PRIVACY}".equals(link)) {
                    pager.setCurrentItem(AboutActivity.Tab.PRIVACY.ordinal());
                } else if ("${LINK_TERMS}".equals(link)) {
                    pager.setCurrentItem(AboutActivity.Tab.TERMS.ordinal());
                }
            }
        });
        webView.setWebViewClient(client);


        // Applies the app font to the inflated view tree before any content loads.
        YellApplication.getApplication().setFontRecursive(view);

        // Each tab triggers exactly one load; a tab not listed here leaves the WebView empty.
        switch (tab) {
            case ABOUT:
                populateAboutText();
                break;
            case CREDITS:
                populateCreditsText();
                break;
            case PRIVACY:
                populateWithUrl(new YMAHtmlStringRequest("privacy"));
                break;
            case TERMS:
                populateWithUrl(new YMAHtmlStringRequest("terms"));
                break;
        }

        return view;
    }

    private void populateWithUrl(YMAHtmlStringRequest htmlRequest) {
        // When offline, only the dialog is shown and the WebView stays blank.
        boolean isNetworkConnected = AppUtils.isNetworkConnected();
        if (!isNetworkConnected) {
            AppUtils.createNoConnectionDialog(getActivity()).show();
        } else {
            String infoPageUrl = htmlRequest.getInfoPageUrl();

            // Credentials come from the client's current environment and are sent as the
            // Authorization header with this page load.
            String authorizationHeader = YMAClient.getInstance().getEnvironment().getAppCredentials().toAuthHeader();

            webView.loadUrl(infoPageUrl, Collections.singletonMap("Authorization", authorizationHeader));
        }
    }

    private void populateAboutText() {
        String text = FileUtils.readInputStreamAsString(YellApplication.getAppContext().getResources().openRawResource(R.raw.about_page));
        // String.replace swaps every occurrence of the placeholder for the installed version name,
        // or "?" if it can't be read.
        text = text.replace("##VERSION##", getVersionName());
        // The text is handed to the WebView as HTML in UTF-8 with no base URL.
        webView.loadData(text, "text/html", "UTF-8");
    }

    private void populateCreditsText() {
        String text = FileUtils.readInputStreamAsString(YellApplication.getAppContext().getResources().openRawResource(R.raw.credits));
        webView.loadData(text, "text/html", "UTF-8");
    }

    public String getVersionName() {
        String version;
        try {
            // Looks up this app's own package with no extra flags; a NameNotFoundException is
            // logged and falls back to "?".
            version = YellApplication.getAppContext().getPackageManager().getPackageInfo(YellApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "get version name", e);
            version = "?";
        }
        return version;
    }

    // TODO is this ever used?
    public void populateCreditText() {
        // Loads the credits HTML exactly as populateCreditsText does; webView must already be set
        // by onCreateView.
        String text = FileUtils.readInputStreamAsString(YellApplication.getAppContext().getResources().openRawResource(R.raw.credits));
        webView.loadData(text, "text/html", "UTF-8");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
