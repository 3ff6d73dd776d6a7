package com.midevik.sdk;

import android.content.Context;
import android.content.Intent;

import com.midevik.sdk.comunication.RegisterTask;
import com.midevik.sdk.comunication.request.RegisterRequest;
import com.midevik.sdk.comunication.response.LoginResponse;
import com.midevik.sdk.service.BeaconRecognitionService;
import com.midevik.sdk.service.ProductsService;
import com.midevik.sdk.utils.Log;
import com.midevik.sdk.utils.UtilsMidevik;

/**
 * Entry point of the SDK: keeps the application keys, registers the device once and starts the
 * products and beacon services.
 */
public class MidevikManager {

	private static MidevikManager instance = null;
	// The application the products service was started for (one per process on a device).
	private Context productsServiceStartedFor = null;

	public static MidevikManager getInstance() {
		if (instance == null)
			instance = new MidevikManager();
		return instance;
	}

	/**
	 * Must run on the main thread (the registration is an AsyncTask).
	 */
	public void init(Context context, String appId, String secret) {
		final Context appContext = context.getApplicationContext();
		final UtilsMidevik utils = UtilsMidevik.getInstance(appContext);
		utils.saveSDKMainKey(appId);
		utils.saveSDKSecretKey(secret);

		// "0" is the stored default when no user was registered yet.
		if (UtilsMidevik.isNullOrEmpty(utils.getLogedUserId()) || "0".equals(utils.getLogedUserId())) {
			RegisterRequest request = new RegisterRequest(utils.getLogedUserName(), null, null, null, null, utils.getLogedUserEmail());
			new RegisterTask(appContext) {
				@Override
				public void onServiceReturned(LoginResponse response) {
					Log.i(appContext, "midevik-services", "MidevikManager -- register [" + response.isSuccess() + "]");
					if (response.isSuccess() && response.getData() != null && response.getData().getId() != 0) {
						utils.saveLogedUserId(String.valueOf(response.getData().getId()));
						if (!UtilsMidevik.isNullOrEmpty(response.getData().getName()))
							utils.saveLogedUserName(response.getData().getName());
						if (!UtilsMidevik.isNullOrEmpty(response.getData().getEmail()))
							utils.saveLogedUserEmail(response.getData().getEmail());
					}
				}
			}.execute(request);
		}

		// Each start of a service sets it up again (a new timer, a new BeaconManager), so each is
		// started once per application.
		if (productsServiceStartedFor != appContext) {
			appContext.startService(new Intent(appContext, ProductsService.class));
			productsServiceStartedFor = appContext;
		}
		if (!BeaconRecognitionService.isRunning)
			appContext.startService(new Intent(appContext, BeaconRecognitionService.class));
	}
}
