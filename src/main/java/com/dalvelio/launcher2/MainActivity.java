/*
 * Shows a splash screen for half a second, then checks Google Play services and starts the home
 * screen for a result, finishing itself when that screen returns or the user backs out. Two flags
 * carry state between the callbacks: proceedToHome decides whether the delayed splash step goes on
 * or finishes, and homeClosed tells onResume to clear the recent search and finish once home or
 * the Play services error dialog has come back. When a UI exerciser is driving the device, monkey
 * mode is stored in settings, back presses are not intercepted and every resume re-runs the Play
 * services check.
 */
package com.dalvelio.launcher2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.google.android.gms.common.ConnectionResult;
import com.midevik.sdk.MidevikManager;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.GooglePlayUtils;

public class MainActivity extends Activity {

    public static final int REQUEST_EXIT = 1;
    private static final int REQUEST_GOOGLE_PLAY_ERROR_DIALOG = 2;
    private static final String TAG = MainActivity.class.getName();

    /**
     * Both are taken from the application container in the constructor, so the application must
     * have registered these components before this activity is created.
     */
    private final SettingsModel settingsModel;
    private final Analytics analytics;
    private boolean proceedToHome;
    private boolean homeClosed;

    public MainActivity() {
        this.settingsModel = YellApplication.getSettingsModel();
        this.analytics = YellApplication.getAnalytics();
        this.proceedToHome = true;
    }

    public static class MonkeyChecker {
        @SuppressLint("NewApi")
        public static boolean isUserAMonkey() {
            // Reports whether the platform says a UI exerciser is driving the device; a
            // RuntimeException from that call is treated as a yes.
            boolean isMonkey = true;
            try {
                isMonkey = ActivityManager.isUserAMonkey();
            }
            catch (RuntimeException e) {
                isMonkey = true;
            }
            return isMonkey;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        YellApplication.setAppInitialised();

        super.onCreate(savedInstanceState);

        // The platform check is only made on Froyo or later, where isUserAMonkey is available.
        if (AppUtils.hasFroyo() && MonkeyChecker.isUserAMonkey()){
            settingsModel.setMonkeyModeEnabled(true);
            Logger.info(TAG, "MONKEYTRUE");
        }

        setContentView(R.layout.splash);
        /*Initialize MideVik SDK.*/
        MidevikManager.getInstance().init(this,"YOUR_MIDEVIK_APP_ID","YOUR_MIDEVIK_APP_SECRET");
        scheduleSplash();
    }

    private void scheduleSplash() {
        analytics.splashScreenShown();

        // Leave the splash screen after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (proceedToHome) {
                    checkGooglePlayServices();
                } else {
                    finish();
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Home has returned, so onResume, which runs after this callback, clears the recent
            // search and finishes.
            case REQUEST_EXIT:
                proceedToHome = false;
                homeClosed = true;
                break;

            case REQUEST_GOOGLE_PLAY_ERROR_DIALOG:
                if (resultCode == Activity.RESULT_CANCELED) {
                    proceedToHome = false;
                    homeClosed = true;
                } else {
                    // Any result other than cancel re-runs the check, which either opens home or
                    // shows the dialog again.
                    checkGooglePlayServices();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsModel.isMonkeyModeEnabled()){
            checkGooglePlayServices();
        } else if (homeClosed) {
            YellApplication.getTypingSuggestionsModel().setRecentWhatSearch("");
            finish();
        }
    }

    private void checkGooglePlayServices() {
        GooglePlayUtils googlePlayUtils = YellApplication.getGooglePlayUtils();
        int status = googlePlayUtils.getGooglePlayServicesStatus(MainActivity.this);
        if (status == ConnectionResult.SUCCESS) {
            openHome();
        } else {
            googlePlayUtils.showErrorDialog(status, MainActivity.this, REQUEST_GOOGLE_PLAY_ERROR_DIALOG);
        }
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_EXIT);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result;

        // Outside monkey mode, back during the splash clears proceedToHome so the pending delayed
        // step finishes instead of moving on.
        if (!settingsModel.isMonkeyModeEnabled() && keyCode == KeyEvent.KEYCODE_BACK) {
            proceedToHome = false;
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
}
