/*
 * Sends updated profile data to /user/updateUserInformation in the background. It follows the same
 * steps as registration but has no Facebook email field. Non-empty fields and device details go
 * into the JSON body. onPostExecute parses the reply into a LoginResponse for onServiceReturned,
 * or marks it unsuccessful with "Error while parsing".
 */
package com.midevik.sdk.comunication;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.midevik.sdk.comunication.request.UserInformationRequest;
import com.midevik.sdk.comunication.response.LoginResponse;
import com.midevik.sdk.utils.UtilsMidevik;

import java.util.Locale;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public abstract class UserInformationTask extends
		AsyncTask<UserInformationRequest, Void, String> {
	private Context context;

	public UserInformationTask(Context parent) {
		this.context = parent;
	}

	@Override
	protected String doInBackground(UserInformationRequest... params) {
		JSONObject requestJson = new JSONObject();
		UserInformationRequest request = params[0];
		// Returned unchanged if building the body or posting throws, so the callback then sees a
		// parse failure.
		String response = "exeption during service execution";
		try {
			if (!UtilsMidevik.isNullOrEmpty(request.getName())) {
				requestJson.put("name", request.getName());
			}
			if (!UtilsMidevik.isNullOrEmpty(request.getGender())) {
				requestJson.put("gender", request.getGender());
			}
			if (!UtilsMidevik.isNullOrEmpty(request.getPassword())) {
				requestJson.put("password", request.getPassword());
			}
			if (!UtilsMidevik.isNullOrEmpty(request.getEmail())) {
				// The device's ANDROID_ID is sent as identifier only alongside a non-empty email.
				requestJson.put("identifier",
						Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID));
				requestJson.put("email", request.getEmail());
			}
			if (!UtilsMidevik.isNullOrEmpty(request.getBirthDay())) {
				requestJson.put("birthday", request.getBirthDay());
			}

			// Device details are added every time, so a request with no profile fields still posts
			// them.
			requestJson.put("deviceType", "ANDROID");
			requestJson.put(
					"deviceId",
					Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID));
			requestJson.put("deviceModel", Build.MANUFACTURER + " "
					+ Build.MODEL);
			requestJson.put("deviceVersion", Build.VERSION.RELEASE);
			requestJson.put("deviceLanguageCode", Locale.getDefault()
					.getISO3Language());
			requestJson.put("deviceCountryCode", context.getResources()
					.getConfiguration().locale.getISO3Country());

			response = new HttpService().post(context, ConstsService.PROD_BASE_URL
					+ "/user/updateUserInformation", requestJson);
		} catch (Exception e) {

		}
		// A null result from post logs as "null" here.
		Log.i("Register Task", response + "");
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LoginResponse response = new LoginResponse();
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			response = mapper.readValue(result, LoginResponse.class);
		} catch (Exception e) {
			// The default LoginResponse is kept, so onServiceReturned never receives null.
			response.setSuccess(false);
			response.setErrorMsessage("Error while parsing");
		}
		onServiceReturned(response);
	}

	public abstract void onServiceReturned(LoginResponse response);

}
