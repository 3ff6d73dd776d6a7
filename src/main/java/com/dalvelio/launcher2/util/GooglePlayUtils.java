package com.dalvelio.launcher2.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Wraps calls to the Google Play service.
 */
public class GooglePlayUtils
{

    /**
     * Log tag.
     */
    private static final String logTag = GooglePlayUtils.class.getName();

    /**
     * Returns status of the google play service.
     *
     * @param context context
     *
     * @return status of the google play service.
     */
    public int getGooglePlayServicesStatus(Context context)
    {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }

    /**
     * Show's an error dialog from the Google Play service.
     *
     * @param errorStatus  status
     * @param activity     host activity
     * @param requestCode  request code
     */
    public void showErrorDialog(int errorStatus, Activity activity, int requestCode)
    {
        GooglePlayServicesUtil.getErrorDialog(errorStatus, activity, requestCode).show();
    }

}
