/*
 * Tracks the device position from the fused location provider, reverse geocodes it into an address
 * text, and tells registered listeners whenever either changes. startLocationUpdates connects the
 * GoogleApiClient. Once connected, GoogleApiConnectionCallbacks requests periodic updates, and
 * FusedLocationListener passes each reading to handleLocationReceived, which stores it and may
 * start a reverse geocode request whose response stores the address. A fake location from the
 * settings model can replace real readings, and a fixed search location typed by the user takes
 * priority in the description and white pages methods. setAnalytics and setApiGateway must be
 * called before the first reading arrives, because handleLocationReceived uses both without a null
 * check.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.api.google.LocationResult;
import com.dalvelio.launcher2.api.google.ReverseGeocodeRequest;
import com.dalvelio.launcher2.api.google.ReverseGeocodeResponse;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the device's location and reverse geo-coded version of the current location.
 */
public class LocationModel {
    private static final String LOG_TAG = LocationModel.class.getName();

    public enum LocationMode { USE_CURRENT, USE_FIXED };

    /**
     * Interface definition for a callback to be invoked when the location is updated.
     */
    public interface LocationUpdateListener {
        /**
         * Can be called when the location has been updated.
         */
        void notifyLocationUpdate();
    }

    /**
     * Notified in insertion order; the list allows duplicates, so a listener added twice is called
     * twice and remove drops one copy.
     */
    private final List<LocationUpdateListener> locationUpdateListeners = new ArrayList<LocationUpdateListener>();

    private ApiGateway apiGateway;

    private final LocationManager locationManager;

    // The last seen physical location
    private Location currentLocation;

    // The last reverse geo-coded physical location description
    private String locationDescription;

    // The last physical location that was succesfully geocoded
    private Location lastGeocodedLocation;
    /**
     * Epoch milliseconds of the last successful geocode, compared against in
     * handleLocationReceived; starts at 0.
     */
    private long lastGeocodeTime;

    // True once a location has been received
    private boolean locationFound;

    /**
     * Accuracy of the last reading in metres, as reported by android.location.Location.
     */
    private float currentLocationAccuracy;

    // Optional fixed search location
    private String fixedSearchLocation = "";

    // Fixed/current search location mode
    private LocationMode locationMode = LocationMode.USE_CURRENT;

    private GoogleApiConnectionCallbacks connectionCallbacks = new GoogleApiConnectionCallbacks();

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private final FusedLocationListener locationListener = new FusedLocationListener();

    // While a fake location is active, updates from the fused location provider are ignored
    private boolean fakeLocationActive;

    private Analytics analytics;

    public LocationModel(Context context) {
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        // Register with google's API
        this.googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionCallbacks)
                .build();

        // Set the google API configuration
        this.locationRequest = LocationRequest.create();
        // Asks for the most precise readings, with 45 seconds as the preferred rate at which
        // onLocationChanged runs.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Time interval for updates
        locationRequest.setInterval(45000); // 45 seconds
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void setApiGateway(ApiGateway apiGateway) {
        this.apiGateway = apiGateway;
    }

    public void startLocationUpdates(final Context context) {
        Logger.info(LOG_TAG, "Start listening for Location updates.");

        // connect is asynchronous: updates are requested only later in onConnected, so no reading
        // arrives from this call alone.
        this.googleApiClient.connect();

        // A fake location enabled in the settings is applied at once and sets fakeLocationActive,
        // after which real readings from the fused provider are dropped.
        applyFakeLocationIfEnabled();
    }

    public void stopLocationUpdates(final Context context) {
        Logger.info(LOG_TAG, "Stop listening for Location updates.");
        // removeLocationUpdates needs a connected client, so it is skipped when the connection
        // never completed.
        if (this.googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }

        this.googleApiClient.disconnect();
    }

    /**
     * Stores the received location, notifies the listeners and reverse geocodes it when needed.
     */
    private void handleLocationReceived(final android.location.Location location) {
        Logger.debug(LOG_TAG, "------------>>>" + location);
        Logger.debug(LOG_TAG, "locationReceived(" + location.getLatitude() + "," + location.getLongitude() + ")");

        this.currentLocation = new Location(location.getLatitude(), location.getLongitude());
        this.currentLocationAccuracy = location.getAccuracy();
        this.locationFound = true;

        // Listeners hear about the new position at once, before any geocode; they are notified a
        // second time when an address arrives.
        notifyLocationUpdateListeners();

        // distanceBetween writes the distance in metres to results[0]; with no previous geocode
        // the array stays zeroed, but the null check below decides that case first.
        final float[] results = new float[3];

        if (this.lastGeocodedLocation != null) {
            android.location.Location.distanceBetween(this.lastGeocodedLocation.getLatitude(), this.lastGeocodedLocation.getLongitude(), this.currentLocation.getLatitude(), this.currentLocation.getLongitude(), results);
        }

        // Geocode again only after moving more than 500 metres and at least 62 seconds after the last geocode
        if (this.lastGeocodedLocation == null || (results[0] > 500 && System.currentTimeMillis() > this.lastGeocodeTime + (2 * 31 * 1000))) {

            this.lastGeocodeTime += 2 * 1000;

            // Example: last geocode at time T. A reading 600 m away at T plus 70 s is geocoded;
            // one 600 m away at T plus 30 s, or 400 m away at any time, is not. While
            // lastGeocodedLocation is null, as at first or after a fake location reset, every
            // reading is geocoded.
            ReverseGeocodeRequest request = new ReverseGeocodeRequest(getLocation());
            analytics.reverseGeocodeRequestSent();
            request.start(apiGateway, new ReverseGeocodeRequest.ReverseGeocodeResponseHandler() {
                @Override
                public void handleResponse(ReverseGeocodeResponse reverseGeocodeResponse) {
                    // The parse rule comes from app config, so which part of the response becomes
                    // the description is decided there.
                    String rule = YellApplication.getConfig().getReverseGeocodeParseRule();

                    LocationResult r = new LocationResult.LocationResultParser(rule).parse(reverseGeocodeResponse);

                    LocationModel.this.locationDescription = r.getFormattedAddress();

                    notifyLocationUpdateListeners();

                    // Time and place are recorded only on success, so a failed request leaves the
                    // previous values and the next qualifying reading tries again. The stored
                    // place is currentLocation when the response arrives.
                    LocationModel.this.lastGeocodeTime = System.currentTimeMillis();
                    LocationModel.this.lastGeocodedLocation = currentLocation;

                    analytics.reverseGeocodeResponseReceivedWithStatus(r.getStatus());
                }

                @Override
                public void handleError(HttpUrlResponse httpResponse) {
                    // Errors only reach analytics; locationDescription keeps its previous value.
                    analytics.reverseGeocodeResponseReceivedWithStatus("not set");
                }
            });
        }
    }

    private void notifyLocationUpdateListeners() {
        for (LocationUpdateListener listener : this.locationUpdateListeners) {
            listener.notifyLocationUpdate();
        }
    }

    /**
     * Picks the first case that holds: a typed fixed location, then disabled providers, then no
     * reading yet, then a geocoded address, otherwise a generic found text. With providers off it
     * also clears locationFound, which stays false until handleLocationReceived runs again.
     */
    public String getLocationDescriptionString() {
        final Context context = YellApplication.getAppContext();

        String locationDescriptionString;

        if (StringUtils.isNotBlank(fixedSearchLocation)) {
            Object[] args = { this.fixedSearchLocation };
            locationDescriptionString = AppUtils.formatString(R.string.location_for_typed_location, args);
        }
        else if (!isAnyLocationProviderEnabled()) {
            this.locationFound = false;
            locationDescriptionString = context.getString(R.string.location_disabled);
        }
        else if (!this.locationFound) {
            locationDescriptionString = context.getString(R.string.finding_location);
        }
        else if (StringUtils.isNotBlank(locationDescription)) {
            Object[] args = { this.locationDescription };
            locationDescriptionString = AppUtils.formatString(R.string.location_for_current_location, args);
        }
        else {
            locationDescriptionString = context.getString(R.string.found_location);
        }

        return locationDescriptionString;
    }

    public String getLocationDescription(){
        return locationDescription;
    }

    /**
     * Same order of cases as getLocationDescriptionString, but fixedSearchLocation is never
     * consulted, so it describes only the device position.
     */
    public String getCurrentLocationDescriptionString() {
        final Context context = YellApplication.getAppContext();

        String locationDescriptionString;

        if (!isAnyLocationProviderEnabled()) {
            this.locationFound = false;
            locationDescriptionString = context.getString(R.string.location_disabled);
        }
        else if (!this.locationFound) {
            locationDescriptionString = context.getString(R.string.finding_location);
        }
        else if (StringUtils.isNotBlank(locationDescription)) {
            locationDescriptionString = MessageFormat.format(context.getString(R.string.location_for_current_location), locationDescription);
        }
        else {
            locationDescriptionString = context.getString(R.string.found_location);
        }

        return locationDescriptionString;
    }

    public String getRevGeoCodedLocationDescription() {
        return locationDescription;
    }

    /**
     * A typed location wins over the geocoded address; with neither, it returns an empty string.
     */
    public String getLocationForWhitePages() {
        String location = "";

        if (StringUtils.isNotBlank(getFixedSearchLocation())) {
            location = getFixedSearchLocation();
        }
        else if (StringUtils.isNotBlank(getLocationDescription())) {
            location = getLocationDescription();
        }

        return location;
    }

    public boolean isLocationFound() {
        // Readings are forgotten when no provider is enabled and no fake location is set; the flag
        // stays false until handleLocationReceived sets it again.
        if (!isAnyLocationProviderEnabled() && !YellApplication.getSettingsModel().isFakeLocationEnabled()) {
            this.locationFound = false;
        }
        return locationFound;
    }

    public boolean isAnyLocationProviderEnabled(){
        boolean isGPSEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // An enabled fake location counts as a provider, so the disabled texts are not shown while
        // faking.
        return isGPSEnabled || isNetworkEnabled || YellApplication.getSettingsModel().isFakeLocationEnabled();
    }

    public boolean isLocationAvailable() {
        return isLocationFound() || StringUtils.isNotBlank(getFixedSearchLocation());
    }

    public Location getLocation() {
        // A missing reading gives a Location with both coordinates NaN rather than null, so
        // callers must detect it with isLocationFound or a NaN check.
        return this.currentLocation != null ? currentLocation : new Location(Double.NaN, Double.NaN);
    }

    public float getCurrentLocationAccuracy() {
        return this.currentLocationAccuracy;
    }

    /**
     * Mode and fixed text change together, and setUseCurrentLocationForSearch clears the text, so
     * a non-blank fixedSearchLocation goes with USE_FIXED.
     */
    public void setFixedLocationForSearch(String locationName) {
        this.locationMode = LocationMode.USE_FIXED;
        this.fixedSearchLocation = locationName;
    }

    public void setUseCurrentLocationForSearch() {
        this.locationMode = LocationMode.USE_CURRENT;
        this.fixedSearchLocation = "";
    }

    public String getFixedSearchLocation() {
        return this.fixedSearchLocation;
    }

    public LocationMode getLocationMode() {
        return this.locationMode;
    }

    public boolean isCurrentLocation() {
        return this.locationMode == LocationMode.USE_CURRENT;
    }

    void setFakeCurrentLocation2(android.location.Location location) {
        Logger.debug(LOG_TAG, "setFakeCurrentLocation(" + location + ")");

        // Clearing the address and lastGeocodedLocation makes handleLocationReceived geocode the
        // fake point straight away instead of keeping the real address.
        fakeLocationActive = true;
        currentLocation = new Location(location.getLatitude(), location.getLongitude());
        locationDescription = "";
        lastGeocodedLocation = null;

        handleLocationReceived(location);
    }

    private void applyFakeLocationIfEnabled() {
        SettingsModel settingsModel = YellApplication.getSettingsModel();
        if (settingsModel.isFakeLocationEnabled()) {
            setFakeCurrentLocation2(settingsModel.getFakeLocation());
        }
    }

    /**
     * When faking is off, drops all position state, so the next real reading (no longer filtered,
     * since fakeLocationActive is false) starts fresh with a new geocode.
     */
    public void setFakeCurrentLocationMode() {
        SettingsModel settingsModel = YellApplication.getSettingsModel();
        if (settingsModel.isFakeLocationEnabled()) {
            setFakeCurrentLocation2(settingsModel.getFakeLocation());
        }
        else {
            currentLocation = null;
            fakeLocationActive = false;
            locationFound = false;
            locationDescription = "";
            lastGeocodedLocation = null;
        }
    }

    public void addLocationUpdateListener(LocationUpdateListener listener) {
        this.locationUpdateListeners.add(listener);
    }

    public void removeLocationUpdateListener(LocationUpdateListener listener) {
        this.locationUpdateListeners.remove(listener);
    }

    class GoogleApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        private GoogleApiConnectionCallbacks() {}

        @Override
        public void onConnected(Bundle bundle) {
            Logger.info(LOG_TAG, "onConnected()");

            // Start receiving location updates
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);

            // One off reading of the last position for immediate use
            if (currentLocation == null) {
                // Skipped when a fake location has already set currentLocation, so the cached real
                // position does not overwrite it; a null result just waits for the first update.
                android.location.Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (lastLocation != null) {
                    handleLocationReceived(lastLocation);
                }
            }

        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Suspension and failure are only logged; nothing here reconnects, so updates stop
            // until startLocationUpdates runs again.
            Logger.info(LOG_TAG, "onConnectionSuspended()");
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Logger.error(LOG_TAG, "onConnectionFailed(" + connectionResult + ")");
        }
    }

    class FusedLocationListener implements LocationListener {
        private FusedLocationListener() {}

        @Override
        public void onLocationChanged(android.location.Location location) {
            Logger.debug(LOG_TAG, "onLocationChanged(" + location + ")");
            // Real readings are dropped while a fake location is active;
            // setFakeCurrentLocationMode clears the flag when faking is turned off.
            if (!fakeLocationActive) {
                handleLocationReceived(location);
            }
        }
    }

}
