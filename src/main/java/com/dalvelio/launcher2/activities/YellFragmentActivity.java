package com.dalvelio.launcher2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.CompassModel;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.ymaclient.datamodel.YMAListing;

/**
 * The common superclass for the fragment activities in this application. It restarts the app when
 * it was not initialised and handles the state shared by all of them.
 */
public abstract class YellFragmentActivity extends FragmentActivity {

    private final static String logTag = YellFragmentActivity.class.getName();

    protected static final String REUSE_RESPONSE_BUNDLE_ID = "reuse_response";

    /**
     * Final so that subclasses run only through onCreateAppInitialised, after the same
     * initialisation check as YellActivity.
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure the app has been initialised before the activity
        // is allowed to continue.
        if (!YellApplication.isAppInitialised()) {
            Logger.info(logTag,
                    "Trying to restore activity without initialised app. Finishing activity and restarting app.");
            restartApp();
            // The activity cannot be set up without app state, so it is finished once the main
            // activity has been started.
            finish();
        } else {
            // Only reached once the app is initialised, so subclasses can rely on the
            // YellApplication models.
            onCreateAppInitialised(savedInstanceState);
        }
    }

    /**
     * Subclasses should override this method to extend functionality of onCreate. This method
     * should only be called when if the app framework has been initialised.
     *
     * @param savedInstanceState
     */
    protected void onCreateAppInitialised(final Bundle savedInstanceState) {
    }

    /**
     * Call this to restores the activity to the top level activity in the stack.
     */
    private void restartApp() {
        final Intent intent = new Intent();
        intent.setClass(this, com.dalvelio.launcher2.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, "onDestroy calling garbage collector");
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop.
        YellApplication.getMainModel().activityStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location and compass updates run only while this activity is in the foreground; onPause
        // stops them.
        YellApplication.getMainModel().setCurrentActivity(this);
        YellApplication.getLocationModel().startLocationUpdates(this);
        CompassModel.getInstance().startCompass();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YellApplication.getLocationModel().stopLocationUpdates(this);
        CompassModel.getInstance().stopCompass();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YellApplication.getMainModel().activityStopped();
    }

    /**
     * Opens the app's own search screen with an empty query. Returning false tells the framework
     * it launched no search UI of its own.
     */
    @Override
    public boolean onSearchRequested() {
        startActivity(IntentUtils.newSearchIntent(this, ""));
        return false;
    }

    protected void addToHistory(YMAListing listing) {
        YellApplication.getHistoryModel().addHistory(listing);
    }


}
