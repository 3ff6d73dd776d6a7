package com.dalvelio.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.midevik.sdk.MidevikManager;
import com.midevik.sdk.location.CustomLocationManager;
import com.midevik.sdk.utils.UtilsMidevik;

import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The host's part, which Robolectric loads in place of YellApplication: the device state a phone
 * gives the app (a signed package, a location), and the settings that point the app at the
 * stand-in server in stubs/server, then the app's own start.
 */
public class TestYellApplication extends YellApplication {

    public static final String STAND_IN = "127.0.0.1:18080";
    public static final double LATITUDE = -31.4201;
    public static final double LONGITUDE = -64.1888;

    @Override
    public void onCreate() {
        StandInServer.start();
        // Each test is a new process on the phone: the midevik SDK's singletons start empty
        for (Class<?> sdk : new Class<?>[] {UtilsMidevik.class, MidevikManager.class, CustomLocationManager.class}) {
            ReflectionHelpers.setStaticField(sdk, "instance", null);
        }
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("308201dd30820146020101300d06092a864886f70d010105050030".getBytes())};
        // The test-mode custom environment and the stand-in's auth account, as Settings stores them
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("yma_custom_staging_url", STAND_IN + "/yma")
                .putString("mac_custom_staging_url", STAND_IN + "/mac")
                .putString("current_environment_name", "Custom")
                .putString("current_environment_yma_url", STAND_IN + "/yma")
                .putString("current_environment_mac_url", STAND_IN + "/mac")
                .putString("current_auth_account_name", "Local")
                .putString("current_auth_account_url", "https://" + STAND_IN + "/auth")
                .commit();
        UtilsMidevik.getInstance(this).saveMiddlewareUrl("http://" + STAND_IN);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        super.onCreate();
    }
}
