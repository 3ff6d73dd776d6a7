/*
 * Immutable latitude/longitude pair that can be passed between Android components as a Parcelable.
 * NaN in either coordinate marks it invalid, and INVALID is a shared invalid instance. Parcel
 * writing and reading must keep the latitude-then-longitude order.
 */
package com.dalvelio.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Class Location.
 */
public class Location implements Parcelable {
	public static Location INVALID = new Location(Double.NaN, Double.NaN);
	
	private final double latitude;
	private final double longitude;

	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		public Location[] newArray(int size) {
			return new Location[size];
		}

	};

	/**
	 * Instantiates a new loc.
	 * 
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 */
	public Location(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public Location(android.location.Location location) {
		this(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Gets the latitude.
	 * 
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Gets the longitude.
	 * 
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	
	
	/**
	 * Verifica si la localización es válida
	 * @return
	 */
	public boolean isValid() {
		return !(Double.isNaN(latitude) || Double.isNaN(longitude));
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Location) {
			Location other = (Location) o;
			// Double.compare is used instead of == so that two NaN locations such as INVALID
			// compare equal, since NaN == NaN is false, and so that 0.0 and -0.0 differ.
			return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Equal coordinates print the same text, so equal locations share a hash; for example
		// (1.5, -2.0) hashes the string "1.5,-2.0".
		return (latitude + "," + longitude).hashCode();
	}

	@Override
	public String toString() {
		return "Location[latitude=" + latitude + ",longitude=" + longitude + "]";
	}

	// / Parcelable

	private Location(Parcel in) {
		// Reads in the order writeToParcel writes; swapping either side would exchange the
		// coordinates.
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	public int describeContents() {
		return 0;
	}

	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
}
