/*
 * Computes the initial great-circle bearing from a start location to an end location. The result
 * is in degrees clockwise from north, in the range [0, 360).
 */
package com.dalvelio.launcher2.util;

import com.dalvelio.android.common.model.Location;

public class Bearing {

	public static double getBearing(Location startLocation, Location endLocation) {
		double startLatitude = toRadians(startLocation.getLatitude());
		double startLongitude = toRadians(startLocation.getLongitude());
		double endLatitutde = toRadians(endLocation.getLatitude());
		double endLongitude = toRadians(endLocation.getLongitude());

		// x and y are the components of the forward azimuth; atan2 returns an angle between -180
		// and 180 degrees once converted.
		double y = Math.sin(endLongitude - startLongitude) * Math.cos(endLatitutde);
		double x = Math.cos(startLatitude) * Math.sin(endLatitutde) - Math.sin(startLatitude)
				* Math.cos(endLatitutde) * Math.cos(endLongitude - startLongitude);

		double bearing = toDegrees(Math.atan2(y, x));

		if (bearing < 0) {
			// Negative angles are wrapped into [0, 360), e.g. -90 becomes 270, which is due west.
			bearing = 360 + bearing;
		}

		return bearing;
	}
    
    private static double toRadians(double degrees) {
        return ((degrees * Math.PI) / 180.0);
    }
    
    private static double toDegrees(double radians) {
        return ((radians * 180.0f) / Math.PI);
	}
    
}
