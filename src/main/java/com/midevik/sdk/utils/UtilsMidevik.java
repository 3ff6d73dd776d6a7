/*
 * Provides a single shared helper that stores SDK settings and user data in a private
 * SharedPreferences file and keeps a short window of recently seen beacons. getInstance creates it
 * from the first Context it gets; each setter commits one key at once, and each getter falls back
 * to a default. For beacon choice, sortBeaconByRssi orders a scan, addTopBeacon pushes an accurate
 * beacon into a window of at most four, and getMostFrecuentBeacon returns the one whose id appears
 * most often there. formatImageUrl and toMiddlewareUrl rewrite addresses onto the stored
 * middleware root.
 */
package com.midevik.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilsMidevik
{
	private Context context;
	/**
	 * Set once by getInstance and never cleared. formatImageUrl reads it directly, so its
	 * rewriting depends on whether getInstance has run.
	 */
	private static UtilsMidevik instance = null;
	public static final String DEFAULT_MIDDLEWARE_URL = "http://203.0.113.10";
	private SharedPreferences preferences;
	
	/**
	 * Holds the newest beacon at index 0. It is created lazily by addTopBeacon and is null until
	 * the first call.
	 */
	private List<Beacon> topBeacons;
	private final int maxTopBeacons = 4;
	
	public UtilsMidevik(Context context)
	{
		this.context = context;
		// The file name is the application's package name plus "-MIDDLEWARE_PREFERENCES", so each
		// host app gets its own file.
		preferences = context.getSharedPreferences(context.getApplicationContext().getPackageName()+"-"+"MIDDLEWARE_PREFERENCES", Context.MODE_PRIVATE);
	}
	
	public static UtilsMidevik getInstance(Context context) 
	{
		// Later calls ignore their context argument and return the first instance.
		if (instance == null) 
			instance = new UtilsMidevik(context);
		return instance;
	}
	
	private SharedPreferences.Editor getEditor() 
	{
		return preferences.edit();
	}
	
	public void saveLogedUserEmail(String userEmail)
	{
		// Each setter takes a fresh editor and commits a single key synchronously.
		getEditor().putString("MIDEVIK_USER_EMAIL", userEmail).commit();
	}
	
	public void saveLogedUserName(String userName)
	{
		getEditor().putString("MIDEVIK_USER_NAME", userName).commit();
	}
	
	public void saveBluetoothAlertPeriod(Integer bluetoothAlertPeriod)
	{
		getEditor().putInt("MIDEVIK_BLUETOOTH_ALERT_PERIOD", bluetoothAlertPeriod).commit();
	}
	
	public void saveBluetoothAlertMessage(String message)
	{
		getEditor().putString("MIDEVIK_BLUETOOTH_ALERT_MESSAGE", message).commit();
	}
	
	public void saveLastBluetoothAlert(Long lastBluetoothAlert)
	{
		getEditor().putLong("MIDEVIK_LAST_BLUETOOTH_ALERT", lastBluetoothAlert).commit();
	}
	
	public void saveLogedUserId(String userId)
	{
		getEditor().putString("MIDEVIK_USER_ID", userId).commit();
	}
	
	public String getLogedUserEmail()
	{
		return preferences.getString("MIDEVIK_USER_EMAIL", "");
	}
	
	public String getBluetoothAlertMessage()
	{
		return preferences.getString("MIDEVIK_BLUETOOTH_ALERT_MESSAGE", "Para recibir promociones debe encender el Bluetooth.");
	}
	
	public Integer getBluetoothAlertPeriod()
	{
		return preferences.getInt("MIDEVIK_BLUETOOTH_ALERT_PERIOD", 7);
	}
	
	public Long getLastBluetoothAlert()
	{
		Calendar cal = Calendar.getInstance();
		// When no alert time has been saved, the default is now plus the alert period plus two
		// days; with the default period of 7 that is 9 days from now.
		cal.add(Calendar.DATE, getBluetoothAlertPeriod() + 2);
		return preferences.getLong("MIDEVIK_LAST_BLUETOOTH_ALERT", cal.getTime().getTime());
	}
	
	public String getLogedUserName()
	{
		return preferences.getString("MIDEVIK_USER_NAME", "");
	}
	
	public String getLogedUserId()
	{
		return preferences.getString("MIDEVIK_USER_ID", "0");
	}
	
	public void saveSDKMainKey(String mainKey)
	{
		getEditor().putString("MIDEVIK_APPLICATION_MAIN_KEY", mainKey).commit();
	}
	
	public void saveSDKSecretKey(String secretKey)
	{
		getEditor().putString("MIDEVIK_APPLICATION_SECRET_KEY", secretKey).commit();
	}
	
	public String getSDKMainKey()
	{
		return preferences.getString("MIDEVIK_APPLICATION_MAIN_KEY", "");
	}
	
	public String getSDKSecretKey()
	{
		return preferences.getString("MIDEVIK_APPLICATION_SECRET_KEY", "");
	}
	
	public void saveMiddlewareUrl(String middlewareUrl)
	{
		getEditor().putString("MIDEVIK_MIDDLEWARE_URL", middlewareUrl).commit();
	}
	
	public String getMiddlewareUrl()
	{
		return preferences.getString("MIDEVIK_MIDDLEWARE_URL", DEFAULT_MIDDLEWARE_URL);
	}
	
	// Puts the stored middleware root in place of the given address at the start of url.
	public String toMiddlewareUrl(String url)
	{
		// For a url made of DEFAULT_MIDDLEWARE_URL followed by "/x.png", the result is
		// getMiddlewareUrl() followed by "/x.png". Any other url comes back unchanged.
		return url.startsWith(DEFAULT_MIDDLEWARE_URL) ? getMiddlewareUrl() + url.substring(DEFAULT_MIDDLEWARE_URL.length()) : url;
	}
	
	public static boolean isNullOrEmpty(String stringToCheck)
	{
		return stringToCheck == null || stringToCheck.length() == 0;
	}
	
	@SuppressLint("DefaultLocale")
	public static String getFullBeaconID(Beacon beacon)
	{
		// Joins UUID, major and minor with hyphens. This string is the key for DAO lookups and for
		// counting in getMostFrecuentBeacon.
		return beacon != null ? beacon.getProximityUUID() + "-" + beacon.getMajor() + "-" + beacon.getMinor() : null;
	}
	
	public Beacon getBeaconById(List<Beacon> beaconsList, String fullBeaconid)
	{
		for(Beacon beacon: beaconsList)
		{
			// Rebuilds the same format as getFullBeaconID but compares ignoring case. It returns
			// the first match, which in topBeacons is the most recent one.
			String beaconId = beacon.getProximityUUID() + "-" + beacon.getMajor() + "-" + beacon.getMinor();
			if(beaconId.equalsIgnoreCase(fullBeaconid))
				return beacon;
		}
		return null;
	}
	
	public void sortBeaconByRssi(List<Beacon> auxBeacon)
	{
		// Sorts in place with a raw Comparator and casts, so the caller's list is reordered.
		Collections.sort(auxBeacon, new Comparator()
			{
				@Override
				public int compare(Object lhs, Object rhs)
				{
					return compareBeacons((Beacon)lhs,(Beacon)rhs);
				}
				
				public int compareBeacons(Beacon lhs, Beacon rhs)
				{
					return compareBeaconRssi(lhs,rhs);
				}
			});
	}
	
	/**
	 * Orders by RSSI magnitude, smallest first: readings of -60 and -80 give 60 < 80, so the -60
	 * beacon sorts ahead. Equal magnitudes return 0, and Collections.sort keeps their relative
	 * order.
	 */
	public int compareBeaconRssi(Beacon lhs, Beacon rhs)
	{
		//the more close is the beacon the best recommendation is
		if (Math.abs(lhs.getRssi()) < Math.abs(rhs.getRssi()))
			return -1;
		else if (Math.abs(lhs.getRssi()) > Math.abs(rhs.getRssi()))
			return 1;
		return 0;
    }
	
	/**
	 * A beacon whose computed accuracy is above 15 is not added, but the trim still runs. Each add
	 * goes to index 0 and removing index 4 drops the oldest, so the list holds at most four after
	 * the call: adding A, B, C, D, E leaves E, D, C, B.
	 */
	public void addTopBeacon(Beacon beacon)
	{
		if (topBeacons == null)
			topBeacons = new ArrayList<Beacon>();
		
		/*
		 * accuracy is different from distance. A greater value means that is less accurate and not delimits
		 * an area but a round region to the point where it's supposed to be the beacon's emiter   
		 * */
		if (Utils.computeAccuracy(beacon) <= 15)
			topBeacons.add(0, beacon);
		
		//keep only the most recent beacons, like a circular queue.
		if (topBeacons.size() > maxTopBeacons)
			topBeacons.remove(maxTopBeacons);	
	}
	
	/**
	 * Counts each full id in the window and keeps the first entry with the strictly highest count,
	 * so a tie is settled by HashMap iteration order. For a window B, A, B, C the count is B=2,
	 * and the newest B is returned. Returns null when the window is empty or was never created.
	 */
	public Beacon getMostFrecuentBeacon()
	{
		Beacon beacon = null;
		
		if (topBeacons != null && topBeacons.size() > 0)
		{
			Map<String, Integer> orderMap = new HashMap<String, Integer>();
			
			for (Beacon item : topBeacons)
			{
				Integer count = orderMap.get(UtilsMidevik.getFullBeaconID(item));
				orderMap.put(UtilsMidevik.getFullBeaconID(item), (count == null ? 1 : count + 1));
			}
			
			Map.Entry<String, Integer> result = null;
			for (Map.Entry<String, Integer> item : orderMap.entrySet())
			{
				if (result == null || item.getValue() > result.getValue())
					result = item;
			}
			
			return getBeaconById(topBeacons, result.getKey());
		}
		
		return beacon;
		
	}

	public static String formatImageUrl(String url)
	{
		String newUrl;
		
		try {
			// Keeps the part of url after "public_html/middlewarecache/". If the marker is missing or
			// substring throws, the whole url is appended instead.
			int markerIndex = url.indexOf("public_html/middlewarecache");
			newUrl = "http://203.0.113.10/middlewarecache/" +
			(markerIndex < 0 ? url : url.substring(markerIndex + "public_html/middlewarecache/".length()));
		} catch(Exception e) {
			newUrl = "http://203.0.113.10/middlewarecache/".concat(url);
		}
		
		// Before getInstance has run, the default root is returned as is; afterwards the stored
		// root replaces it through toMiddlewareUrl.
		return instance == null ? newUrl : instance.toMiddlewareUrl(newUrl);
	}
	
	public void enableLogs(boolean enable)
	{
		getEditor().putBoolean("ENABLE_LOGS", enable).commit();
	}
	
	public boolean isLogEnabled()
	{
		// Logging stays off unless enableLogs(true) has been saved.
		return preferences.getBoolean("ENABLE_LOGS", false);
	}
}
