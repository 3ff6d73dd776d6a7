/*
 * Wraps a distance in meters and formats it as metric or imperial text, with NaN marking an
 * unknown distance. getDistance checks the listing and the search response for nulls before
 * handing off to fromLocations. fromLocations picks the start point: the response's start location
 * for a typed location search, otherwise the device location from the location model.
 * calculateDistanceInMeters gets the number from Android's distanceBetween.
 */
package com.dalvelio.launcher2.data;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.request.search.YMASearchResponse;

import java.util.Locale;

public class Distance {

    /**
     * Shared sentinel for a missing distance; getText turns its NaN into an empty string.
     */
    private static final Distance UNKNOWN = new Distance(Float.NaN);

    private final float meters;

    public Distance(float meters) {
        this.meters = meters;
    }

    public float getMeters() {
        return meters;
    }

    public String getText(boolean metric) {
        String text = "";
        if (!Float.isNaN(meters)) {
            if (metric) {
                // The threshold is tested before rounding, so 999.6 m still prints as "1000 m",
                // while 1234 m prints as "1.2 km".
                if (meters < 1000) {
                    text = String.format(Locale.getDefault(), "%.0f m", meters);
                } else {
                    text = String.format(Locale.getDefault(), "%.1f km", meters / 1000);
                }
            } else {
                // 528 ft is a tenth of a mile, so shorter distances show feet. For example, 200 m
                // becomes 656.2 ft, which is 0.124 mi and prints as "0.1 mi".
                float feet = meters * 3.28084f;
                if (feet < 528) {
                    text = String.format(Locale.getDefault(), "%.0f ft", feet);
                } else {
                    float miles = feet / 5280;
                    text = String.format(Locale.getDefault(), "%.1f mi", miles);
                }
            }
        }
        return text;
    }

    @Override
    public String toString() {
        return "Distance(" + getText(true) + ")";
    }

    public static Distance getDistance(YMAListing listing, YMASearchResponse response) {
        Distance distance;
        if (listing == null || response == null || response.getMeta() == null ||
                listing.getLocation() == null) {
            distance = UNKNOWN;
        } else {
            boolean isTypedLocationSearch = YellApplication.getSearchModel().isTypedLocationSearch();
            distance = fromLocations(response.getMeta().getStartPointLocation(),
                    listing.getLocation(), isTypedLocationSearch);
        }
        return distance;
    }

    static Distance fromLocations(Location searchLocation, Location localtion, boolean isTypedLocationSearch) {
        Distance distance;
        boolean hasAreaLocation = searchLocation != null && searchLocation.isValid();
        // A typed location search without a valid area location gives UNKNOWN rather than falling
        // back to the device location.
        if (isTypedLocationSearch && !hasAreaLocation) {
            distance = UNKNOWN;
        } else {
            // A valid area location from a typed search is kept; every other case measures from
            // the device's current location.
            if (!isTypedLocationSearch || !hasAreaLocation) {
                searchLocation = YellApplication.getLocationModel().getLocation();
            }

            boolean hasValidCurrentLocation = searchLocation != null && searchLocation.isValid();

            if (hasValidCurrentLocation) {
                distance = new Distance(calculateDistanceInMeters(searchLocation, localtion));
            } else {
                distance = UNKNOWN;
            }
        }
        return distance;
    }

    public static float calculateDistanceInMeters(Location startPoint, Location point) {
        // distanceBetween puts the distance in results[0], and with a second slot also writes the
        // initial bearing, which is ignored.
        float[] results = new float[2];
        android.location.Location.distanceBetween(
                startPoint.getLatitude(), startPoint.getLongitude(),
                point.getLatitude(), point.getLongitude(), results);

        return results[0];
    }

}
