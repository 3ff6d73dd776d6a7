package com.midevik.sdk.location;

import android.app.Service;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Single shared instance. The Service passed on the first call is kept for its whole life, and
 * later calls with another Service reuse it.
 */
public class CustomLocationManager implements LocationListener {

    private static CustomLocationManager instance = null;
    public static double DEFAULT_LAT = 0;
    public static double DEFAULT_LONG = 0;
    private LocationManagerDelegate delegate;
    private Location lastLocation;
    private Service service;
    private Object data;

    public static CustomLocationManager getLocationManager(Service activity) {
        if (instance == null) {
            instance = new CustomLocationManager(activity);
        }
        return instance;
    }

    public CustomLocationManager(Service service) {
        super();
        this.service = service;
        // Construction starts location updates at once.
        requestLocationUpdates();
    }

    /*
    *  Crea las actualizaciones para el location manager
    * **/
    private void requestLocationUpdates() {
        LocationManager locationManager = (LocationManager) service.getSystemService(service.LOCATION_SERVICE);
        // Updates come from both GPS and network with no minimum time or distance. The first fix
        // from either provider wins, because onLocationChanged removes this listener from both.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    // Notifica al delegado (si lo hay) con longitud y latitud, y luego lo descarta
    private void notifyDelegate(double latitude, double longitude) {
        Log.i("midevik location", "LocationManager - notifyToDelegate");

        if (delegate != null) {
            // Longitude is passed before latitude, matching the interface signature.
            delegate.locationManagerFinshedWithCoords(this, longitude, latitude);
            Log.i("midevik location", "LocationManager - notifyToDelegate: delegate != null");
        }
        // Cleared even when no delegate was set, so each delegate gets at most one fix.
        delegate = null;
    }

    public Object getData() {
        return data;
    }

    /**
     * Replaces any pending delegate and data, and the earlier delegate is never called. Updates
     * are requested again because the last fix removed them.
     */
    public static void startRetrievingCurrentLocationWithDelegate(Service activity,
                                                                  LocationManagerDelegate delegate, Object data) {
        CustomLocationManager locationManager = CustomLocationManager.getLocationManager(activity);
        locationManager.delegate = delegate;
        locationManager.data = data;
        locationManager.requestLocationUpdates();
    }

    /*
    * Devuelve la ultima posicion leida o, si todavia no hay ninguna, un
    * objeto con valores x default.
    * */
    public Coordinate2D getLastReadLocation(boolean showMessageIfGPSIsDisabled) {
        if (lastLocation != null)
            return new Coordinate2D(lastLocation.getLatitude(), lastLocation.getLongitude());
        // Falls back to DEFAULT_LAT and DEFAULT_LONG. These are 0 unless changed, since they are
        // public and not final.
        return new Coordinate2D(DEFAULT_LAT, DEFAULT_LONG);
    }

    /**
     * Cada vez que se setea una locacion es notificado el evento y son grabados
     * en memoria los datos referidos a latitud y longitud.
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i("midevik location", "LocationManager - onLocationChanged: provider: "
                + location.getProvider() + " - latitude: "
                + location.getLatitude() + " - longitude: "
                + location.getLongitude());
        lastLocation = location;
        // The delegate is notified before updates are removed. lastLocation stays on this fix
        // until updates are requested again.
        notifyDelegate(lastLocation.getLatitude(), lastLocation.getLongitude());

        LocationManager locationManager = (LocationManager) service.getSystemService(
                service.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
    }

    /**
     * Evento GPS deshabilitado
     *
     * @param provider
     */
    @Override
    public void onProviderDisabled(String provider) {
        Log.i("midevik location", "LocationManager - GPS disabled");
    }

    /**
     * Evento GPS habilitado
     *
     * @param provider
     */
    @Override
    public void onProviderEnabled(String provider) {
        Log.i("midevik location", "LocationManager - GPS enabled");
    }

    /**
     * Evento de estado del dispositivo GPS
     *
     * @param provider
     * @param status
     * @param extras
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Builds a Location tagged with provider "gps". It is not registered with any manager.
     */
    public static Location createLocation(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Only forces the instance to exist, which starts updates on first use.
     */
    public static void setup(Service service) {
        CustomLocationManager.getLocationManager(service);
    }
}
