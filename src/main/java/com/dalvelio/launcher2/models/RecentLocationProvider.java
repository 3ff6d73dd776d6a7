/*
 * Keeps up to 25 location strings, newest first, in memory and mirrors them into private
 * SharedPreferences as a JSON array string. Construction loads the list from preferences if a
 * value is stored, otherwise from a legacy file, and then immediately writes it back so later
 * loads use preferences. addLocation and clearRecentLocations change the list and persist it at
 * once.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.FileUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.YellApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentLocationProvider {

	private static final String logTag = RecentLocationProvider.class.getName();

	private static final int MAX_RECENT_LOCATION_SIZE = 25;

	// Legacy file that recent locations are migrated from
	private static final String LegacyLocationsFileName = "newCustomWhere.dat";
	private static final String RecentLocationFileKey = "RecentLocationFileKey";
	private static final String RecentLocationPrefsKey = "RecentLocationPrefsKey";

	/**
	 * Index 0 is the most recently added location.
	 */
	private final LinkedList<String> recentLocations = new LinkedList<String>();

	public RecentLocationProvider() {
		loadLocations();
	}

	/**
	 * @return A modifiable list of recent locations. The last element in the list is the first (up to {@link #MAX_RECENT_LOCATION_SIZE}) location used.
	 */
	public List<String> getRecentLocations() {
		// The live list, not a copy: edits made through it are stored only when the next
		// addLocation or clearRecentLocations saves.
		return recentLocations;
	}

	/**
	 * Trims and adds the location to the top of the last location list
	 */
	public void addLocation(String location) {
		// Match is trimmed and case-insensitive, so adding " leeds " when "Leeds" is stored
		// removes "Leeds" and puts "leeds" at the top; only the first match is removed.
		removeMatching(location, recentLocations.iterator());
		recentLocations.addFirst(location.trim());
		// Drops the oldest entry once the list passes 25.
		if (recentLocations.size() > MAX_RECENT_LOCATION_SIZE) {
			recentLocations.removeLast();
		}

		saveLocations();
	}

	public void clearRecentLocations() {
		recentLocations.clear();
		saveLocations();
	}

	private void saveLocations() {
		final JSONArray json = new JSONArray();
		for (String recentLocation : recentLocations) {
			json.put(recentLocation);
		}
		SharedPreferences prefs = YellApplication.getAppContext().getSharedPreferences(RecentLocationPrefsKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String recentLocationStringArray = json.toString();
		editor.putString(RecentLocationFileKey, recentLocationStringArray);
		// commit writes synchronously, so the preference is stored before the calling method
		// returns.
		editor.commit();
	}

	private void loadLocations() {
		// First, see if we have already migrated the locations.
		SharedPreferences prefs = YellApplication.getAppContext().getSharedPreferences(RecentLocationPrefsKey, Context.MODE_PRIVATE);
		String raw = prefs.getString(RecentLocationFileKey, null);

		// A blank or missing value means nothing was saved yet, so the legacy file is read
		// instead.
		List<String> locations = StringUtils.isBlank(raw) ? loadLegacyLocations() : parseLocations(raw);

		// Appended in stored order, so the saved head stays the newest.
		recentLocations.addAll(locations);

		// Save the file in the new preferences format
		saveLocations();
	}

	private List<String> loadLegacyLocations() {
		FileInputStream fis = null;
		try {
			fis = YellApplication.getAppContext().openFileInput(LegacyLocationsFileName);
			// Keeps the first 25 entries of the file.
			List<String> legacyLocations = CollectionUtils.truncate(FileUtils.readInputStreamAsStringList(fis), MAX_RECENT_LOCATION_SIZE);
			return legacyLocations;
		} catch (IOException e) {
			Logger.error(logTag, "Error migrating old where list.", e);
			return Collections.emptyList();
		} finally {
			FileUtils.close(fis);
		}
	}

	/**
	 * Parses a JSON array of strings without truncating it; any JSONException discards the entries
	 * read so far and returns an empty list.
	 */
	private List<String> parseLocations(String raw) {
		List<String> retIds = new ArrayList<String>();
		try {
			final JSONArray json = new JSONArray(raw);
			for (int i = 0; i < json.length(); i++) {
				retIds.add(json.getString(i));
			}
		} catch (JSONException e) {
			Logger.error(logTag, "Error reading recent location json file.", e);
			retIds = Collections.emptyList();
		}
		return retIds;
	}

	private boolean removeMatching(String location, Iterator<String> iterator) {
		while (iterator.hasNext()) {
			String thisLocation = iterator.next();
			// A null location matches only null entries; otherwise both sides are trimmed and
			// compared ignoring case.
			boolean match = (location == null) ? thisLocation == null : location.trim().equalsIgnoreCase(thisLocation.trim());
			if (match) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}
}
