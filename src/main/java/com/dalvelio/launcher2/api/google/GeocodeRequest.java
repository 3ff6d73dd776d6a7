/*
 * Forward-geocodes a free-text address. getServiceUrl and getParameters describe the geocode call,
 * and start hands this request to the gateway. The callback sorts the reply into an error or a
 * parsed GeocodeResponse for the caller's handler.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Request;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;

import java.util.Map;

import org.json.JSONException;

public class GeocodeRequest extends Request<ReverseGeocodeResponse> {

	private static final String LOG_TAG = GeocodeRequest.class.getName();
	
	private final String address;
	private final String region;

	public GeocodeRequest(String address, String region) {
		this.address = address;
		this.region = region;
	}
	
	@Override
	protected String getServiceUrl() {
		return "http://maps.googleapis.com/maps/api/geocode/json";
	}

	@Override
	protected Map<String, String[]> getParameters() {
		// Adds to the base parameters rather than replacing them; address and region go out
		// exactly as passed, and sensor is fixed at true.
		Map<String, String[]> params = super.getParameters();
		params.put("address", new String[] { address });
		params.put("region", new String[] { region });
		params.put("sensor", new String[] { "true" });
		return params;
	}

	/**
	 * Every failure path ends in the argument-less handleError, whether it is a transport
	 * exception, a non-success HTTP status or a body that fails to parse, so the handler cannot
	 * tell them apart; only the first two are logged.
	 */
	public void start(ApiGateway apiGateway, final GeocodeResponseHandler responseHandler) {
		apiGateway.makeRequest(this, new ResponseCallback() {

			@Override
			public void handleResponse(HttpUrlResponse response) {
				if (response.getException() != null) {
					Logger.error(LOG_TAG, "Error invoking API", response.getException());
					responseHandler.handleError();

				} else if (!response.isSuccess()) {
					Logger.error(LOG_TAG, "Error invoking API - returned " + response.getHttpResponseCode());
					responseHandler.handleError();

				} else {
					try {
						GeocodeResponse yellApiResponse = new GeocodeResponse(response);
						responseHandler.handleResponse(yellApiResponse);
					} catch (JSONException e) {
						responseHandler.handleError();
					}
				}
			}

		});
	}

	public interface GeocodeResponseHandler {
		public void handleResponse(GeocodeResponse response);

		public void handleError();
	}

}
