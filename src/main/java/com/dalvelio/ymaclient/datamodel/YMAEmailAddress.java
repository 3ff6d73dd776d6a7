/*
 * Email address record holding a raw address and a separate display form. Both are read with
 * JsonUtils.optString by the nested builder's constructor and copied into a YMAEmailAddress with
 * final fields by build(). Nothing here checks that the address is well formed. Either field holds
 * whatever JsonUtils.optString returns when its key is missing.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YMAEmailAddress extends YMADataModel {

	public static class YMAEmailAddressBuilder {

		// JSON attributes
		private static final String JSON_ADDRESS = "address";
		private static final String JSON_DISPLAY_ADDRESS = "display_address";
		// Data
		private final String address;
		private final String displayAddress;

		public YMAEmailAddressBuilder(JSONObject json) throws JSONException {
			address = JsonUtils.optString(json, JSON_ADDRESS);
			displayAddress = JsonUtils.optString(json, JSON_DISPLAY_ADDRESS);
		}

		public YMAEmailAddress build() {
			return new YMAEmailAddress(address, displayAddress);
		}
	}

	// Data
	private final String address;
	private final String displayAddress;

	public YMAEmailAddress(String address, String displayAddress) {
		this.address = address;
		this.displayAddress = displayAddress;
	}

	public String getAddress() {
		return address;
	}

	public String getDisplayAddress() {
		return displayAddress;
	}

}
