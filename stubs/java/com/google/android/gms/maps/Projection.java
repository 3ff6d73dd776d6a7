// Stand-in for Google Maps' Projection: Web Mercator between LatLng and the map view's pixels for
// the camera at the time it was taken (256 dp world at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double centreX;
    private final double centreY;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.centreX = worldX(camera.target);
        this.centreY = worldY(camera.target);
        this.worldSize = worldSize(camera.zoom, density);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((worldX(location) - centreX) * worldSize + width / 2.0),
                (int) Math.round((worldY(location) - centreY) * worldSize + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        return fromWorld(centreX + (x - width / 2.0) / worldSize, centreY + (y - height / 2.0) / worldSize);
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    // Position across the world, 0..1 from longitude -180 eastwards.
    static double worldX(LatLng location) {
        return (location.longitude + 180.0) / 360.0;
    }

    // Position down the world, 0..1 from the north edge of the Mercator square.
    static double worldY(LatLng location) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(location.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }
}
