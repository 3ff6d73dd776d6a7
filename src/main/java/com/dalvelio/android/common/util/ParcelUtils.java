/*
 * Writes a map of String keys to Parcelable values into a Parcel as a string array of keys
 * followed by a Bundle holding each value under its key, and reads it back in that same order. A
 * read must therefore happen at the parcel position where the matching writeMap call wrote. A null
 * or empty map is written as an empty array plus an empty Bundle, so it reads back as an empty
 * map.
 */
package com.dalvelio.android.common.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParcelUtils {

	private ParcelUtils() {

	}

	/**
	 * The class's loader is passed to readBundle so the Bundle can unmarshal values of that
	 * Parcelable type. A null parcel yields a new empty map rather than null.
	 */
	public static <V extends Parcelable> Map<String, V> readMap(Parcel in,
			Class<? extends V> clazz) {
		Map<String, V> map = new HashMap<String, V>();
		if (in != null) {
			String[] arr = in.createStringArray();
			Bundle bundle = in.readBundle(clazz.getClassLoader());
			for (String key : arr) {
				map.put(key, clazz.cast(bundle.getParcelable(key)));
			}
		}
		return map;
	}

	/**
	 * Same as the other readMap, but it refills the caller's map: it clears it first, so a null
	 * parcel leaves it empty, and a null map is ignored.
	 */
	public static <V extends Parcelable> void readMap(Map<String, V> map,
			Parcel in, Class<V> clazz) {
		if (map != null) {
			map.clear();
			if (in != null) {
				String[] arr = in.createStringArray();
				Bundle bundle = in.readBundle(clazz.getClassLoader());
				for (String key : arr) {
					map.put(key, clazz.cast(bundle.getParcelable(key)));
				}
			}
		}
	}

	/**
	 * Keys are taken from one keySet, so the key array and the Bundle entries always match.
	 */
	public static void writeMap(Map<String, ? extends Parcelable> map,
			Parcel out) {
		if (map == null || map.isEmpty()) {
			out.writeStringArray(new String[0]);
			out.writeBundle(Bundle.EMPTY);
		} else {
			Set<String> keys = map.keySet();
			Bundle bundle = new Bundle();
			for (String key : keys) {
				bundle.putParcelable(key, map.get(key));
			}
			out.writeStringArray(keys.toArray(new String[keys.size()]));
			out.writeBundle(bundle);
		}
	}

}
