/*
 * Records that a beacon's product was received, then posts a system notification titled with the
 * product's message. Tapping the notification sends a broadcast carrying the BEACON and PRODUCT
 * extras under the keys that BeaconReceiver.onReceive reads. Any failure, such as a null product
 * making getId throw, is only logged.
 */
package com.midevik.sdk.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.midevik.sdk.R;
import com.midevik.sdk.db.dao.BeaconActivityDao;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.utils.UtilsMidevik;

public class NotificationCreator {

	public static void processNotification(Context context, 
										   Product product, 
										   Beacon beacon) {
		try {

			// The received event is stored before the notification is built, so it is recorded
			// even if posting fails later.
			BeaconActivityDao bad = new BeaconActivityDao(context);
			bad.saveBeaconRecivedTrack(UtilsMidevik.getFullBeaconID(beacon),
									   String.valueOf(product.getId()));

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.midevik.sdk.broadcast.BeaconReceiver");
			broadcastIntent.putExtra("BEACON", beacon);
			broadcastIntent.putExtra("PRODUCT", product);
			// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier matching pending intent.
			// The tap therefore delivers this call's extras, not stale ones.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
					broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// Notification
			long when = System.currentTimeMillis();

			Notification.Builder notificationBuilder = new Notification.Builder(context);
			// The notification message doubles as the title. The notification has no separate body
			// text.
			notificationBuilder.setContentTitle(product.getNotificationMessage());
			notificationBuilder.setContentIntent(pIntent);
			notificationBuilder.setSmallIcon(R.drawable.midevik_notification_icon);
			notificationBuilder.setWhen(when);
			notificationBuilder.setAutoCancel(true);

			Notification notification = notificationBuilder.build();
			// These defaults are OR-ed into the built Notification, adding sound, lights and
			// vibration to whatever the builder set.
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 10301 makes each new notification replace the previous one, so at most
			// one is shown at a time.
			notificationManager.notify(10301, notification);

		} catch (Exception ex) {
			Log.i("midevik-services",
					"NotificationCreator -- Process Notification error ["
							+ ex.getMessage() + "]");
		}
	}

}
