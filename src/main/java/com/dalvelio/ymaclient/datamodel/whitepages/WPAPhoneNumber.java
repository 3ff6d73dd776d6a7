/*
 * Holds a single phone number string, read by WPAPhoneNumberBuilder from the "number" key of a
 * JSON object; WPAListing builds one for each element of a listing's telephone number array.
 */
package com.dalvelio.ymaclient.datamodel.whitepages;

import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.ymaclient.datamodel.YMADataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class WPAPhoneNumber extends YMADataModel
{

    private final String number;

    public WPAPhoneNumber(String number)
    {
        this.number = number;
    }


    public String getNumber()
    {
        return number;
    }

    @Override
    public String toString()
    {
        // Shown as, for example, com.dalvelio.ymaclient.datamodel.whitepages.WPAPhoneNumber[...] with
        // the raw number inside the brackets.
        return getClass().getName() + "[" + number + "]";
    }


    public static class WPAPhoneNumberBuilder
    {
        private static final String JSON_NUMBER = "number";

        private final String number;

        /**
         * Only the "number" key is read, and any other keys in the object are ignored. The value
         * is kept as given, with no formatting or validation.
         */
        public WPAPhoneNumberBuilder(JSONObject jPhoneObj) throws JSONException
        {
            number = JsonUtils.optString(jPhoneObj, JSON_NUMBER);
        }

        public WPAPhoneNumber build()
        {
            return new WPAPhoneNumber(number);
        }
    }


}
