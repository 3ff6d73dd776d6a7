/*
 * Reads typed values from org.json objects with fallback defaults, and parses byte arrays into
 * JSON objects or arrays through StringUtils.toString. Every getter falls back to its default when
 * the key is absent. The number getters also fall back on NumberFormatException, while optDouble
 * and optBoolean let a JSONException from a present but uncoercible value propagate.
 */
package com.dalvelio.android.common.util;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    public static double optDouble(JSONObject json, String attr, double defaultVal) throws JSONException {
        try {
            // A present value that getDouble cannot coerce to a number throws JSONException out of
            // this method rather than yielding the default.
            if (json.has(attr)) {
                return json.getDouble(attr);
            }
        } catch (NumberFormatException e) {
            // fall through and return default
        }
        return defaultVal;
    }

    public static float optFloat(JSONObject json, String attr) throws JSONException {
        return optFloat(json, attr, 0f);
    }

    public static float optFloat(JSONObject json, String attr, float defaultVal) throws JSONException {
        try {
            if (json.has(attr)) {
                // Reads the value as text and parses it, so both 1.5 and "1.5" give 1.5f, while
                // "abc" gives the default through NumberFormatException.
                return Float.parseFloat(json.getString(attr));
            }
        } catch (NumberFormatException e) {
            // fall through and return default
        }
        return defaultVal;
    }

    public static int optInt(JSONObject json, String attr) throws JSONException {
        return optInt(json, attr, 0);
    }

    public static int optInt(JSONObject json, String attr, int defaultVal) throws JSONException {
        try {
            // org.json's optInt returns defaultVal for a missing or non-numeric value and coerces
            // numeric strings, so "42" gives 42.
            return json.optInt(attr, defaultVal);
        } catch (NumberFormatException e) {
            // fall through and return default
        }
        return defaultVal;
    }

    public static long optLong(JSONObject json, String attribute) throws JSONException {
        return optLong(json, attribute, 0);
    }

    /**
     * defaultValue is an int widened to long, so a default outside the int range cannot be passed.
     */
    public static long optLong(JSONObject json, String attribute, int defaultValue) throws JSONException {
        long longValue;
        try {
            longValue = json.optLong(attribute, defaultValue);
        } catch (NumberFormatException e) {
            longValue = defaultValue;
        }
        return longValue;
    }

    public static JSONObject toJson(byte[] toParse) throws JSONException {
        return new JSONObject(toJsonString(toParse));
    }

    public static String toJsonString(byte[] toParse) {
        return StringUtils.toString(toParse);
    }

    public static JSONArray toJsonArray(byte[] toParse) throws JSONException {
        return new JSONArray(toJsonString(toParse));
    }

    public static Calendar optCalendar(JSONObject json, String key) throws JSONException {
        // An absent key gives null, and a present but unparsable date also gives null through
        // CalendarUtils.parseDate.
        if (json.has(key)) {
            return CalendarUtils.parseDateTime(json.getString(key));
        }
        return null;
    }

    /**
     * Gets a JSON String from an object using the name.
     */
    public static String optString(JSONObject json, String name) {
        return optString(json, name, "");
    }

    /**
     * Gets a JSON String from an object using the name.
     */
    public static String optString(JSONObject json, String name, String defaultValue) {
        // isNull is true for both a missing key and an explicit JSON null, so both yield
        // defaultValue. Any other value is converted to text, so 5 gives "5".
        if (!json.isNull(name)) {
            return json.optString(name);
        }
        return defaultValue;
    }

    public static boolean optBoolean(JSONObject json, String key) throws JSONException {
        return optBoolean(json, key, false);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultVal) throws JSONException {
        try {
            if (json.has(key)) {
                // getBoolean accepts true or false, or the strings "true" and "false" in any case;
                // any other present value throws JSONException.
                return json.getBoolean(key);
            }
        } catch (NumberFormatException e) {
            // fall through and return default
        }
        return defaultVal;
    }

}
