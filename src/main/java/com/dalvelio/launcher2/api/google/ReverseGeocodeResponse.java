/*
 * Holds the whole parsed body of a reverse-geocode reply so that ReverseGeocodeResponseParser
 * implementations, such as LocationResultParser, can pick out the fields they need.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Response;
import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeResponse extends Response {

	private final JSONObject json;

	public ReverseGeocodeResponse(HttpUrlResponse response) throws JSONException {
		json = JsonUtils.toJson(response.getData());
	}

	public JSONObject getJson() {
		return json;
	}
}
