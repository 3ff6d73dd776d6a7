/*
 * Deal record with final fields, parsed from JSON by the nested builder, which reads every field
 * in its constructor and passes them to the YMADeal constructor in build(). Text fields and the
 * start and end dates are read through JsonUtils optional readers, and the numeric type code is
 * mapped to a DealType. Calendar instances are stored and returned as they are, so a caller
 * changing a returned date changes the deal's own value.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class YMADeal extends YMADataModel {

	public static class YMADealBuilder {
		// JSON attributes
		private static final String JSON_ID = "id";
		private static final String JSON_TITLE = "title";
		private static final String JSON_DESCRIPTION = "description";
		private static final String JSON_DISPLAY_CODE = "display_code";
		private static final String JSON_ISSUING_CRITERIA_URL = "issuing_criteria_url";
		private static final String JSON_EXTERNAL_IMAGE_URL = "external_image_url";
		private static final String JSON_START = "start";
		private static final String JSON_END = "end";
		private static final String JSON_REDEEM_URL = "redeem_url";
		private static final String JSON_TYPE = "type";

		// DECODING TYPES
		private static final int DEAL_TYPE_IN_STORE = 16;
		private static final int DEAL_TYPE_ONLINE = 15;

		// Data
		private final String id;
		private final String title;
		private final String description;
		private final String displayCode;
		private final String issuingCriteriaUrl;
		private final String externalImageUrl;
		private final Calendar startDate;
		private final Calendar endDate;
		private final String redeemUrl;
		private final DealType type;

		public YMADealBuilder(JSONObject json) throws JSONException {
			id = JsonUtils.optString(json, JSON_ID);
			title = JsonUtils.optString(json, JSON_TITLE);
			description = JsonUtils.optString(json, JSON_DESCRIPTION);
			displayCode = JsonUtils.optString(json, JSON_DISPLAY_CODE);
			issuingCriteriaUrl = JsonUtils.optString(json, JSON_ISSUING_CRITERIA_URL);
			externalImageUrl = JsonUtils.optString(json, JSON_EXTERNAL_IMAGE_URL);
			startDate = JsonUtils.optCalendar(json, JSON_START);
			endDate = JsonUtils.optCalendar(json, JSON_END);
			redeemUrl = JsonUtils.optString(json, JSON_REDEEM_URL);
			// org.json's optInt returns 0 when the key is absent or not numeric, and 0 decodes to
			// a null type.
			type = decodeType(json.optInt(JSON_TYPE));
		}

		/**
		 * Maps the type code to a DealType: 16 gives IN_STORE and 15 gives ONLINE. Any other
		 * value, 0 included, falls to the default branch and gives null, so getType may return
		 * null.
		 */
		private DealType decodeType(int type) {
			DealType dealType = null;
			switch (type) {
				case DEAL_TYPE_IN_STORE: {
					dealType = DealType.IN_STORE;
					break;
				}
				case DEAL_TYPE_ONLINE: {
					dealType = DealType.ONLINE;
					break;
				}
				default:
					// Unknown deal type: leave null.
			}
			return dealType;
		}

		public YMADeal build() {
			return new YMADeal(id, title, description, displayCode, issuingCriteriaUrl, externalImageUrl, startDate,
					endDate, redeemUrl, type);
		}
	}

	public static enum DealType {
		ONLINE, IN_STORE
	}

	// JSON data
	private final String id;
	private final String title;
	private final String description;
	private final String displayCode;
	private final String issuingCriteriaUrl;
	private final String externalImageUrl;
	private final Calendar startDate;
	private final Calendar endDate;
	private final String redeemUrl;
	private final DealType type;

	/**
	 * Arguments are stored as given, with no checks, so null fields from the builder pass straight
	 * through to the getters.
	 */
	public YMADeal(String id, String title, String description, String displayCode, String issuingCriteraUrl,
			String externalImageUrl, Calendar startDate, Calendar endDate, String redeemUrl, DealType type) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.displayCode = displayCode;
		this.issuingCriteriaUrl = issuingCriteraUrl;
		this.externalImageUrl = externalImageUrl;
		this.startDate = startDate;
		this.endDate = endDate;
		this.redeemUrl = redeemUrl;
		this.type = type;
	}

	public String getid() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayCode() {
		return displayCode;
	}

	public String getIssuingCriteriaUrl() {
		return issuingCriteriaUrl;
	}

	public String getExternalImageUrl() {
		return externalImageUrl;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public String getRedeemUrl() {
		return redeemUrl;
	}

	public DealType getType() {
		return type;
	}

}
