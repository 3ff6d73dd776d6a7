/*
 * Carries the tracking identifiers from a search response: a unique response id, a product value
 * and three numbered prop values. The nested builder reads each one from a JSON object by a fixed
 * key, and build() passes them to the constructor. The constructor's parameter order (responseId,
 * product, prop12, prop38, prop41) differs from the order in which the fields are declared.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YMASearchUserTracking extends YMADataModel {

    private final String responseId;
    private final String prop12;
    private final String product;
    private final String prop38;
    private final String prop41;

    /**
     * All five parameters are Strings, so the compiler cannot catch a swapped argument. Keep
     * build() in step with this order.
     */
    public YMASearchUserTracking(final String responseId,
                                 final String product,
                                 final String prop12,
                                 final String prop38,
                                 final String prop41) {
		super();

		this.responseId = responseId;
        this.prop12 = prop12;
        this.product = product;
        this.prop38 = prop38;
        this.prop41 = prop41;
	}

    public String getProduct() {
        return product;
    }

    public String getProp41() {
        return prop41;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getProp38() {
        return prop38;
    }

    public String getProp12() {
        return prop12;
    }


    public static class YMASearchUserTrackingBuilder {

        private static final String JSON_UNIQUE_RESPONSE_ID = "uniqueresponseid";
        private static final String JSON_PRODUCT = "product";
        private static final String JSON_PROP_12 = "prop12";
        private static final String JSON_PROP_38 = "prop38";
        private static final String JSON_PROP_41 = "prop41";


        private final String responseId;
        private final String prop12;
        private final String product;
        private final String prop38;
        private final String prop41;

        public YMASearchUserTrackingBuilder(final JSONObject allDataJson) throws JSONException {
            // Each key is read on its own. A missing key leaves only that value at
            // JsonUtils.optString's default.
            responseId = JsonUtils.optString(allDataJson, JSON_UNIQUE_RESPONSE_ID);
            product = JsonUtils.optString(allDataJson, JSON_PRODUCT);
            prop12 = JsonUtils.optString(allDataJson, JSON_PROP_12);
            prop38 = JsonUtils.optString(allDataJson, JSON_PROP_38);
            prop41 = JsonUtils.optString(allDataJson, JSON_PROP_41);

        }

        public YMASearchUserTracking build() {
            return new YMASearchUserTracking(responseId, product, prop12, prop38, prop41);
		}

    }

}
