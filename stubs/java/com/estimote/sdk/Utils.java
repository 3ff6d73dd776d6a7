// Stand-in for the Estimote SDK's Utils: distance estimate from a beacon's signal.
package com.estimote.sdk;

public final class Utils {

    private Utils() {
    }

    /**
     * Estimated distance in metres by the log-distance path loss model (free space, exponent 2):
     * 1 m at the measured power, 10 m at 20 dB below it.
     */
    public static double computeAccuracy(Beacon beacon) {
        return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }
}
