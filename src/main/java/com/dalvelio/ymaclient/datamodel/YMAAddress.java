/*
 * Postal address with final fields, parsed from JSON by the nested builder, which reads seven
 * string fields in its constructor and passes them to the YMAAddress constructor in build().
 * getAddressString formats the address for display. The two shorter overloads and toString
 * delegate to the full form with a comma separator, and toString also includes the post code.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAAddress extends YMADataModel {

	public static class YMAAddressBuilder {
		// JSON attributes
		private static final String JSON_ADDRESS1 = "address1";
		private static final String JSON_ADDRESS2 = "address2";
		private static final String JSON_TOWN = "town";
		private static final String JSON_LOCALITY = "locality";
		private static final String JSON_REGION = "region";
		private static final String JSON_POST_CODE = "postcode";
		private static final String JSON_COUNTRY = "country";

		// Data
		private final String address1;
		private final String address2;
		private final String town;
		private final String locality;
		private final String region;
		private final String postCode;
		private final String country;

		/**
		 * Every field is read through JsonUtils.optString rather than a required getter such as
		 * getString, unlike the id and name fields of YMACategoryBuilder.
		 */
		public YMAAddressBuilder(JSONObject json) throws JSONException {
			address1 = JsonUtils.optString(json, JSON_ADDRESS1);
			address2 = JsonUtils.optString(json, JSON_ADDRESS2);
			town = JsonUtils.optString(json, JSON_TOWN);
			locality = JsonUtils.optString(json, JSON_LOCALITY);
			region = JsonUtils.optString(json, JSON_REGION);
			postCode = JsonUtils.optString(json, JSON_POST_CODE);
			country = JsonUtils.optString(json, JSON_COUNTRY);
		}

		public YMAAddress build() {
			return new YMAAddress(address1, address2, town, locality, region, postCode, country);
		}
	}

	private static final String COMMA_SEPARATOR = ", ";

	// Data
	private final String address1;
	private final String address2;
	private final String town;
	private final String locality;
	private final String region;
	private final String postCode;
	private final String country;

	public YMAAddress(String address1, String address2, String town, String locality, String region, String postCode,
			String country) {
		this.address1 = address1;
		this.address2 = address2;
		this.town = town;
		this.locality = locality;
		this.region = region;
		this.postCode = postCode;
		this.country = country;
	}

	/**
	 * @return the street_address_1
	 */
	public String getAddress1() {
		return address1;
	}

	/**
	 * @return the street_address_2
	 */
	public String getAddress2() {
		return address2;
	}

	public String getTown() {
		return town;
	}

	public String getLocality() {
		return locality;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @return the post code
	 */
	public String getPostCode() {
		return postCode;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Joins address1, address2, locality, town and, when requested, the post code (otherwise an
	 * empty string) with the given separator. Locality comes before town, and region and country
	 * are never part of the result. How empty or null parts are treated is decided by
	 * StringUtils.join.
	 */
	public String getAddressString(boolean includePostCode, String fieldSeparator) {
		return StringUtils.join(fieldSeparator, address1,address2,locality, town, includePostCode ? postCode : "");
	}

	public String getAddressString(boolean includePostCode) {
		return getAddressString(includePostCode, COMMA_SEPARATOR);
	}

	public String getAddressString() {
		return getAddressString(true, COMMA_SEPARATOR);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + getAddressString() + "]";
	}

}
