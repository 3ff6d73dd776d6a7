/*
 * Holds a phone number as separate prefix and number strings, which the nested builder fills from
 * the prefix and number JSON keys.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAPhoneNumber extends YMADataModel {

    private final String prefix;
    private final String number;

    public YMAPhoneNumber(String prefix, String number)
    {
        this.prefix = prefix;
        this.number = number;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getNumber()
    {
        return number;
    }

    /**
     * Prints the class name followed by only the number part in brackets; the prefix is left out.
     */
    @Override
    public String toString() {
        return getClass().getName() + "[" + number + "]";
    }

    public static class YMAPhoneNumberBuilder {

        //Fields
        private static final String JSON_PREFIX = "prefix";
        private static final String JSON_NUMBER = "number";

        private final String prefix;
        private final String number;

        public YMAPhoneNumberBuilder(JSONObject phoneNumberObject) throws JSONException {
            //Parsing
            this.prefix = JsonUtils.optString(phoneNumberObject, JSON_PREFIX);
            this.number = JsonUtils.optString(phoneNumberObject, JSON_NUMBER);
        }

        public YMAPhoneNumber build()
        {
            return new YMAPhoneNumber(prefix, number);
        }
    }
}
