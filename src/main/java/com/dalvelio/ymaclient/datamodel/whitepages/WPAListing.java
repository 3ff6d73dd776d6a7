/*
 * Turns one listing JSON object into an immutable WPAListing. WPAListingBuilder reads the
 * listing's scalar fields and passes a nested "address" object to WPAAddress.WPAAddressBuilder. It
 * parses "location" into a Location and maps each entry of "telephone_numbers" through
 * WPAPhoneNumber.WPAPhoneNumberBuilder, then build() hands all of it to the constructor. A listing
 * keeps two sources of phone numbers, the single "tel_num" value and the parsed list, and
 * getPreferredTelephoneNumber chooses between them. Nested JSON that is not of the expected object
 * type makes the builder's constructor throw JSONException.
 */
package com.dalvelio.ymaclient.datamodel.whitepages;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.datamodel.YMADataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WPAListing extends YMADataModel
{

    private final String listingId;
    private final String companyName;
    private final String telephoneNumber;
    private final Location location;
    private final WPAAddress address;
    private final String type;
    private final List<WPAPhoneNumber> telephoneNumbers;

    public WPAListing(String listingId, String companyName, String telephoneNumber, Location location, WPAAddress address, List<WPAPhoneNumber> telephoneNumbers, String type)
    {
        this.listingId = listingId;
        this.companyName = companyName;
        this.telephoneNumber = telephoneNumber;
        this.location = location;
        this.address = address;
        this.type = type;
        // The builder passes null here when the JSON has no "telephone_numbers" array. That value
        // goes through CollectionUtils.listOrEmpty before being stored, and
        // getPreferredTelephoneNumber calls isEmpty() on the stored list.
        this.telephoneNumbers = CollectionUtils.listOrEmpty(telephoneNumbers);
    }

    public String getListingId()
    {
        return listingId;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public String getTelephoneNumber()
    {
        return telephoneNumber;
    }

    public Location getLocation()
    {
        return location;
    }

    public WPAAddress getAddress()
    {
        return address;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Uses the number of the first entry in telephoneNumbers and falls back to the "tel_num" value
     * when there is no entry or that number is blank. Only index 0 is examined. With entries whose
     * numbers are "" and "x", the result is the tel_num value, not "x". With no entries it is also
     * the tel_num value, which may itself be blank.
     */
    public String getPreferredTelephoneNumber()
    {
        WPAPhoneNumber preferred = telephoneNumbers.isEmpty() ? null : telephoneNumbers.get(0);

        String preferredTelephoneNumber =
                (preferred != null) && StringUtils.isNotBlank(preferred.getNumber())
                        ? preferred.getNumber() : "";

        if (StringUtils.isNotBlank(preferredTelephoneNumber))
        {
            return preferredTelephoneNumber;
        }
        else
        {
            return getTelephoneNumber();
        }
    }

    public List<WPAPhoneNumber> getTelephoneNumbers()
    {
        return telephoneNumbers;
    }


    public static class WPAListingBuilder
    {
        private static final String JSON_LISTING_ID = "listingid";
        private static final String JSON_COMPANY_NAME = "company_name";
        private static final String JSON_ADDRESS = "address";
        private static final String JSON_LOCATION = "location";
        public static final String JSON_LAT = "lat";
        public static final String JSON_LON = "lon";
        private static final String JSON_TYPE = "type";
        private static final String JSON_TELEPHONE_NUMBERS = "telephone_numbers";
        private static final String JSON_TEL_NUM = "tel_num";

        private final String listingId;
        private final String companyName;
        private final String telephoneNumber;
        private final Location location;
        private final WPAAddress address;
        private final String type;

        private final List<WPAPhoneNumber> telephoneNumbers;

        public WPAListingBuilder(JSONObject listingJson) throws JSONException
        {
            listingId = JsonUtils.optString(listingJson, JSON_LISTING_ID);
            type = JsonUtils.optString(listingJson, JSON_TYPE);

            companyName = JsonUtils.optString(listingJson, JSON_COMPANY_NAME);
            telephoneNumber=JsonUtils.optString(listingJson,JSON_TEL_NUM);

            // A missing "location" key leaves location null. A present key must hold a JSON
            // object, or getJSONObject throws JSONException.
            location = listingJson.has(JSON_LOCATION)
                    ? extractLocation(listingJson.getJSONObject(JSON_LOCATION))
                    : null;

            // The same rule holds for "address": an absent key gives a null address, and a value
            // that is not an object throws.
            address = listingJson.has(JSON_ADDRESS)
                    ? new WPAAddress.WPAAddressBuilder(listingJson.getJSONObject(JSON_ADDRESS)).build()
                    : null;

            telephoneNumbers = extractPhoneNumbers(listingJson);


        }

        private Location extractLocation(JSONObject locationJson) throws JSONException
        {
            // Missing coordinates default to NaN, so a location object without "lat" and "lon"
            // still yields a Location, holding NaN for both, rather than null.
            double lat = JsonUtils.optDouble(locationJson, JSON_LAT, Double.NaN);
            double lon = JsonUtils.optDouble(locationJson, JSON_LON, Double.NaN);
            return new Location(lat, lon);
        }

        /**
         * Returns null, not an empty list, when "telephone_numbers" is absent or not an array.
         * Otherwise it returns one WPAPhoneNumber per element in array order, duplicates included.
         * An element that is not a JSON object makes getJSONObject throw JSONException, and the
         * whole listing fails to parse.
         */
        private static List<WPAPhoneNumber> extractPhoneNumbers(JSONObject listingJson) throws JSONException
        {
            JSONArray jTelephoneNumbersArray = listingJson.optJSONArray(JSON_TELEPHONE_NUMBERS);

            List<WPAPhoneNumber> telephoneNumbers = null;

            if (jTelephoneNumbersArray != null)
            {
                telephoneNumbers = new ArrayList<WPAPhoneNumber>();

                JSONObject jTelephoneNumberObj;

                for (int i = 0; i < jTelephoneNumbersArray.length(); i++)
                {
                    jTelephoneNumberObj = jTelephoneNumbersArray.getJSONObject(i);

                    WPAPhoneNumber phoneNumber = new WPAPhoneNumber.WPAPhoneNumberBuilder(jTelephoneNumberObj).build();

                    telephoneNumbers.add(phoneNumber);
                }
            }

            return telephoneNumbers;
        }

        public WPAListing build()
        {

            return new WPAListing(listingId, companyName, telephoneNumber, location, address, telephoneNumbers, type);
        }
    }
}
