/*
 * Static helpers for an Android app: hiding and showing the soft keyboard, API-level checks,
 * screen metrics and dp/pixel conversion, distances between locations, media URLs with resize
 * parameters, no-connection dialogs, map bounds, message formatting, and a debug lookup of view id
 * names. Several helpers read the application-wide context instead of an activity. The hasX
 * version checks gate calls to platform methods that only exist on newer releases.
 */
package com.dalvelio.launcher2.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAMedia;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.List;

public class AppUtils {

	/** Used to identify the debug logs originating in this class */
	private static final String logTag = AppUtils.class.getName();
	/**
	 * Captured once when the class is initialised, so the application context must already exist
	 * before AppUtils is first used; isKeyguardLocked depends on it.
	 */
	private static final Context appContext = YellApplication.getAppContext();

	/**
	 * Tells whether the passed String is the test mode activation keyword.
	 * 
	 * @param input
	 * @return true to activate the test mode
	 */
	public static boolean isTestModeActivationKeyword(String input) {
		// The literal is the receiver of equals, so a null input returns false.
		return "(&qa&)".equals(input);
	}

	/**
	 * Compared the same way, so null returns false.
	 */
	public static boolean isTeamAbout(String keyword) {
		return "(&los7magnificos&)".equals(keyword);
	}

	public static boolean isTablet(Context context) {
		// The mask isolates the size bits, and the size constants are ordered, so the >= test
		// matches both large and xlarge layouts.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void hideSoftKeyboard(Activity activity, View view) {
		// The first call closes any visible keyboard through the view's window token, and the next
		// statement keeps it closed.
		AppUtils.hideSoftKeyboard(activity, view.getWindowToken());
		
		// Keep the soft keyboard hidden for this window.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public static Uri toUri(YMAMedia media, Integer desiredWidth, Integer desiredHeight) {
		// Playable media contribute their thumbnail URL rather than the media URL itself.
		StringBuilder sb = new StringBuilder(media.isPlayable() ? media.getThumbnail().getUrlString()
				: media.getUrl().getUrlString());

		// Example: width 200 and height null give "<url>?t=tr/w:200/q:50"; with both sizes null
		// only "?t=tr/q:50" is appended. The quality value is always 50.
		if (media.isResizable()) {
			// add URL transformation parameters
			sb.append("?t=");

			// calculate required dimensions
			StringBuilder transformParams = new StringBuilder("tr");
			if (desiredWidth != null) {
				transformParams.append("/w:");
				transformParams.append(Integer.toString(desiredWidth));
			}
			if (desiredHeight != null) {
				transformParams.append("/h:");
				transformParams.append(Integer.toString(desiredHeight));
			}
			transformParams.append("/q:")
				.append(Integer.toString(50))
				;

			sb.append(transformParams.toString());
		}

		return Uri.parse(sb.toString());
	}
	
	/**
	 * A RuntimeException from the input method service is logged and swallowed, so the caller
	 * never sees a failure.
	 */
	public static void hideSoftKeyboard(Context context, IBinder windowToken) {
		try
		{
			((InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(windowToken, 0);
		}
		catch(RuntimeException e)
		{
			Logger.error(logTag, "Could not hide softkeyboard", e);
		}
	}

	/**
	 * Only an implicit show request is made, and unlike the hide helper, exceptions here are not
	 * caught.
	 */
	public static void showSoftKeyboard(Context context, View view) {
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static float metersToMiles(float distanceInMeters) {
		// Uses 1609 meters per mile, e.g. 3218 m gives 2.0 miles.
		return distanceInMeters / 1609.0f;
	}
	

	@SuppressLint("NewApi")
	public static int getByteCount(Bitmap bitmap)
	{
		// getByteCount exists only from API 12. Older releases compute the size as bytes per row
		// times row count, e.g. 400 bytes by 100 rows gives 40000.
		if (AppUtils.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		}

		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static void removeOnGlobalLayoutListener(View v, OnGlobalLayoutListener listener) {
		// The Jelly Bean call lives in a separate helper class so the API-16 method is only
		// reached after the version check.
		if (AppUtils.hasJellyBean()) {
			JellyBeanViewHelper.removeGlobalLayoutListener(v, listener);
		} else {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	public static boolean isKeyguardLocked() {
		KeyguardManager keyguardManager =
				(KeyguardManager) appContext.getSystemService(Activity.KEYGUARD_SERVICE);
		// If the keyguard service is unavailable, the result is false rather than an exception.
		return null != keyguardManager && keyguardManager.inKeyguardRestrictedInputMode();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static class  JellyBeanViewHelper {
		private static void removeGlobalLayoutListener(View v, OnGlobalLayoutListener listener) {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	public static boolean hasVersion(int version) {
		// The comparison is >=, so each hasX method is true on its release and every later one.
		return Build.VERSION.SDK_INT >= version;
	}

	public static boolean hasEclair() {
		return hasVersion(Build.VERSION_CODES.ECLAIR);
	}

	public static boolean hasFroyo() {
		return hasVersion(Build.VERSION_CODES.FROYO);
	}

	public static boolean hasGingerbread() {
		return hasVersion(Build.VERSION_CODES.GINGERBREAD);
	}

	public static boolean hasHoneycomb() {
		return hasVersion(Build.VERSION_CODES.HONEYCOMB);
	}

	public static boolean hasHoneycombMR1() {
		return hasVersion(Build.VERSION_CODES.HONEYCOMB_MR1);
	}

	public static boolean hasHoneycombMR2() {
		return hasVersion(Build.VERSION_CODES.HONEYCOMB_MR2);
	}

	public static boolean hasIceCreamSandwich() {
		return hasVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}
	
	public static boolean hasJellyBean() {
		return hasVersion(Build.VERSION_CODES.JELLY_BEAN);
	}

	public static DisplayMetrics getDisplayMetrics()
	{
		// Metrics come from the application's resources rather than from any particular activity.
		return YellApplication.getAppContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth()
	{
		return getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight()
	{
		return getDisplayMetrics().heightPixels;
	}

	/** This method converts density independent pixels to device specific pixels. */
	public static int dipsToPixels(float dips) {
		// The cast truncates the result: 10.5 dp at density 2.0 gives 21 px, and 10.3 dp gives 20
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
				getDisplayMetrics());
	}

	public static int pixelsToDip(int pixelValue) {
		// The density is the horizontal physical dpi divided by 160, not the logical density. For
		// example, an xdpi of 320 gives 2.0, so 101 px becomes 50.5, which rounds to 51.
		float density = (AppUtils.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return (int) Math.round((float) pixelValue / density);
	}

	/**
	 * @return distance in meters to the passed in <tt>listing</tt>. Return -1.0f
	 * if the listing has no location, the user's location is not found or one of
	 * the locations is invalid.
	 */
	public static float getDistanceFromUser(YMAListing listing) {
		// The value -1 is kept whenever no distance can be computed.
		float distance = -1.0f;
		if (listing.getLocation() != null) {
			// A distance is only computed when the listing has a location and the location model
			// reports a found fix.
			if (YellApplication.getLocationModel().isLocationFound()) {
				distance = AppUtils.getDistanceBetween(YellApplication.getLocationModel().getLocation(),
						listing.getLocation());
			}
		}
		return distance;
	}

	public static float getDistanceBetween(com.dalvelio.android.common.model.Location location1,
			Location location2) {
		float distance = -1.0f;
		// Both locations must be valid. distanceBetween writes the distance in meters to
		// results[0].
		if (location1.isValid() && location2.isValid()) {
			float results[] = new float[1];
			android.location.Location.distanceBetween(location1.getLatitude(), location1.getLongitude(), location2.getLatitude(), location2.getLongitude(), results);
			distance = results[0];
		}
		return distance;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setBackground(View layout, Drawable dr) {
		// API 16 is where setBackground was added; older releases use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < 16) {
			layout.setBackgroundDrawable(dr);
		}
		else {
			layout.setBackground(dr);
		}
	}

	public static String getTextString(EditText editText) {
		String searchTerm = "";
		// The text is trimmed. An IndexOutOfBoundsException from getText leaves the result as an
		// empty string.
		try {
			searchTerm = editText.getText().toString().trim();
		} catch (IndexOutOfBoundsException e) {
			// Ignored; an empty string is returned.
		}
		return searchTerm;
	}

	public static Serializable getSerializable(Bundle bundle, String key,
			Serializable defaultVal) {
		// The default is returned when the bundle is null, the key is absent, or the key maps to
		// null.
		if (bundle != null && bundle.getSerializable(key) != null) {
			defaultVal = bundle.getSerializable(key);
		}
		return defaultVal;
	}

	/** This method converts density independent pixels to device specific pixels. */
	public static int dipsToPixels(Context context, float dips) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
				context.getResources().getDisplayMetrics());
	}

	@SuppressWarnings("deprecation")
	public static void disableReorientation(Activity activity, boolean disable) {
		// Re-enabling returns to sensor-driven orientation. Disabling locks the current
		// orientation: landscape stays landscape and any other value locks to portrait.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		if (disable) {			
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		activity.setRequestedOrientation(orientation);
	}

	public static AlertDialog createNoConnectionDialog(Context context)
	{
		// The handler does nothing, so the button only dismisses the dialog.
		return createNoConnectionDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
	}

	public static AlertDialog createNoConnectionDialog(Context context,
			DialogInterface.OnClickListener onClickHandler)
	{
		// Airplane mode selects its own title and message pair; otherwise the generic
		// no-connectivity texts are used.
		final boolean isAirplaneModeOn = AppUtils.isAirplaneModeOn();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is not cancelable, so the negative button is the only way to close it.
		builder.setMessage(isAirplaneModeOn ? R.string.airplane_mode : R.string.no_connectivity)
				.setCancelable(false)
				.setTitle(isAirplaneModeOn ? R.string.airplane_mode_title : R.string.no_connectivity_title)
				.setNegativeButton(R.string.no_connectivity_dismiss, onClickHandler);
		// The dialog is returned without being shown; the caller must call show().
		return builder.create();
	}

	public static LatLngBounds toBounds(Location... locations) {
		// LatLngBounds.Builder.build() throws when no point was included, so an empty argument
		// list is rejected.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Location location : locations) {
			builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		return builder.build();
	}

	/**
	 * Same as the varargs overload, but it takes a List.
	 */
	public static LatLngBounds toBounds(List<Location> loactions) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Location location : loactions) {
			builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		return builder.build();
	}

	@SuppressWarnings("javadoc")
	public static String formatString(int id, Object... args)
	{
		// The pattern string is resolved from the application's resources and then passed to the
		// String overload.
		return formatString(YellApplication.getApplication().getResources().getString(id), args);
	}

	@SuppressWarnings("javadoc")
	public static String formatString(String format, Object... args)
	{
		// MessageFormat fills {0}, {1} and so on, e.g. "{0} of {1}" with 3 and 5 gives "3 of 5". A
		// single quote in the pattern starts quoted text.
		return MessageFormat.format(format, args);
	}

	public static int getStatusBarHeight()
	{
		Resources resources = YellApplication.getApplication().getResources();
		// The platform dimension is looked up by name; an id of 0 means it was not found, and 0 is
		// returned.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}

	public static int getScreenHeightWithoutActionbar(Activity activity)
	{
		// Subtracts the status bar height and the theme's action bar height from the full screen
		// height.
		return getScreenHeightWithoutStatusbar() - getActionBarHeight(activity);
	}

	public static int getScreenHeightWithoutStatusbar()
	{
		return getScreenHeight() - getStatusBarHeight();
	}

	public static int getActionBarHeight(Activity activity) {
		// Reads the actionBarSize attribute from the activity's theme.
		int[] abSzAttr = new int[] { R.attr.actionBarSize };
		TypedArray a = activity.getTheme().obtainStyledAttributes(abSzAttr);
		// The height is 0 when the theme does not define the attribute.
		int actionBarHeight = (int) a.getDimension(0, 0);
		// The TypedArray is recycled only after the value has been read.
		a.recycle();
		return actionBarHeight;
	}

	public static boolean isAirplaneModeOn()
	{
		// Falls back to 0 (off) when the setting is absent.
		return 0 != Settings.System.getInt(YellApplication.getApplication().getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
	}

	public static boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) YellApplication.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no network, which gives false.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * If one or both objects are null, this returns true only if both are null.
	 * This uses the equals method of the first parameter to check equality.
	 */
	public static <T> boolean areEqual(T a, T b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Get the name and XML identifier for the resource represented by {@link View#getId()}.
	 */
	public static String getId(View view)
	{
		return rIdToString(view.getId());
	}

	/**
	 * Get the name and XML identifier for an R.id resource identified by {@code resourceId}.
	 */
	public static String rIdToString(int resourceId)
	{
		// Scans the generated R.id fields by reflection until one holds the requested value.
		for (Field field : R.id.class.getDeclaredFields())
		{
			try {
				Object object = field.get(null);
				if (object instanceof Integer && ((Integer) object).intValue() == resourceId) {
					// Example output: "R.id.title (7f0a0012)", with the hex shown without a 0x
					// prefix.
					return "R.id." + field.getName() + " (" + Integer.toHexString(resourceId) + ")";
				}
			} catch (IllegalArgumentException e) {
				// Ignore and continue
			} catch (IllegalAccessException e) {
				// Ignore and continue
			}
		}
		// An id with no matching field is returned as bare hex.
		return Integer.toHexString(resourceId);
	}

	private AppUtils() {} // utility class
}
