/*
 * Asks the middleware for products near a location on a background thread. doInBackground sends
 * the user id, ANDROID_ID, latitude and longitude, then returns the raw reply. onPostExecute
 * parses that reply into a GetProductsResponse for onServiceReturned. A failure reaches the
 * callback as an unsuccessful response carrying "Error while parsing".
 */
package com.midevik.sdk.comunication;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.midevik.sdk.comunication.request.ProdutsByLocationRequest;
import com.midevik.sdk.comunication.response.GetProductsResponse;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public abstract class GetAllProductsTask extends
		AsyncTask<ProdutsByLocationRequest, Void, String> {
	private Context context;

	public GetAllProductsTask(Context parent) {
		this.context = parent;
	}

	@Override
	protected String doInBackground(ProdutsByLocationRequest... params) {
		JSONObject requestJson = new JSONObject();
		ProdutsByLocationRequest request = params[0];
		// The placeholder is returned when building the body or posting throws, and it never
		// parses as JSON.
		String response = "exeption during service execution";
		try {
			requestJson.put("userId", String.valueOf(request.getUserId()));
			requestJson.put("identifier", Settings.Secure
					.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			// String.valueOf sends the coordinates as JSON strings, not as numbers.
			requestJson.put("latitude", String.valueOf(request.getLatitude()));
			requestJson.put("longitude",
					String.valueOf(request.getLongitude()));

			response = new HttpService().post(
					context,
					ConstsService.PROD_BASE_URL
							+ "/sdk/activity/getProductsByLocation", requestJson);
		} catch (Exception e) {

		}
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
			mapper.configure(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			// A reply the mapper cannot read, such as the placeholder text, goes to the catch
			// below.
			response = mapper.readValue(result, GetProductsResponse.class);
		} catch (Exception e) {
			response.setSuccess(false);
			response.setErrorMsessage("Error while parsing");
		}
		onServiceReturned(response);
	}

	public abstract void onServiceReturned(GetProductsResponse response);

}
