/*
 * Strategy for turning a ReverseGeocodeResponse into a result type the caller chooses.
 */
package com.dalvelio.launcher2.api.google;

import org.json.JSONException;

public interface ReverseGeocodeResponseParser<T> {

	public T parse(ReverseGeocodeResponse response) throws JSONException;

}
