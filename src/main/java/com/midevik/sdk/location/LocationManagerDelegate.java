/*
 * Callback for a finished location lookup, where longitude comes before latitude.
 */
package com.midevik.sdk.location;

public interface LocationManagerDelegate {
    void locationManagerFinshedWithCoords(CustomLocationManager manager, Double longitude, Double latitude);
}
