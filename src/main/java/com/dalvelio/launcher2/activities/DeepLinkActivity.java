/*
 * Entry point for deep links. It marks the app initialised, logs the launch and resets main-model
 * and filter state. It then starts the activity that DeepLinkingUriUtils builds from the intent's
 * data Uri and finishes itself.
 */
package com.dalvelio.launcher2.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.DeepLinkingUriUtils;

/**
 * This class parses deep link Uri and redirects the user to the appropriate screen.
 */
public class DeepLinkActivity extends AppCompatActivity {
    private final Analytics analytics = YellApplication.getAnalytics();

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // Extends AppCompatActivity directly, so it marks the app initialised itself here.
        super.onCreate(savedInstanceState);

        YellApplication.setAppInitialised();

        analytics.deepLinkLaunch();

        YellApplication.getMainModel().skipNextGoToHomeScreen();
        YellApplication.getMainModel().activityStarted();
        // Applied filters are cleared before the target activity starts, so that screen opens
        // unfiltered.
        YellApplication.getRefineFilterProvider().clearAppliedFilters();
        startActivity(DeepLinkingUriUtils.parseUri(this, getIntent().getData()));
        // Finishing immediately keeps this activity out of the back stack.
        finish();
    }
}
