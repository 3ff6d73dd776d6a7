/*
 * Holds the unchangeable input of one white pages search. It is built through Builder and passed
 * between Android components as a Parcelable. Each Builder constructor fills the fields of one
 * search type and leaves the others at their defaults, and build hands the builder to the private
 * constructor, which copies every field. writeToParcel and the Parcel constructor handle the eight
 * fields in one shared order. equals and hashCode use all eight fields, so criteria read back from
 * a parcel compare equal to the criteria that were written.
 */
package com.dalvelio.launcher2.models.whitepages;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest.SearchType;

/**
 * White pages search: a name, an address (street and number) or a phone, optionally near a
 * typed where. Missing strings are kept as empty strings.
 */
public class WPSearchCriteria implements Parcelable {

    private final String name;
    private final String where;
    private final String street;
    private final String number;
    private final String phone;
    private final SearchType searchType;
    /**
     * The Builder has no setter for this, so built criteria hold -1 or the value of the criteria
     * the builder was copied from.
     */
    private final int pageSize;
    private final boolean locationEnabled;

    private WPSearchCriteria(final Builder builder) {
        this.name = builder.name;
        this.where = builder.where;
        this.street = builder.street;
        this.number = builder.number;
        this.phone = builder.phone;
        this.searchType = builder.searchType;
        this.pageSize = builder.pageSize;
        this.locationEnabled = builder.locationEnabled;
    }

    public String getName() {
        return name;
    }

    /** Typed location of the search, empty for the current location. */
    public String getWhere() {
        return where;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    /** Number of results per page, -1 for the server's default. */
    public int getPageSize() {
        return pageSize;
    }

    /** Whether the search is made around a location. */
    public boolean getLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Every field takes part, so a repeated search with the same input is recognised.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof WPSearchCriteria) {
            WPSearchCriteria other = (WPSearchCriteria) obj;
            // Strings are compared with equals and the enum with ==, which holds for enum
            // constants and also when both types are null.
            result = name.equals(other.name)
                    && where.equals(other.where)
                    && street.equals(other.street)
                    && number.equals(other.number)
                    && phone.equals(other.phone)
                    && searchType == other.searchType
                    && pageSize == other.pageSize
                    && locationEnabled == other.locationEnabled;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Joins every field into one string with '|' between them and hashes it, so any two
        // criteria that equals accepts build the same string and get the same hash. Example: a
        // name search for "Ann" with no where gives a string starting "Ann|||||", then the type,
        // then "|-1|false".
        return (name + "|" + where + "|" + street + "|" + number + "|" + phone + "|" + searchType + "|" +
                pageSize + "|" + locationEnabled).hashCode();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor, which reads the values back by
        // position.
        dest.writeString(name);
        dest.writeString(where);
        dest.writeString(street);
        dest.writeString(number);
        dest.writeString(phone);
        // The enum goes through Java serialization, which restores the same constant on read.
        dest.writeSerializable(searchType);
        dest.writeInt(pageSize);
        // The boolean is written as the text "true" or "false", and the Parcel constructor turns
        // it back with Boolean.parseBoolean.
        dest.writeString(String.valueOf(locationEnabled));
    }

    /**
     * Android looks up this public static field by its name to recreate criteria from a parcel.
     */
    public static final Parcelable.Creator<WPSearchCriteria> CREATOR
            = new Parcelable.Creator<WPSearchCriteria>() {
        public WPSearchCriteria createFromParcel(Parcel in) {
            return new WPSearchCriteria(in);
        }

        public WPSearchCriteria[] newArray(int size) {
            return new WPSearchCriteria[size];
        }
    };

    /**
     * Reads the values in the order writeToParcel wrote them.
     */
    private WPSearchCriteria(Parcel in) {
        name = in.readString();
        where = in.readString();
        street = in.readString();
        number = in.readString();
        phone = in.readString();
        searchType = (SearchType) in.readSerializable();
        pageSize = in.readInt();
        locationEnabled = Boolean.parseBoolean(in.readString());
    }

    /**
     * {@link WPSearchCriteria} builder. Each constructor sets the search type it is meant for;
     * searchType changes it.
     */
    public static class Builder {
        private String name = "";
        private String where = "";
        private String street = "";
        private String number = "";
        private String phone = "";
        /**
         * Null until a constructor assigns it; each of the three search constructors sets it.
         */
        private SearchType searchType;
        private int pageSize = -1;
        private boolean locationEnabled;

        /** Copies every field of the given criteria. */
        public Builder(WPSearchCriteria searchCriteria) {
            // Lets a caller start from existing criteria and change the type with searchType
            // before building new criteria.
            this.name = searchCriteria.name;
            this.where = searchCriteria.where;
            this.street = searchCriteria.street;
            this.number = searchCriteria.number;
            this.phone = searchCriteria.phone;
            this.searchType = searchCriteria.searchType;
            this.pageSize = searchCriteria.pageSize;
            this.locationEnabled = searchCriteria.locationEnabled;
        }

        /** Search by name. A null locationEnabled counts as false. */
        public Builder(String name, String where, Boolean locationEnabled) {
            this.name = StringUtils.valueOrEmpty(name);
            this.where = StringUtils.valueOrEmpty(where);
            // Boolean.TRUE.equals gives false for both null and FALSE.
            this.locationEnabled = Boolean.TRUE.equals(locationEnabled);
            this.searchType = SearchType.NAME;
        }

        /** Search by address. */
        public Builder(String street, String number, String where, boolean locationEnabled) {
            this.street = StringUtils.valueOrEmpty(street);
            this.number = StringUtils.valueOrEmpty(number);
            this.where = StringUtils.valueOrEmpty(where);
            this.locationEnabled = locationEnabled;
            this.searchType = SearchType.ADDRESS;
        }

        /** Search by phone, which needs no location. */
        public Builder(String phone) {
            // where stays empty and locationEnabled stays false, the Builder defaults.
            this.phone = StringUtils.valueOrEmpty(phone);
            this.searchType = SearchType.PHONE;
        }

        public Builder searchType(SearchType val) {
            this.searchType = val;
            return this;
        }

        public WPSearchCriteria build() {
            // Copies the builder's current values, so the same builder can build again after
            // further changes.
            return new WPSearchCriteria(this);
        }
    }
}
