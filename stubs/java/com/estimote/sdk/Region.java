// Stand-in for the Estimote SDK's Region: the beacons a ranging covers; a null UUID, major or
// minor matches any.
package com.estimote.sdk;

/**
 * Unlike the Estimote SDK's Region, this stub has no getters for proximity UUID, major or minor.
 */
public class Region {

    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equalsIgnoreCase(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }

    @Override
    public String toString() {
        return "Region{" + identifier + ", " + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
    }
}
