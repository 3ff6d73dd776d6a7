/*
 * Turns a reverse-geocode JSON reply into a status plus one short place label.
 * LocationResultParser flattens the address components of the results into a map keyed by
 * component type, then picks the label by its rule string. The case-insensitive "LATAM_RULE" takes
 * the most specific administrative area, and any other rule builds a locality-and-postcode string.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationResult {

    private final String status;
    private final String formattedAddress;

    public LocationResult(String status, String formattedAddress) {
        this.status = status;
        this.formattedAddress = formattedAddress;
    }

    public String getStatus() {
        return status;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * Holds no state but the rule, so one parser can be reused across responses.
     */
    public static class LocationResultParser implements ReverseGeocodeResponseParser<LocationResult> {

        private static final String LOG_TAG = LocationResultParser.class.getName();

        private final String parseRule;

        public LocationResultParser(String parseRule) {
            this.parseRule = parseRule;
        }

        @Override
        public LocationResult parse(ReverseGeocodeResponse response) {

            JSONObject json = response.getJson();

            // A reply without a status field yields the placeholder text rather than null, so
            // callers comparing the status see a non-matching value.
            String status = json.optString("status", "error parsing status");
            String formattedAddress = parseAddress(json);

            return new LocationResult(status, formattedAddress);
        }

        private String parseAddress(JSONObject json) {
            Map<String, String> components = extractAddressComponents(json);
            Logger.debug(LOG_TAG, "Parsing " + components + " with rule '" + parseRule + "'");
            return isLatamRule(parseRule) ? chooseLocality(components) : formatLocalityPostal(components);
        }

        private boolean isLatamRule(String rule) {
            return "LATAM_RULE".equalsIgnoreCase(rule);
        }

        /**
         * Checks keys from most to least preferred and returns the first one present. With only
         * locality and administrative_area_level_1 in the map the locality wins, and with none of
         * the four it returns an empty string.
         */
        private String chooseLocality(Map<String, String> components) {
            return
                    components.containsKey("administrative_area_level_3") ? components.get("administrative_area_level_3") :
                    components.containsKey("locality") ? components.get("locality") :
                    components.containsKey("administrative_area_level_2") ? components.get("administrative_area_level_2") :
                    components.containsKey("administrative_area_level_1") ? components.get("administrative_area_level_1") :
                    "";
        }

        /**
         * The town comes from locality, falling back to postal_town, and the postcode prefix is
         * appended after a comma only if a town was written. For example, locality "Leeds" with
         * postal_code_prefix "LS1" gives "Leeds, LS1", the prefix alone gives "LS1", and neither
         * gives "".
         */
        private String formatLocalityPostal(Map<String, String> components) {
            StringBuilder formattedAddress = new StringBuilder();

            if (components.containsKey("locality")) {
                formattedAddress.append(components.get("locality"));
            } else if (components.containsKey("postal_town")) {
                formattedAddress.append(components.get("postal_town"));
            }
            if (components.containsKey("postal_code_prefix")) {
                if (formattedAddress.length() != 0) {
                    formattedAddress.append(", ");
                }
                formattedAddress.append(components.get("postal_code_prefix"));
            }

            return formattedAddress.toString();
        }

        /**
         * Only the first type of each component becomes its key, and blank names are skipped.
         * Because HashMap.put overwrites, a type that appears in several results keeps the
         * long_name from the last result scanned, not the first. A missing results array yields an
         * empty map.
         */
        private Map<String, String> extractAddressComponents(JSONObject json) {
            JSONArray results = json.optJSONArray("results");
            Map<String, String> addressComponents = new HashMap<String, String>();
            if (results != null) {
                for (int resultNum = 0; resultNum < results.length(); resultNum++) {
                    JSONObject result = results.optJSONObject(resultNum);
                    if (result != null) {
                        JSONArray components = result.optJSONArray("address_components");
                        for (int componentNum = 0; componentNum < components.length(); componentNum++) {
                            JSONObject component = components.optJSONObject(componentNum);
                            if (component != null) {
                                JSONArray types = component.optJSONArray("types");
                                String longName = component.optString("long_name");
                                if (types != null && StringUtils.isNotBlank(longName)) {
                                    addressComponents.put(types.optString(0), longName);
                                }
                            }
                        }
                    }
                }
            }
            return addressComponents;
        }
    }

}
