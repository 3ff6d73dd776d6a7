/*
 * Stores the app's settings in the default SharedPreferences and keeps a few flags in memory.
 * Getters read with a default, and setters write through one shared editor and commit at once. On
 * first construction the constructor migrates old-format keys, once, guarded by the
 * old_format_removed flag. A cached test-mode flag gates the assassin, analytics-dev and
 * fake-location options. Monkey mode, held only in memory, forces logging and test mode on and
 * switches to the first staging environment. Listeners are told of changes through a Handler post.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dalvelio.android.common.security.AuthAccount;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.util.Config;
import com.dalvelio.ymaclient.Environment;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;

import java.util.Vector;

/**
 * A model holding the application's persisted settings.
 */
public final class SettingsModel {

	private static final String logTag = SettingsModel.class.getName();

	/**
	 * String values persisted in preferences; the int constants below are what the getters return.
	 */
	public static final String VALUE_SEARCH_SORT_DISTANCE = "distance";
	public static final String VALUE_SAVED_SORT_NAME = "saved_sort_name";
	public static final String VALUE_SAVED_SORT_TIME = "saved_sort_distance";

	public static final String VALUE_DISTANCE_UNIT_METRIC = "metric";
	public static final String VALUE_DISTANCE_UNIT_IMPERIAL = "imperial";

	public static final String VALUE_ROUTE_TRAVEL_WALK = "walk";
	public static final String VALUE_ROUTE_TRAVEL_DRIVE = "drive";

	public static final String VALUE_MAP_TYPE_MAP = "map";
	public static final String VALUE_MAP_TYPE_SATELLITE = "satellite";

	public static final String VALUE_APP_STATUS_OK = "OK";
	public static final String VALUE_APP_STATUS_DEPRECATED = "DEPRECATED";
	public static final String VALUE_APP_STATUS_ENDOFLIFE = "ENDOFLIFE";

	// distance units
	public static final int DISTANCE_UNITS_IMPERIAL = 0;
	public static final int DISTANCE_UNITS_METRIC = 1;

	// route type
	public static final int ROUTE_DRIVING = 0;
	public static final int ROUTE_WALKING = 1;

	// stats logging
	public static final int STATS_LOGGING_ENABLED_NOT_ASKED_YET = 0;
	public static final int STATS_LOGGING_ENABLED_OFF = 1;
	public static final int STATS_LOGGING_ENABLED_ON = 2;
	
	// default ordering
	private static final SearchOrdering defaultSearchOrdering = SearchOrdering.RELEVANCE;

	/**
	 * Kept in memory only, not persisted; resetSearchOrdering restores RELEVANCE.
	 */
	private SearchOrdering searchOrdering = defaultSearchOrdering;
	
	private final Vector<SettingsChangedListener> settingsChangedListeners;

	private final YMAClient ymaClient;
	private final SharedPreferences preferences;
	private final Config config;

	/**
	 * One editor shared by every setter, each of which calls commit, so writes land on disk before
	 * the setter returns.
	 */
	private final SharedPreferences.Editor preferencesEditor;

	/**
	 * Created in the constructor, so notifySettingsChanged runs listeners on the constructing
	 * thread's Looper.
	 */
	private Handler handler;

	/**
	 * Cached test-mode flag, loaded at construction and refreshed by isTestModeEnabled and
	 * setTestModeEnabled.
	 */
	private boolean testModeEnabled;
	/**
	 * Never persisted, so it is false on every construction.
	 */
	private boolean monkeyModeEnabled;

	public interface SettingsChangedListener {

		void settingsChanged();
	}
	
	/**
	 * value is the string stored under map_type; googleMapType is a separate int code. getTypeName
	 * gives the lower-case constant name, e.g. "hybrid".
	 */
	public enum MapType {
		ROADMAP("0", 1), 
		HYBRID("1", 4), 
		SATELLITE("2", 2);

		private final String value;
		private final int googleMapType;
		
		MapType(String value, int googleMapType) {
			this.value = value;
			this.googleMapType = googleMapType;
		}
		
		public int getGoogleMapType() {
			return googleMapType;
		}
		
		public String getTypeName() {
			return this.name().toLowerCase();
		}
	};
	

	public SettingsModel(
					final Context context,
					final Config config) {

		this.handler = new Handler();
		this.config = config;

		this.ymaClient = YMAClient.getInstance();

		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.preferencesEditor = preferences.edit();

		settingsChangedListeners = new Vector<SettingsChangedListener>();

		// Get rid of old values if this is the first run of the new app version
		if (!preferences.getBoolean("old_format_removed", false)) {

			preferencesEditor.remove("mapType");

			if (preferences.contains("distanceUnit")
					&& preferences.getInt("distanceUnit", 0) == 1) {
				preferencesEditor.putString("distance_unit", VALUE_DISTANCE_UNIT_METRIC);
				preferencesEditor.remove("distanceUnit");
			}

			if (preferences.contains("routeType")
					&& preferences.getInt("routeType", 0) == 1) {
				preferencesEditor.putString("route_travel", VALUE_ROUTE_TRAVEL_WALK);
				preferencesEditor.remove("routeType");
			}

			preferencesEditor.remove("favouritesSortOrder");

			if (preferences.contains("filter")
					&& preferences.getInt("filter", 0) == 1) {
				preferencesEditor.putString("search_sort", VALUE_SEARCH_SORT_DISTANCE);
				preferencesEditor.remove("filter");
			}

			preferencesEditor.remove("dbgSymStaging");
			preferencesEditor.remove("dbgMapStaging");
			preferencesEditor.remove("dbgOmnitureDev");
			preferencesEditor.remove("dbgOmnitureChannel");
			preferencesEditor.remove("dbgServerUrl");

			// The flag is committed with the migrated values, so the migration runs once per
			// install.
			preferencesEditor.putBoolean("old_format_removed", true);
			preferencesEditor.commit();
		}

		isReviewEnabled();
		// Monkey mode is still false here, so this loads the persisted test_mode flag into the
		// cache.
		this.testModeEnabled = isTestModeEnabled();
}

	public boolean isLoggingEnabled()
	{
		boolean enabled;

		if (this.monkeyModeEnabled)
		{
			enabled = true;
		}
		else
		{
			// True when the Logger is already on or the user enabled it.
			enabled = Logger.isEnabled() || this.preferences.getBoolean("logging_enabled", false);
		}

		return enabled;
	}

	public void setLoggingEnabled(boolean enabled)
	{
		// In monkey mode the user's stored choice is left alone, while the Logger is still
		// switched.
		if (!this.monkeyModeEnabled)
		{
			this.preferencesEditor.putBoolean("logging_enabled", enabled);
			this.preferencesEditor.commit();
		}

		Logger.enableLogging(enabled);
	}

	
	
	public SearchOrdering getSearchOrdering() {
		return searchOrdering;
	}
	
	public void setSearchOrdering(SearchOrdering searchOrdering) {
		this.searchOrdering = searchOrdering;
	}
	
	public void resetSearchOrdering() {
		this.searchOrdering = defaultSearchOrdering;
	}

	public HistoryFavouritesSortOrder getSavedSort() {
		HistoryFavouritesSortOrder result;
		try {
			// Defaults to BY_TIME. Any exception, such as a value stored with another type or
			// rejected by fromInt, also yields BY_TIME.
			result = HistoryFavouritesSortOrder.fromInt(preferences.getInt("saved_sort", HistoryFavouritesSortOrder.BY_TIME.toInt()));
		} catch (Exception ex) {
			result = HistoryFavouritesSortOrder.BY_TIME;
		}
		return result;
	}
	
	public void setSavedSort(HistoryFavouritesSortOrder historyFavouritesSortOrder) {
		preferencesEditor.putInt("saved_sort", historyFavouritesSortOrder.toInt());
		preferencesEditor.commit();
	}

	public int getDistanceUnit() {
		boolean isMetric = YellApplication.getConfig().isDefaultDistanceUnitMetric();
		// The default comes from app config. Any stored string other than "metric" reads as
		// imperial.
		String distUnit = this.preferences.getString("distance_unit", isMetric ? "metric" : "imperial");

		return distUnit.equals(VALUE_DISTANCE_UNIT_METRIC) ? DISTANCE_UNITS_METRIC
				: DISTANCE_UNITS_IMPERIAL;
	}
	
	public boolean isMetric() {
		return getDistanceUnit() == SettingsModel.DISTANCE_UNITS_METRIC;
	}

	public void setDistanceUnit(int unit) {
		String unitName = (unit == SettingsModel.DISTANCE_UNITS_METRIC) ? VALUE_DISTANCE_UNIT_METRIC
				: VALUE_DISTANCE_UNIT_IMPERIAL;

		this.preferencesEditor.putString("distance_unit", unitName);
		this.preferencesEditor.commit();
	}

	public boolean isReviewEnabled() {
		// A stored flag overrides the config default.
		return preferences.getBoolean("review_enabled", YellApplication.getConfig().isReviewsEnabled());
	}

	// map type
	public MapType getMapType() {
		String mapTypeString = preferences.getString("map_type", MapType.ROADMAP.value);
		
		MapType result = MapType.ROADMAP;
		// An unrecognised stored value leaves ROADMAP.
		for (MapType type : MapType.values()) {
			if (type.value.equals(mapTypeString)) {
				result = type;
				break;
			}
		}

		return result;
	}

	public void setMapType(MapType mapType) {
		preferencesEditor.putString("map_type", mapType.value);
		preferencesEditor.commit();
	}

    public void setReviewEnabled(boolean state) {
        preferencesEditor.putBoolean("review_enabled", state);
        preferencesEditor.commit();
    }
	
	// route type
	public int getRouteTravel() {
		String routeType = this.preferences.getString("route_travel",	VALUE_ROUTE_TRAVEL_DRIVE);

		// Anything other than "walk" reads as driving.
		return routeType.equals(VALUE_ROUTE_TRAVEL_WALK) ? ROUTE_WALKING
				: ROUTE_DRIVING;
	}

	public void setRouteTravel(int routeType) {
		String routeTypeName = 
			(routeType == ROUTE_WALKING)
				? VALUE_ROUTE_TRAVEL_WALK
				: VALUE_ROUTE_TRAVEL_DRIVE;

		this.preferencesEditor.putString("route_travel", routeTypeName);
		this.preferencesEditor.commit();
	}

	// test or production mode
	public boolean isTestModeEnabled()	{
		// Monkey mode answers true without touching the cache. Otherwise the preference is re-read
		// and the cache refreshed.
		boolean enabled;

		if (this.monkeyModeEnabled)
		{
			enabled = true;
		}
		else
		{
			this.testModeEnabled = preferences.getBoolean("test_mode", false);
			enabled = this.testModeEnabled;
		}

		return enabled;
	}

	public void setTestModeEnabled(boolean enabled)	{
		Logger.info(logTag, "setTestModeEnabled: " + enabled);

		// Cache the new value
		this.testModeEnabled = enabled;

		// Persist and use it
		this.preferencesEditor.putBoolean("test_mode", enabled);
		this.preferencesEditor.commit();

		// Turning test mode on or off sets analytics dev mode to the same value.
		setAnalyticsDevModeEnabled(enabled);
	}

	// environments
	public void setCustomEnvironment(final String ymaUrl, final String macUrl) {
		preferencesEditor.putString("yma_custom_staging_url", ymaUrl);
		preferencesEditor.putString("mac_custom_staging_url", macUrl);
		preferencesEditor.commit();
	}

	public Environment getCustomEnvironment() {
		Environment production = config.getProductionEnvironment();

		final String name = "Custom";
		// URLs come from the custom preferences, defaulting to production, with the protocol
		// stripped. Credentials are always production's.
		final String ymaUrl = StringUtils.stripProtocol(
				preferences.getString("yma_custom_staging_url",
						production.getYmaBaseUrl()));
		final String macUrl = StringUtils.stripProtocol(
				preferences.getString("mac_custom_staging_url",
						production.getMacBaseUrl()));

		return new Environment(name, ymaUrl, macUrl, production.getAppCredentials());
	}

	public void storeCurrentEnvironment(Environment environment) {
		preferencesEditor.putString("current_environment_name", environment.getName());
		preferencesEditor.putString("current_environment_yma_url", environment.getYmaBaseUrl());
		preferencesEditor.putString("current_environment_mac_url", environment.getMacBaseUrl());
		preferencesEditor.commit();
	}
	
	public void storeCurrentAuthAccount(AuthAccount authAccount) {
		preferencesEditor.putString("current_auth_account_name", authAccount.getName());
		preferencesEditor.putString("current_auth_account_url", authAccount.getAuthUrl());
		preferencesEditor.commit();
	}
	
	public AuthAccount getCurrentAuthAccount() {
		AuthAccount production = config.getAuthAccountLive();
		
		final String name = preferences.getString("current_auth_account_name", production.getName());
		final String realm = preferences.getString("current_auth_account_url", production.getAuthUrl());
		final AuthAccount result;
		
		AuthAccount temp = config.getAuthAccountLive();
		// The stored name and URL must both match one configured account. Otherwise the live
		// account is returned.
		for (AuthAccount account : config.getKeycloakEnvironments()) {
			if (account.getName().equals(name) && account.getAuthUrl().equals(realm)) {
				temp = account;
				break;
			}
		}
		result = temp;
		
		return result;
	}

	public Environment getCurrentEnvironment() {

		Environment production = config.getProductionEnvironment();

		// Stored values are used as they are, not checked against the configured environments.
		final String name = preferences.getString("current_environment_name", production.getName());
		final String ymaUrl = StringUtils.stripProtocol(
				preferences.getString("current_environment_yma_url", production.getYmaBaseUrl()));
		final String macUrl = StringUtils.stripProtocol(
				preferences.getString("current_environment_mac_url", production.getMacBaseUrl()));

		return new Environment(name, ymaUrl, macUrl, production.getAppCredentials());
	}

	// Assassin Test
	public boolean isAssassinTestModeEnabled()
	{
		boolean enabled;

		// The stored flag only takes effect while the cached test mode is on; this also holds for
		// the analytics and fake-location flags below.
		if (this.testModeEnabled)
		{
			enabled = preferences.getBoolean("assassin_test", false);
		}
		else
		{
			enabled = false;
		}

		return enabled;
	}

	public void setAssassinTestModeEnabled(boolean enabled)
	{
		this.preferencesEditor.putBoolean("assassin_test", enabled);
		this.preferencesEditor.commit();
		
		// The new value is also applied to the client immediately.
		this.ymaClient.setForceAssassainBlock(enabled);
	}
	
	// Analytics Dev Mode
	public boolean isAnalyticsDevModeEnabled()
	{
		boolean enabled;

		if (this.testModeEnabled)
		{
			enabled = preferences.getBoolean("analytics_dev_mode", false);
		}
		else
		{
			enabled = false;
		}

		return enabled;
	}

	public void setAnalyticsDevModeEnabled(boolean enabled)
	{
		this.preferencesEditor.putBoolean("analytics_dev_mode", enabled);
		this.preferencesEditor.commit();

		YellApplication.getAnalytics().setDevMode(enabled);
	}
	
	// Fake location
	public boolean isFakeLocationEnabled() {
		
		boolean enabled;
		
		if (this.testModeEnabled) {
			enabled = preferences.getBoolean("fake_location_enabled", false);
		}
		else  {
			enabled = false;
		}
		
		return enabled;
	}
	
	public void setFakeLocationModeEnabled(boolean enabled) {
		
		this.preferencesEditor.putBoolean("fake_location_enabled", enabled);
		this.preferencesEditor.commit();
	}
	
	public void setFakeLocation(Location location) {
		
		// Stored as millionths of a degree in a long, truncated toward zero: 51.5074 becomes
		// 51507400 and −0.1278 becomes −127800.
		this.preferencesEditor.putLong("fake_location_latitude", (long) (location.getLatitude() * 1E6));
		this.preferencesEditor.putLong("fake_location_longitude", (long) (location.getLongitude() * 1E6));
		this.preferencesEditor.commit();
	}
	
	public Location getFakeLocation() {
		
		// With no stored fake location, the config's country centre is used.
		long latitude = preferences.getLong("fake_location_latitude", (long) (config.getCountryCentre().latitude * 1E6));
		long longitude = preferences.getLong("fake_location_longitude", (long) (config.getCountryCentre().longitude * 1E6));
		
		Location location = (new Location("fake"));
		location.setLatitude((double) latitude / 1E6);
		location.setLongitude((double) longitude / 1E6);
		// Fixed accuracy and the current time, so each call returns a freshly stamped fix.
		location.setAccuracy(3.0f);
		location.setTime(System.currentTimeMillis());
		
		return location;
	}
	
	// app control
	public long getAppControlLastChecked() {
		
		// 0 when never checked.
		return this.preferences.getLong("app_control_last_checked", 0L);
	}
	
	public void setAppControlLastChecked(long date) {
		
		this.preferencesEditor.putLong("app_control_last_checked", date);
		this.preferencesEditor.commit();
	}
	
	public String getAppControlPreviousStatus() {
		
		// The default upper-cases to "NOT DEFINED", which matches none of the VALUE_APP_STATUS
		// constants.
		return StringUtils.toUpperCase(this.preferences.getString("app_control_previous_status", "Not defined"));
	}
	
	public void setAppControlPreviousStatus(String previousStatus) {
		
		this.preferencesEditor.putString("app_control_previous_status", previousStatus);
		this.preferencesEditor.commit();
	}
	
	// monkey mode toggles
	public boolean isMonkeyModeEnabled()
	{
		return this.monkeyModeEnabled;
	}

	public void setMonkeyModeEnabled(boolean enabled)
	{
		// Set before setLoggingEnabled, so enabling logging here does not overwrite the user's
		// stored logging choice.
		this.monkeyModeEnabled = enabled;

		if (enabled)
		{
			// enable logging
			setLoggingEnabled(true);

			// switch to the first staging environment
			if (config.getStagingEnvironments().isEmpty())
			{
				// Thrown after monkey mode and logging are already switched on, and before any
				// environment change.
				throw new RuntimeException("In monkey mode and no staging environment exists");
			}
			// The first staging environment is both applied to the client and stored as current,
			// then listeners are notified. Disabling only clears the flag.
			this.ymaClient.setEnvironment(config.getStagingEnvironments().get(0));
			storeCurrentEnvironment(config.getStagingEnvironments().get(0));
			notifySettingsChanged();
		}
	}
	
	public void notifySettingsChanged() {

		// Listeners run later on the handler's thread, not during the caller's call.
		handler.post(new Runnable() {
			
			public void run() {
				
				for (SettingsChangedListener listener : settingsChangedListeners) {
					listener.settingsChanged();
				}
			}
		});
	}

	public void addSettingsChangedListener(SettingsChangedListener l) {

		settingsChangedListeners.add(l);
	}
	
	public void removeSettingsChangedListener(SettingsChangedListener l) {

		settingsChangedListeners.remove(l);
	}
}
