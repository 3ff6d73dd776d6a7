/*
 * Counts started and stopped activities to tell when the app goes to the background or comes back,
 * and sends the user to HomeActivity after an absence of more than 30 minutes. It also receives
 * deprecation callbacks from the API gateway and, through the deprecationHandler field, shows a
 * non-cancellable dialog on the current activity that leads to the app store link.
 * setDeprecationCheckingApiGateway must be called before setCurrentActivity, which runs a
 * deprecation check on every call.
 */
package com.dalvelio.launcher2.models;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.ymaclient.DeprecationCheckingApiGateway;
import com.dalvelio.ymaclient.YMAApplicationDeprecationHandler;

import java.util.List;

/**
 * Responsible to monitor the current activity and to handle app deprecation
 */
public class MainModel implements YMAApplicationDeprecationHandler {
    private static final String LOG_TAG = MainModel.class.getName();

    private final Analytics analytics;
    private final Context context;
    /**
     * Also told of the user's choice in the deprecated dialog through
     * deprecatedApplicationWillContinue.
     */
    private DeprecationCheckingApiGateway deprecationCheckingApiGateway;

    // The current activity
    private Activity currentActivity;

    /**
     * Number of started but not yet stopped activities; activityStarted and activityStopped must
     * be called in matching pairs for 0 to mean background.
     */
    private int activityCount;
    /**
     * Starts at construction time, so a first foreground within 30 minutes of creation does not
     * jump to the home screen.
     */
    private long backgroundTimestamp = System.currentTimeMillis();
    /**
     * Consumed only when the 30 minute limit is exceeded; a shorter absence leaves it set for a
     * later return.
     */
    private boolean skipHomeScreen = false;

    public MainModel(final Context context, final Analytics analytics) {
        this.context = context;
        this.analytics = analytics;
    }

    public void setDeprecationCheckingApiGateway(final DeprecationCheckingApiGateway apiGateway) {
        this.deprecationCheckingApiGateway = apiGateway;
    }

    /**
     * Every activity change calls performDeprecationCheckIfRequired, leaving it to the gateway
     * whether a check is due.
     */
    public void setCurrentActivity(final Activity currentActivity) {
        this.currentActivity = currentActivity;
        checkDeprecation();
    }

    // Deprecation handling

    /*
     * Forwards from the apiGateway
     */
    @Override
    public void applicationIsDeprecated(final String deprecate_message, final String deprecate_appStore) {
        // Delegates to the inner handler, which shows nothing when no activity is current.
        this.deprecationHandler.applicationIsDeprecated(deprecate_message, deprecate_appStore);
    }

    /*
     * Forwards from the apiGateway
     */
    @Override
    public void applicationIsEndOfLife(final String deprecate_message, final String deprecate_appStore) {
        this.deprecationHandler.applicationIsEndOfLife(deprecate_message, deprecate_appStore);
    }

    public void activityStarted() {
        // The move from 0 to 1 means the app returns to the foreground, so the count is checked
        // before incrementing.
        if (activityCount == 0) {
            onAppForeground();
        }
        activityCount++;
    }

    public void activityStopped() {
        // Decrementing first lets the move from 1 to 0 mark the app as backgrounded.
        activityCount--;
        if (activityCount == 0) {
            onAppBackground();
        }
    }

    private void checkDeprecation() {
        this.deprecationCheckingApiGateway.performDeprecationCheckIfRequired();
    }

    public void skipNextGoToHomeScreen() {
        skipHomeScreen = true;
    }

    /**
     * Prints up to 10 running tasks to standard output, with their activity counts and top
     * activity.
     */
    public void logActivity(final Activity activity) {
        System.out.println("--------------------------------------------");
        System.out.println(activity.getClass() + ".onCreate()");
        final ActivityManager activityManager = (ActivityManager)activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            int id = runningTaskInfo.id;
            final CharSequence description = runningTaskInfo.description;
            int numActivities = runningTaskInfo.numActivities;
            String shortClassName = runningTaskInfo.topActivity.getShortClassName();
            System.out.println("runningTaskInfo: id=" + id + ", desc=" + description + ", numOfActivities=" + numActivities + ", topActivity=" + shortClassName);
        }
    }

    /**
     * The application has come to the foreground (after all activities were stopped)
     */
    private void onAppForeground() {
        Logger.debug(LOG_TAG, "------ appComesForeground");

        // Go to the home screen when the last time a screen was visible was longer than 30 minutes ago.
        boolean goToHomeScreen = (System.currentTimeMillis() - backgroundTimestamp) > 30 * 60 * 1000L; // 30 minutes
        // Example: backgrounded at T and resumed at T plus 31 minutes gives 1,860,000 ms, above
        // the 1,800,000 ms limit, so the jump happens; at T plus 29 minutes nothing changes.
        if (goToHomeScreen) {
            // A pending skip cancels one redirect, but the search ordering is still reset, as on
            // the redirect path.
            if (skipHomeScreen) {
                YellApplication.getSettingsModel().resetSearchOrdering();
                skipHomeScreen = false;
            }
            else {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // context is typed as a plain Context, and starting an activity from a
                // non-Activity Context needs NEW_TASK; CLEAR_TOP removes activities above an
                // existing HomeActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                YellApplication.getSettingsModel().resetSearchOrdering();
            }
        }
    }

    /**
     * The main application has gone into the background (all activities are stopped).
     */
    private void onAppBackground() {
        Logger.debug(LOG_TAG, "------ appGoesBackground");
        // Recorded when the last activity stops; onAppForeground measures the absence from here.
        backgroundTimestamp = System.currentTimeMillis();
    }

    /**
     * Both callbacks do nothing when no activity is current, since each dialog is built on
     * currentActivity.
     */
    private YMAApplicationDeprecationHandler deprecationHandler = new YMAApplicationDeprecationHandler() {

        @Override
        public void applicationIsDeprecated(String deprecate_message, String deprecate_appStore) {
            Logger.info(LOG_TAG, "applicationIsDeprecated");
            if (currentActivity != null) {
                showDeprecatedDialog(deprecate_message, deprecate_appStore);
            }
        }

        @Override
        public void applicationIsEndOfLife(String deprecate_message, String deprecate_appStore) {
            Logger.info(LOG_TAG, "applicationIsEndOfLife");
            if (currentActivity != null) {
                showEndOfLifeDialog(deprecate_message, deprecate_appStore);
            }
        }

        public void showDeprecatedDialog(String deprecate_message, final String deprecate_appStore) {
            Logger.debug(LOG_TAG, "showApplicationDeprecationDialog");

            analytics.appDeprecatedShown();

            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            builder.setMessage(deprecate_message);

            // Both buttons tell the gateway the app will continue; this one also opens the store
            // link.
            builder.setPositiveButton(currentActivity.getResources().getText(R.string.update_now).toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    analytics.appDeprecatedOnClickUpgrade();
                    deprecationCheckingApiGateway.deprecatedApplicationWillContinue();

                    openAppStore(currentActivity, deprecate_appStore);
                }
            });

            builder.setNegativeButton(currentActivity.getResources().getText(R.string.update_later).toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    analytics.appDeprecatedOnClickContinue();
                    deprecationCheckingApiGateway.deprecatedApplicationWillContinue();
                }
            });

            // The dialog cannot be dismissed by back or an outside touch, so one of the two
            // buttons must be pressed; any failure to show it is logged and not rethrown.
            try {
                final AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            catch (Exception e) {
                Logger.error(LOG_TAG, "showApplicationDeprecationDialog: deprecatedDialog failed", e);
            }
        }

        // Unlike the deprecated dialog, end of life offers only an update button and never tells
        // the gateway the app will continue.
        public void showEndOfLifeDialog(String deprecate_message, final String deprecate_appStore) {
            Logger.debug(LOG_TAG, "showApplicationEndOfLifeDialog");

            analytics.appEndoflifeShown();

            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            builder.setMessage(deprecate_message);

            builder.setPositiveButton(currentActivity.getResources().getText(R.string.update_now).toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    analytics.appEndoflifeOnClickUpgrade();

                    openAppStore(currentActivity, deprecate_appStore);
                }
            });

            try {
                final AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Replacing the button's click listener after show stops AlertDialog from
                        // dismissing itself on click, so the dialog stays over the activity after
                        // the store opens; this listener records the same analytics event.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                analytics.appEndoflifeOnClickUpgrade();
                                openAppStore(currentActivity, deprecate_appStore);
                            }
                        });
                    }
                });
                alertDialog.show();
            }
            catch (RuntimeException e) {
                Logger.error(LOG_TAG, "showApplicationEndOfLifeDialog: killedDialog failed", e);
            }
        }

        // The link comes from the gateway callback; if no app can open it or starting fails, the
        // error is logged and a toast is shown instead.
        private void openAppStore(Activity activity, String deprecate_appStore) {
            try {
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setData(Uri.parse(deprecate_appStore));
                activity.startActivity(newIntent);
            }
            catch (Exception exception) {
                Logger.error(LOG_TAG, "Failed to update the app", exception);

                Toast.makeText(activity, R.string.app_update_error, Toast.LENGTH_LONG).show();
            }
        }
    };
}
