package com.dalvelio.ymaclient.datamodel.whitepages;

import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.datamodel.YMADataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class WPAAddress extends YMADataModel {

    private static final String COMMA_SEPARATOR = ", ";

    private final String fullAddress;
    private final String city;
    private final String state;
    private final String postCode;

    public WPAAddress(String fullAddress, String city, String state, String postCode) {
        this.fullAddress = fullAddress;
        this.city = city;
        this.state = state;
        this.postCode = postCode;
    }


    /**
     * Returns fullAddress, read from "full_address" by the builder.
     */
    public String getAddress1() {
        return fullAddress;
    }

    public String getLocality() {
        return city;
    }

    public String getRegion() {
        return state;
    }

    public String getPostCode() {
        return postCode;
    }

    /**
     * Returns a string representation of the address
	 * @param splitSeparator the separator to join the string as
	 * @return the address, joined with the given separator
     */
	public String getAddressString(boolean includePostCode, String splitSeparator) {
        return StringUtils.join(splitSeparator, fullAddress, city, state, includePostCode ? postCode : "" );
	}	
	
    /**
	 * Returns a string representation of the address, with a comma as default separator
	 * @return the address, joined with commas
	 */
    public String getAddressString(boolean includePostCode) {
    	return getAddressString(includePostCode, COMMA_SEPARATOR);
	}	
	
	
    /**
	 * Returns a string representation of the address, with a comma as default separator
	 * @return the address, joined with commas
	 */
    public String getAddressString() {
         return getAddressString(true, COMMA_SEPARATOR);
	}
	
    @Override
    public String toString() {
        return getClass().getName() + "[" + getAddressString() + "]";
    }


    /**
     * Reads an address from its JSON object using the keys below. Each field is read with
     * JsonUtils.optString, so a key that is absent does not stop the build.
     */
    public static class WPAAddressBuilder {
        private static final String JSON_ADDRESS = "full_address";
        private static final String JSON_LOCALITY = "city";  // The city
        private static final String JSON_REGION = "state"; // The region name
        private static final String JSON_POST_CODE = "zip_code"; // The post code

        private final String fullAddress;
        private final String city;
        private final String state;
        private final String postCode;

        public WPAAddressBuilder(JSONObject json) throws JSONException
        {
            fullAddress = JsonUtils.optString(json, JSON_ADDRESS);
            city = JsonUtils.optString(json, JSON_LOCALITY);
            state = JsonUtils.optString(json, JSON_REGION);
            postCode = JsonUtils.optString(json, JSON_POST_CODE);
        }


        public WPAAddress build()
        {
            // Fields are handed over as read, with no defaulting or trimming here.
            WPAAddress address = new WPAAddress(fullAddress, city, state, postCode );

            return address;
        }
    }






}
