/*
 * Search category usable as a filter. It is parsed from JSON by the nested builder and written
 * back by serialize() under the same keys, so serialized output can be fed to the builder again.
 * Identity for equals and hashCode rests on id and name only; display name, param, count and type
 * take no part.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class YMACategory extends YMADataModel implements YMAFilter, Serializable {

	/** For {@link Serializable} */
	private static final long serialVersionUID = 1L;

	public static class YMACategoryBuilder {

		// JSON attributes
		private static final String JSON_ID = "id";
		private static final String JSON_NAME = "name";
		private static final String JSON_DISPLAY_NAME = "displayname";
		private static final String JSON_PARAM = "param";
		private static final String JSON_COUNT = "count";
		private static final String JSON_TYPE = "type";

		// Data
		private final String id;
		private final String name;
		private final String displayName;
		private final String param;
		private final String count;
		private final String type;

		/**
		 * id, name and displayname are required: getString throws JSONException when one is
		 * missing, failing the whole build. param, count and type are read as optional.
		 */
		public YMACategoryBuilder(JSONObject json) throws JSONException {
			id = json.getString(JSON_ID);
			name = json.getString(JSON_NAME);
			displayName = json.getString(JSON_DISPLAY_NAME);
			param = JsonUtils.optString(json, JSON_PARAM);
			count = JsonUtils.optString(json, JSON_COUNT);
			type = JsonUtils.optString(json, JSON_TYPE);
		}

		public YMACategory build() {
			return new YMACategory(id, name, displayName, param, count, type);
		}
	}

	private final String id;
	private final String name;
	private final String displayName;
	private final String param;
	private final String count;
	private final String type;

	public YMACategory(String id, String name, String displayName, String param, String count, String type) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.param = param;
		this.count = count;
		this.type = type;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		// Derives the shown name from name through StringUtils.getNameToShow rather than returning
		// the parsed displayName field, which only reaches toString and serialize.
		return StringUtils.getNameToShow(name);
	}

	public String getParam() {
		return param;
	}

	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object further) {
		// Reflexive
		if (this == further) {
			return (true);
		}
		// Class
		if (!(further instanceof YMACategory)) {
			return (false);
		}
		// Attributes
		YMACategory category = (YMACategory) further;
		// Both id and name must match, so two categories differing only in type or count compare
		// equal.
		if (!(this.name.equals(category.name) && this.id.equals(category.id))) {
			return (false);
		}
		return (true);
	}

	@Override
	public int hashCode() {
		// Hashes the concatenation of id and name. This stays consistent with equals because equal
		// categories share id and name and hence the same concatenated string.
		return ((id + name).hashCode());
	}

	@Override
	public String toString() {
		return ("YMACategory[id=" + id + ", type=" + type + ", name=" + name + ", displayName=" + displayName
				+ ", count=" + count + "]");
	}

	/*****************************************************************************
	 * Serialization Methods
	 ****************************************************************************/
	public JSONObject serialize() throws JSONException {
		// Declare
		JSONObject json = new JSONObject();
		// Store
		json.put(YMACategoryBuilder.JSON_ID, this.id);
		json.put(YMACategoryBuilder.JSON_NAME, this.name);
		json.put(YMACategoryBuilder.JSON_DISPLAY_NAME, this.displayName);
		// org.json's put removes the key when the value is null, so absent optional fields are
		// left out of the output rather than written as null.
		json.put(YMACategoryBuilder.JSON_PARAM, this.param);
		json.put(YMACategoryBuilder.JSON_COUNT, this.count);
		json.put(YMACategoryBuilder.JSON_TYPE, this.type);
		
		return (json);
	}

	public static enum Facet {
		ACTIVITY, MARKET, BRAND
	};

}
