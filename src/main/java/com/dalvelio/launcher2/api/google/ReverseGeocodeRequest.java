/*
 * Looks up the address for a coordinate through the geocode service and sends the request signed
 * with the Maps client credentials. The constructor builds a MapApiSigner from the environment
 * current at that moment. getParameters fills in the coordinate and device language, and
 * getUrlRequest rewrites the finished URL to https and signs it. start delivers the JSON as a
 * ReverseGeocodeResponse for a ReverseGeocodeResponseParser to interpret.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlRequest;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.Request;
import com.dalvelio.android.common.net.ResponseCallback;
import com.dalvelio.android.common.util.Logger;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class ReverseGeocodeRequest extends Request<ReverseGeocodeResponse> {

	private static final String LOG_TAG = ReverseGeocodeRequest.class.getName();
	private final Location location;
	private final MapApiSigner signer;

	public ReverseGeocodeRequest(Location location) {
		this.location = location;
		GoogleEnvironment env = GoogleApiClient.getInstance().getEnvironment();
		// The credentials are captured here, so switching GoogleApiClient's environment afterwards
		// does not affect an existing request.
		signer = new MapApiSigner(env.getMapsClientId(), env.getMapsSecret(), env.getMapsChannel());
	}
	
	@Override
	protected String getServiceUrl() {
		return "http://maps.googleapis.com/maps/api/geocode/json";
	}

	@Override
	protected Map<String, String[]> getParameters() {
		Map<String, String[]> params = super.getParameters();
		params.put("latlng", new String[] { location.getLatitude() + "," + location.getLongitude() });
		params.put("sensor", new String[] { "true" });
		// Address names come back in the device's current language, for example "fr" for a French
		// locale.
		params.put("language", new String[] { Locale.getDefault().getLanguage() });
		return params;
	}
	
	@Override
	protected HttpUrlRequest getUrlRequest() {
		HttpUrlRequest request = super.getUrlRequest();
		if(signer != null){
			String originalUrl = request.getUrl();

            String modifiedUrl;
            // if it's https already then we'll keep it as https, otherwise we convert it to https
            if (originalUrl.startsWith("http:")) {
                modifiedUrl = "https:" + originalUrl.substring("http:".length());
            } else {
                modifiedUrl = originalUrl;
            }

			String signedUrl = signer.signRequest(modifiedUrl);
			// Rebuilds the request around the signed URL, carrying over method, timeout, headers
			// and post content.
			request = new HttpUrlRequest(signedUrl, request.getMethod(), request.getTimeout(), request.getRequestHeaders(), request.getPostContent(), null);
		}
		return request;
	}

	public void start(ApiGateway apiGateway, final ReverseGeocodeResponseHandler responseHandler) {
		apiGateway.makeRequest(this, new ResponseCallback() {

			@Override
			public void handleResponse(HttpUrlResponse response) {
				if (response.getException() != null) {
					Logger.error(LOG_TAG, "Error invoking API", response.getException());
					responseHandler.handleError(response);

				} else if (!response.isSuccess()) {
					Logger.error(LOG_TAG, "Error invoking API - returned " + response.getHttpResponseCode());
					responseHandler.handleError(response);

				} else {
					try {
						ReverseGeocodeResponse yellApiResponse = new ReverseGeocodeResponse(response);
						responseHandler.handleResponse(yellApiResponse);
					} catch (JSONException e) {
						// Unlike the other requests here, a parse failure is logged with its cause
						// before handleError.
						Logger.error(LOG_TAG, "JSONException parsing reverse geocode.", e);
						responseHandler.handleError(response);
					}
				}
			}

		});
	}

	public interface ReverseGeocodeResponseHandler {
		public void handleResponse(ReverseGeocodeResponse response);

		public void handleError(HttpUrlResponse response);
	}
}
