/*
 * Stores applied category filters as one JSON string of the form {"facets":[...]}, built from each
 * category's serialize(), under the key appliedCategoryFilters in the private preferences file
 * named refine, and rebuilds the categories from it through YMACategoryBuilder. saveFacets
 * overwrites the value, clearAppliedFilters removes the key, and getAppliedFilters reads it back;
 * both writers commit synchronously.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.ymaclient.datamodel.YMACategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefineFilterProvider {

	private static final String logTag = RefineFilterProvider.class.getName();

	/**
	 * If any category fails to serialize, the facets array is never attached and "{}" is returned,
	 * which getAppliedFilters reads as having no facets.
	 */
	private String serializeCategories(List<YMACategory> categories) {
		JSONObject outerFacets = new JSONObject();
		try {
			JSONArray facets = new JSONArray();
			for (YMACategory category : categories) {
				JSONObject categoryObject = category.serialize();
				facets.put(categoryObject);
			}
			outerFacets.put("facets", facets);
		} catch (JSONException e) {
			Logger.error(logTag, "Error reading filter json file.", e);
		}

		return outerFacets.toString();
	}

	public void saveFacets(List<YMACategory> categoryFiltersToApply) {
		SharedPreferences prefs = YellApplication.getAppContext().getSharedPreferences("refine", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		String key = "appliedCategoryFilters";
		String value = serializeCategories(categoryFiltersToApply);
		editor.putString(key, value);
		editor.commit();
	}

	public void clearAppliedFilters() {
		SharedPreferences prefs = YellApplication.getAppContext().getSharedPreferences("refine", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		String key = "appliedCategoryFilters";
		editor.remove(key);
		editor.commit();
	}

	public List<YMACategory> getAppliedFilters() {
		SharedPreferences prefs = YellApplication.getAppContext().getSharedPreferences("refine", Context.MODE_PRIVATE);

		List<YMACategory> ymaCategories = null;

		String key = "appliedCategoryFilters";
		// With nothing saved, the default "" is not valid JSON, so the constructor throws and the
		// catch below leaves ymaCategories null.
		String filters = prefs.getString(key, "");
		try {
			JSONObject outerObject = new JSONObject(filters);
			JSONArray facets = outerObject.optJSONArray("facets");
			// Reached for "{}", the value written when serialization failed.
			if (facets == null)
				return CollectionUtils.listOrEmpty(ymaCategories);

			ymaCategories = new ArrayList<YMACategory>();
			for (int i = 0; i < facets.length(); i++) {
				JSONObject categoryObject = facets.getJSONObject(i);
				ymaCategories.add(new YMACategory.YMACategoryBuilder(categoryObject).build());
			}
		} catch (JSONException e) {
			// A bad entry midway keeps the categories built before it, since the partly filled
			// list is still returned.
			Logger.error(logTag, "Error getting filter.", e);
		}
		return CollectionUtils.listOrEmpty(ymaCategories);
	}

}
