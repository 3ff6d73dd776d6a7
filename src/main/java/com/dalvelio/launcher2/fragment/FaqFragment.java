/*
 * Shows the FAQ page in a WebView, loading the info page URL with an Authorization header built
 * from the client's app credentials. When there is no network connection, it shows a dialog
 * instead, and pressing its button finishes the activity. An analytics event is logged each time
 * the screen resumes.
 */
package com.dalvelio.launcher2.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.request.YMAHtmlStringRequest;

import java.util.Collections;
import java.util.Map;

/**
 * This fragment represents FAQ screen.
 */
public class FaqFragment extends YellFragment {

    private final Analytics analytics = YellApplication.getAnalytics();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.faq_fragment, container, false);
        final WebView webView = (WebView)view.findViewById(R.id.web_view);

        // The connectivity check runs once, when the view is created; the page does not load again
        // by itself after the connection returns.
        if (!AppUtils.isNetworkConnected()) {
            showNoConnectionDialog();
        } else {
            final YMAHtmlStringRequest request = new YMAHtmlStringRequest("faq");
            final String url = request.getInfoPageUrl();
            final Map<String, String> header =
                Collections.singletonMap("Authorization",
                                         YMAClient.getInstance().getEnvironment().getAppCredentials().toAuthHeader());
            webView.loadUrl(url, header);
        }

        // The WebView is made visible in both branches, so it is shown empty behind the dialog
        // when offline.
        webView.setVisibility(View.VISIBLE);
        // Applies the app font to every text view under the inflated layout.
        YellApplication.getApplication().setFontRecursive(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.faqScreenShown();
    }

    private void showNoConnectionDialog() {
        AppUtils.createNoConnectionDialog(getActivity(),
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(final DialogInterface dialog, final int id) {
                                                  // Finishing the host activity closes the FAQ screen,
                                                  // because there is nothing to show without a
                                                  // connection.
                                                  getActivity().finish();
                                              }
                                          }).show();
    }
}
