package com.midevik.sdk.location;

/**
 * A latitude / longitude pair in degrees.
 */
public class Coordinate2D {

    public final double latitude;
    public final double longitude;

    public Coordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
