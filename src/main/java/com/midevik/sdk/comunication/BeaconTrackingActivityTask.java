/*
 * Sends collected beacon activity to the middleware's track endpoint on a background thread and
 * passes back the parsed reply. doInBackground builds a JSON body from the request's four
 * BeaconActivity lists, the user id and the device's ANDROID_ID, posts it through HttpService and
 * returns the raw text. onPostExecute then parses that text into a GetProductsResponse and passes
 * it to the subclass's onServiceReturned. Only the first request given to execute is read.
 */
package com.midevik.sdk.comunication;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.midevik.sdk.comunication.request.BeaconTrackingActivityRequest;
import com.midevik.sdk.comunication.response.GetProductsResponse;
import com.midevik.sdk.model.BeaconActivity;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BeaconTrackingActivityTask extends
		AsyncTask<BeaconTrackingActivityRequest, Void, String> {
	private Context context;

	public BeaconTrackingActivityTask(Context parent) {
		this.context = parent;
	}

	@Override
	protected String doInBackground(BeaconTrackingActivityRequest... params) {
		JSONObject requestJson = new JSONObject();
		BeaconTrackingActivityRequest request = params[0];
		// This placeholder stays if anything before or during the post throws; a null list, for
		// example, makes the for-each throw NullPointerException. The text is not JSON, so
		// onPostExecute then reports a parse failure.
		String response = "exeption during service execution";
		try {
			requestJson.put("userId", String.valueOf(request.getUserId()));
			requestJson.put("identifier", Settings.Secure
					.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

			JSONArray beacon_track = new JSONArray();
			// An empty list still adds an empty array under its key; two entries give an array of
			// two objects, each with uuidBeacon, idProduct and date.
			for (BeaconActivity beacon : request.getBeacon_track()) {
				JSONObject beaconJson = new JSONObject();
				beaconJson.put("uuidBeacon", beacon.getUuidBeacon());
				beaconJson.put("idProduct", beacon.getIdProduct());
				beaconJson.put("date", beacon.getDate());
				beacon_track.put(beaconJson);
			}
			requestJson.put("beacon_track", beacon_track);

			JSONArray ibeacon_recive_track = new JSONArray();
			for (BeaconActivity beacon : request.getIbeacon_recive_track()) {
				JSONObject beaconJson = new JSONObject();
				beaconJson.put("uuidBeacon", beacon.getUuidBeacon());
				beaconJson.put("idProduct", beacon.getIdProduct());
				beaconJson.put("date", beacon.getDate());
				ibeacon_recive_track.put(beaconJson);
			}
			// The key drops the leading "i" of the getter's name, so the server sees
			// "beacon_recive_track".
			requestJson.put("beacon_recive_track", ibeacon_recive_track);

			JSONArray beacon_activity = new JSONArray();
			for (BeaconActivity beacon : request.getBeacon_activity()) {
				JSONObject beaconJson = new JSONObject();
				beaconJson.put("uuidBeacon", beacon.getUuidBeacon());
				beaconJson.put("idProduct", beacon.getIdProduct());
				beaconJson.put("date", beacon.getDate());
				beacon_activity.put(beaconJson);
			}
			requestJson.put("beacon_activity", beacon_activity);

			JSONArray beacon_user_track = new JSONArray();
			// User-track entries send uptime in place of idProduct.
			for (BeaconActivity beacon : request.getBeacon_user_track()) {
				JSONObject beaconJson = new JSONObject();
				beaconJson.put("uuidBeacon", beacon.getUuidBeacon());
				beaconJson.put("date", beacon.getDate());
				beaconJson.put("uptime", beacon.getUptime());
				beacon_user_track.put(beaconJson);
			}
			requestJson.put("beacon_user_track", beacon_user_track);
			response = new HttpService().post(
					context,
					ConstsService.PROD_BASE_URL
							+ "/sdk/activity/track", requestJson);
		} catch (Exception e) {

		}
		// post returns null on a non-200 status or a connection error, and this check keeps null
		// out of Log.i.
		if (response != null) {
			Log.i("SearService Task", response);
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		GetProductsResponse response = new GetProductsResponse();
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Fields in the reply that GetProductsResponse lacks are ignored instead of failing
			// the parse.
			mapper.configure(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			response = mapper.readValue(result, GetProductsResponse.class);
		} catch (Exception e) {
			// The fresh default instance is kept, so the callback still gets a non-null response,
			// marked unsuccessful.
			response.setSuccess(false);
			response.setErrorMsessage("Error while parsing");
		}
		// onPostExecute runs on the main thread, so the callback may touch the UI.
		onServiceReturned(response);
	}

	public abstract void onServiceReturned(GetProductsResponse response);

}
