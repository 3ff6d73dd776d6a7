// Stand-in for Google Maps' CameraUpdateFactory: the camera moves the app makes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, GoogleMap.clampZoom(zoom));
            }
        };
    }

    /** Moves the view centre by the given pixels. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                LatLng target = map.getProjection().fromScreen(map.getWidth() / 2.0 + xPixel, map.getHeight() / 2.0 + yPixel);
                return new CameraPosition(target, map.getCameraPosition().zoom);
            }
        };
    }

    /** The largest zoom that shows the bounds inside the map less padding on each side, centred. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                if (map.getWidth() == 0 || map.getHeight() == 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double west = Projection.worldX(bounds.southwest);
                double east = Projection.worldX(bounds.northeast);
                double north = Projection.worldY(bounds.northeast);
                double south = Projection.worldY(bounds.southwest);
                double base = Projection.worldSize(0, map.getDensity());
                double width = Math.max(1, map.getWidth() - 2 * padding);
                double height = Math.max(1, map.getHeight() - 2 * padding);
                // Bounds whose southwest longitude lies east of the northeast one, crossing
                // longitude 180, get the maximum zoom across here; the real factory fits such
                // bounds over the antimeridian.
                double zoomX = east > west ? log2(width / ((east - west) * base)) : GoogleMap.MAX_ZOOM;
                double zoomY = south > north ? log2(height / ((south - north) * base)) : GoogleMap.MAX_ZOOM;
                LatLng centre = Projection.fromWorld((west + east) / 2, (north + south) / 2);
                return new CameraPosition(centre, GoogleMap.clampZoom((float) Math.min(zoomX, zoomY)));
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
