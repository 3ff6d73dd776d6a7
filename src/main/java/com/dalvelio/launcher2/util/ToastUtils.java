/*
 * Static helpers that show a toast. The resource-id overloads resolve the text and fall through to
 * the message overload, defaulting to a long toast at the bottom centre.
 */
package com.dalvelio.launcher2.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	private ToastUtils() {
		// Throwing here means even a reflective call to the constructor produces no instance.
		throw new IllegalStateException("Non instantiable");
	}
	
    public static void showToast(Context context, String msg, int displayLength, int position) {
        Toast makeText = Toast.makeText(context, msg, displayLength);
        makeText.setGravity(position, 0, 0);
        makeText.show();
    }

	public static void showToast(Context context, int resourceId, int displayLength) {
		String msg = context.getResources().getString(resourceId);
		showToast(context, msg, displayLength, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}
	
	public static void showToast(Context context, int resourceId) {
		showToast(context, resourceId, Toast.LENGTH_LONG);
	}
}
