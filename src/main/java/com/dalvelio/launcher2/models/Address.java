/*
 * Holds an immutable postal address tied to a required Location and passes it between Android
 * components as a Parcelable. writeToParcel and CREATOR must keep the same field order: latitude,
 * longitude, then the seven strings. The nested Builder collects the parts one at a time and runs
 * each through StringUtils.valueOrEmpty before calling the constructor. The constructor itself
 * keeps whatever strings it is given, including null.
 */
package com.dalvelio.launcher2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.android.common.util.ValidationUtils;

/**
 * Represents a postal address with its location
 */
public class Address implements Parcelable {

    /**
     * Rebuilds an Address by reading values in exactly the order writeToParcel writes them. The
     * two doubles become a new Location. Reordering either side would shift every string into the
     * wrong field.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel parcel) {
            double lat = parcel.readDouble();
            double lng = parcel.readDouble();
            Location location = new Location(lat, lng);
            String poi = parcel.readString();
            String streetNumber = parcel.readString();
            String streetName = parcel.readString();
            String city = parcel.readString();
            String postcode = parcel.readString();
            String country = parcel.readString();
            String addicional_details = parcel.readString();
            return new Address(location, poi, streetNumber, streetName, city, postcode, country, addicional_details);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
    /**
     * Only this field is checked in the constructor. The string fields below may hold null when
     * the constructor is called directly rather than through Builder.
     */
    private final Location location;
    private final String poi;
    private final String streetNumber;
    private final String streetName;
    private final String city;
    private final String postcode;
    private final String country;
    private final String additionalDetails;

    public Address(Location location, String poi, String streetNumber, String streetName, String city, String postcode, String country, String additionalDetails) {
        // Location is checked with ValidationUtils.notNull before any field is assigned, because
        // writeToParcel reads its latitude and longitude unconditionally.
        ValidationUtils.notNull(location, "Location cannot be null");
        this.location = location;
        this.poi = poi;
        this.streetNumber = streetNumber;
        this.streetName = streetName;
        this.city = city;
        this.postcode = postcode;
        this.country = country;
        this.additionalDetails = additionalDetails;
    }

    public Location getLocation() {
        return location;
    }

    public String getPoi() {
        return poi;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }


    /**
     * Joins point of interest, street number, street name, city and postcode with ", ". Country
     * and additional details are left out. How blank or null parts are treated depends on
     * StringUtils.join.
     */
    public String getFormattedAddress() {
        return StringUtils.join(", ", poi, streetNumber, streetName, city, postcode);
    }

    /**
     * An address counts as valid when it has a non-blank street number or a non-blank point of
     * interest. For example, a street name and city with no number and no poi make it invalid.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(streetNumber) || StringUtils.isNotBlank(poi);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so the flags value is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the coordinates of the Location travel in the parcel, so CREATOR builds a new
        // Location from these two doubles.
        dest.writeDouble(location.getLatitude());
        dest.writeDouble(location.getLongitude());
        dest.writeString(poi);
        dest.writeString(streetNumber);
        dest.writeString(streetName);
        dest.writeString(city);
        dest.writeString(postcode);
        dest.writeString(country);
        dest.writeString(additionalDetails);
    }

    /**
     * Mutable helper in which location may be null. The check happens only when build calls the
     * Address constructor.
     */
    public static final class Builder {
        private String poi;
        private String streetNumber;
        private String streetAddress;
        private String city;
        private String postCode;
        private String country;
        private String additionalDetails;
        private Location location;

        public Builder(Location location) {
            this.location = location;
        }

        public Builder setPoi(String poi) {
            this.poi = poi;
            return this;
        }

        public Builder setStreetNumber(String streetNumber) {
            this.streetNumber = streetNumber;
            return this;
        }

        /**
         * The value set here becomes the street name of the built Address.
         */
        public Builder setStreetAddress(String streetAddress) {
            this.streetAddress = streetAddress;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setPostcode(String postCode) {
            this.postCode = postCode;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setAdditionalDetails(String additionalDetails) {
            this.additionalDetails = additionalDetails;
            return this;
        }

        /**
         * Every string passes through StringUtils.valueOrEmpty, so an unset part reaches the
         * constructor as that method's result for null rather than as a raw null.
         */
        public Address build() {
            return new Address(location, StringUtils.valueOrEmpty(poi), StringUtils.valueOrEmpty(streetNumber), StringUtils.valueOrEmpty(streetAddress),
                    StringUtils.valueOrEmpty(city), StringUtils.valueOrEmpty(postCode), StringUtils.valueOrEmpty(country), StringUtils.valueOrEmpty(additionalDetails));
        }
    }
}
