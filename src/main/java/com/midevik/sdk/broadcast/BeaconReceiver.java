/*
 * Receives beacon broadcasts and reacts only when a non-zero user id is logged in. An intent with
 * REVIVE_ME set restarts BeaconRecognitionService. Otherwise the receiver takes the BEACON and
 * PRODUCT extras and, by product type, opens the video, image or message activity. Each launch
 * happens only when the product's URL or message is longer than one character. Any exception is
 * caught and its stack trace printed, so a bad intent never escapes onReceive.
 */
package com.midevik.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.estimote.sdk.Beacon;
import com.midevik.sdk.activity.MidevikFullScreenImage;
import com.midevik.sdk.activity.MidevikFullScreenVideo;
import com.midevik.sdk.activity.MidevikMessageActivity;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.service.BeaconRecognitionService;
import com.midevik.sdk.utils.UtilsMidevik;

public class BeaconReceiver extends BroadcastReceiver {

	/**
	 * Reassigned at the start of each onReceive so the launch helpers can start activities with
	 * the current context.
	 */
	Context storedContext;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			storedContext = context;

			String userID = UtilsMidevik.getInstance(context).getLogedUserId();

			// A null or non-numeric id makes Integer.valueOf throw, and the catch at the bottom
			// swallows it.
			if (Integer.valueOf(userID) != 0) {

				// An intent without extras makes getExtras return null, so this call throws into
				// the catch.
				boolean isReviveIntent = intent
						.getExtras()
						.getBoolean("REVIVE_ME",
								false);

				if (isReviveIntent) {
					Intent iStartService = new Intent(context,
							BeaconRecognitionService.class);
					context.startService(iStartService);
				} else {

					Beacon beacon = intent
							.getParcelableExtra("BEACON");
					Product product = (Product) intent
							.getSerializableExtra("PRODUCT");

					// Both extras are required. A product type without a matching case falls
					// through the switch and does nothing.
					if (beacon != null && product != null) {

						// Product type: 4 = video, 5 = image, 6 = message
						switch (product.getProductType()) {
						case 4:
							launchVideoActivity(product, beacon);
							break;

						case 5:
							launchImageActivity(product, beacon);
							break;

						case 6:
							launchMessageActivity(product, beacon);
							break;

						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void launchImageActivity(Product product, Beacon beacon) {
		// Requiring a length above 1 skips empty and single-character URLs. For example, "x" does
		// not launch anything.
		if (product != null && product.getImageUrl() != null
				&& product.getImageUrl().length() > 1) {
			Intent intent = new Intent(storedContext,
					MidevikFullScreenImage.class);
			// A receiver context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(MidevikFullScreenImage.PRODUCT, product);
			intent.putExtra(MidevikFullScreenImage.BEACON, beacon);
			storedContext.startActivity(intent);
		}
	}

	private void launchVideoActivity(Product product, Beacon beacon) {
		if (product != null && product.getVideoFullScreenUrl() != null
				&& product.getVideoFullScreenUrl().length() > 1) {
			Intent intent = new Intent(storedContext,
					MidevikFullScreenVideo.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(MidevikFullScreenVideo.PRODUCT, product);
			intent.putExtra(MidevikFullScreenVideo.BEACON, beacon);
			storedContext.startActivity(intent);
		}
	}

	private void launchMessageActivity(Product product, Beacon beacon) {
		if (product != null && product.getNotificationMessage() != null
				&& product.getNotificationMessage().length() > 1) {
			Intent intent = new Intent(storedContext,
					MidevikMessageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The product and beacon go under the video activity's key names, which hold the same
			// strings as the image activity's.
			intent.putExtra("message", product.getNotificationMessage());
			intent.putExtra(MidevikFullScreenVideo.PRODUCT, product);
			intent.putExtra(MidevikFullScreenVideo.BEACON, beacon);
			storedContext.startActivity(intent);
		}
	}
}
