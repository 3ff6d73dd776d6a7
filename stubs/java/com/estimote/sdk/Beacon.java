// Stand-in for the Estimote SDK's Beacon: one iBeacon advertisement as ranged by the stand-in
// BeaconManager (proximity UUID in lower case with dashes).
package com.estimote.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the Estimote SDK's Beacon, which compares proximity UUID, major and minor in equals and
 * hashCode, this stub overrides neither, so equal beacons are distinct set or map keys.
 */
public class Beacon implements Parcelable {

    private final String proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    public Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /** Expected RSSI at one metre, from the advertisement's tx power byte. */
    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "Beacon{" + proximityUUID + ", major=" + major + ", minor=" + minor
                + ", measuredPower=" + measuredPower + ", rssi=" + rssi + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(proximityUUID);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(measuredPower);
        dest.writeInt(rssi);
    }

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };
}
