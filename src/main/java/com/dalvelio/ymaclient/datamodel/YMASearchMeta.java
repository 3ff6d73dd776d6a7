/*
 * Holds the metadata of one search response: the resolved location and whether it was accepted,
 * candidate locations to clarify it, category facets, paging figures, the start point, the
 * available and applied orderings, and a follow-up location and term. The nested builder does all
 * the parsing in its constructor. It reads a search JSON object through private static extractors
 * into final fields, and build() only hands those fields to the outer constructor in a fixed
 * positional order. Both classes declare the same seventeen fields, so adding one means changing
 * the field lists, the constructor signature, the builder constructor and build() together. The
 * outer class has no setters, and its values are read back only through the getters.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YMASearchMeta extends YMADataModel {

    /**
     * Codes stored in locationValidation by the builder's extractLocationValidation. They are cast
     * to short there, so any new code must fit in a short.
     */
    public static final int YMA_LOCATION_OK                         = 0;
    public static final int YMA_FORIEGN_LOCATION                    = 1;
    public static final int YMA_NO_SUCH_LOCATION                    = 2;

    private final String locationDisplayName;
    private final String scrambleSeed;
    private final String startPoint;
    private final String keyword;
    /**
     * When built through the builder this is always one of the three YMA_* codes above.
     */
    private final short locationValidation;
    /**
     * Candidate location strings taken from resolved_location.clarify_locations, kept in array
     * order.
     */
    private final List<String> clarifyLocations;

    private final List<YMACategory> categoryFilters;
    private final List<YMACategory> appliedCategoryFilters;

    private final int listingCount;
    private final int pageNum;
    private final int pageSize;
    /**
     * Made from startpointlat and startpointlon. The builder passes NaN as the fallback for each
     * coordinate, so check for NaN before treating this as a real position.
     */
    private final Location startPointLocation;
    /**
     * An EnumSet when built by the builder, and empty rather than null when the key is absent.
     * Unlike the three lists it is stored without listOrEmpty, so a direct constructor caller can
     * pass null here.
     */
    private final Set<SearchOrdering> availableOrderings;
    /**
     * Null when the response has no non-blank applied_ordering.
     */
    private final SearchOrdering appliedOrdering;

    private final boolean taxiSearch;
    /**
     * This field and searchTerm come from the searchmore object, and both are empty strings when
     * that object is missing.
     */
    private final String searchLocation;
    private final String searchTerm;

	/**
	 * The parameters are positional, and several share a type: six Strings, three ints and two
	 * category lists. Swapping two of them still compiles, so build() is the one place that must
	 * keep this order.
	 */
	public YMASearchMeta(final String locationDisplayName,
	                     final String scrambleSeed,
                         final String startPoint,
                         final String keyword,
                         final short locationValidation,
                         final List<String> clarifyLocations,
                         final List<YMACategory> categoryFilters,
                         final List<YMACategory> appliedCategoryFilters,
                         final int listingCount,
                         final int pageNum,
                         final int pageSize,
                         final Location startPointLocation,
                         final Set<SearchOrdering> availableOrderings,
                         final SearchOrdering appliedOrdering,
                         final boolean taxiSearch,
                         final String searchLocation,
                         final String searchTerm) {
		super();

		this.locationDisplayName = locationDisplayName;
        this.scrambleSeed = scrambleSeed;
        this.startPoint = startPoint;
        this.keyword = keyword;
        this.locationValidation = locationValidation;
        // The three lists go through CollectionUtils.listOrEmpty because the builder's extractors
        // return null when their JSON array is absent.
        this.clarifyLocations = CollectionUtils.listOrEmpty(clarifyLocations);
        this.categoryFilters = CollectionUtils.listOrEmpty(categoryFilters);
        this.appliedCategoryFilters = CollectionUtils.listOrEmpty(appliedCategoryFilters);
        this.listingCount = listingCount;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.startPointLocation = startPointLocation;
        this.availableOrderings = availableOrderings;
        this.appliedOrdering = appliedOrdering;
        this.taxiSearch = taxiSearch;
        this.searchLocation = searchLocation;
        this.searchTerm = searchTerm;
	}

	public String getLocationDisplayName() {
		return locationDisplayName;
	}

    public String getScrambleSeed() {
        return scrambleSeed;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Compare the result with the YMA_* constants, not with raw numbers.
     */
    public short getLocationValidation() {
        return locationValidation;
    }

    public List<String> getClarifyLocations() {
        return clarifyLocations;
    }

    public int getListingCount() {
        return listingCount;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Location getStartPointLocation() {
        return startPointLocation;
    }

    public Set<SearchOrdering> getAvailableOrderings() {
        return availableOrderings;
    }

    public SearchOrdering getAppliedOrdering() {
        return appliedOrdering;
    }

    public List<YMACategory> getCategoryFilters() {
        return categoryFilters;
    }

    public List<YMACategory> getAppliedCategoryFilters() {
        return appliedCategoryFilters;
    }

    public boolean isTaxiSearch() {
        return taxiSearch;
    }

    public String getSearchLocation() {
        return searchLocation;
    }

    public String getSearchTerm() {
        return searchTerm;
    }



    /**
     * Parses eagerly. The constructor does all the reading and declares JSONException, so a
     * malformed response fails before build() is reached.
     */
    public static class YMASearchMetaBuilder {

        private static final String JSON_LISTING_COUNT                      = "listing_count";
        private static final String JSON_APPLIED_ORDERING                   = "applied_ordering";
        private static final String JSON_AVAILABLE_ORDERINGS                = "available_orderings";
        private static final String JSON_SEARCH_MORE                        = "searchmore";
        private static final String JSON_SEARCH_LOCATION                    = "location";
        private static final String JSON_SEARCH_TERM                        = "term";

        private static final String JSON_DISPLAY_NAME                   = "displayname";
        private static final String JSON_START_POINT                    = "startpoint";
        private static final String JSON_START_POINT_LAT                = "startpointlat";
        private static final String JSON_START_POINT_LON                = "startpointlon";
        private static final String JSON_CLASSIFICATION_FILTER_FACETS   = "classification_filter_facets";
        private static final String JSON_APPLIED_CLASSIFICATION_FILTERS = "applied_classification_filter_facets";
        private static final String JSON_CONTENT_FILTER_FACETS          = "content_filter_facets";
        private static final String JSON_APPLIED_CONTENT_FILTERS        = "applied_content_filter_facets";
        private static final String JSON_RESOLVED_LOCATION              = "resolved_location";
        private static final String JSON_CLARIFY_LOCATIONS              = "clarify_locations";
        private static final String JSON_RESOLVED_KEYWORD               = "resolved_keyword";
        private static final String JSON_PAGE_NUM                       = "pagenum";
        private static final String JSON_PAGE_SIZE                      = "pagesize";
        private static final String JSON_SCRAMBLE_SEED                  = "scrambleseed";
        /**
         * The value under "invalid" is a string that is compared against the next two key values
         * to pick a location-validation code.
         */
        private static final String JSON_INVALID                        = "invalid";
        private static final String JSON_FORIEGN_LOCATION               = "foreignlocation";
        private static final String JSON_NO_SUCH_LOCATION               = "nosuchlocation";


        private final String locationDisplayName;
        private final String scrambleSeed;
        private final String startPoint;
        private final String keyword;
        private final short locationValidation;
        private final List<String> clarifyLocations;

        private final List<YMACategory> categoryFilters;
        private final List<YMACategory> appliedCategoryFilters;

        private final int listingCount;
        private final int pageNum;
        private final int pageSize;
        private final Location startPointLocation;
        private final Set<SearchOrdering> availableOrderings;
        private final SearchOrdering appliedOrdering;

        private final boolean taxiSearch;
        private final String searchLocation;
        private final String searchTerm;


        public YMASearchMetaBuilder(final JSONObject searchJson) throws JSONException {
            locationValidation = extractLocationValidation(searchJson);

            // resolved_location is optional. If it is missing or not an object, optJSONObject
            // yields null, the display name becomes "" and clarifyLocations stays null.
            final JSONObject resolvedLocation = searchJson.optJSONObject(JSON_RESOLVED_LOCATION);
            locationDisplayName = resolvedLocation != null ? JsonUtils.optString(resolvedLocation, JSON_DISPLAY_NAME) : "";
            clarifyLocations = extractClarifyLocations(resolvedLocation);

            categoryFilters = extractCategoryFilters(searchJson);
            appliedCategoryFilters = extractAppliedCategoryFilters(searchJson);

            scrambleSeed = JsonUtils.optString(searchJson, JSON_SCRAMBLE_SEED);
            listingCount = JsonUtils.optInt(searchJson, JSON_LISTING_COUNT);
            // Only pageNum is given an explicit fallback of 1. listingCount and pageSize take
            // whatever JsonUtils.optInt returns by default.
            pageNum = JsonUtils.optInt(searchJson, JSON_PAGE_NUM, 1);
            pageSize = JsonUtils.optInt(searchJson, JSON_PAGE_SIZE);
            final double lat = JsonUtils.optDouble(searchJson, JSON_START_POINT_LAT, Double.NaN);
            final double lon = JsonUtils.optDouble(searchJson, JSON_START_POINT_LON, Double.NaN);
            startPointLocation = new Location(lat, lon);
            startPoint = JsonUtils.optString(searchJson, JSON_START_POINT);
            keyword = JsonUtils.optString(searchJson, JSON_RESOLVED_KEYWORD);

            // An ordering name that matches no SearchOrdering constant makes Enum.valueOf throw
            // IllegalArgumentException. That is not a JSONException, so it escapes this
            // constructor unchecked.
            availableOrderings = extractAvailableOrderings(searchJson);
            appliedOrdering = extractAppliedOrdering(searchJson);

            // This key is a literal rather than a constant. optBoolean gives false when it is
            // missing.
            taxiSearch = searchJson.optBoolean("taxi_search");
            final JSONObject searchMore = searchJson.optJSONObject(JSON_SEARCH_MORE);
            // org.json's optString returns "" for a missing key, so both fields are "" whether
            // searchmore or its entries are absent.
            searchLocation = searchMore != null ? searchMore.optString(JSON_SEARCH_LOCATION) : "";
            searchTerm = searchMore != null ? searchMore.optString(JSON_SEARCH_TERM) : "";
        }

        /**
         * The match is exact and case-sensitive. For example, "nosuchlocation" fails the first
         * test and passes the second, giving 2. "foreignlocation" gives 1. A missing key, or any
         * other text such as "ForeignLocation", gives 0.
         */
        private static short extractLocationValidation(final JSONObject searchJson) {
            final String invalidString = JsonUtils.optString(searchJson, JSON_INVALID);
            return invalidString.equals(JSON_FORIEGN_LOCATION) ? (short) YMA_FORIEGN_LOCATION
                    : invalidString.equals(JSON_NO_SUCH_LOCATION) ? (short) YMA_NO_SUCH_LOCATION
                    : (short) YMA_LOCATION_OK;
        }

        /**
         * Returns null, not an empty list, when resolved_location or its clarify_locations array
         * is missing. An empty array gives an empty list.
         */
        private static List<String> extractClarifyLocations(final JSONObject resolvedLocation) throws JSONException {
            List<String> clarifyLocations = null;
            
            if (resolvedLocation != null) {
                final JSONArray clarifyLocationsArray = resolvedLocation.optJSONArray(JSON_CLARIFY_LOCATIONS);
                if (clarifyLocationsArray != null) {
                    clarifyLocations = new ArrayList<String>();
                    for (int i=0; i<clarifyLocationsArray.length(); i++) {                    	
                    	clarifyLocations.add(clarifyLocationsArray.getString(i));
                    }
                }
            }
            
            return clarifyLocations;
        }

        /**
         * Extracts all classification filter facets.
         *
         * @param searchJson
         * @return List<YMACategory>
         * @throws JSONException
         */
        private static List<YMACategory> extractCategoryFilters(JSONObject searchJson) throws JSONException {
            List<YMACategory> categoryFilters = null;

            final JSONArray filterFacetArray = searchJson.optJSONArray(JSON_CLASSIFICATION_FILTER_FACETS);
            if (filterFacetArray != null) {
                categoryFilters = new ArrayList<YMACategory>();
                for (int i = 0; i < filterFacetArray.length(); i++) {
                    // getJSONObject throws JSONException when an element is not an object, so one
                    // bad facet aborts the whole builder.
                    JSONObject classificationJson = filterFacetArray.getJSONObject(i);
                    categoryFilters.add((new YMACategory.YMACategoryBuilder(classificationJson).build()));
                }
            }

            return categoryFilters;
        }

        /**
         * Works like extractCategoryFilters but reads the applied key. It returns null when the
         * array is absent, an empty list for an empty array, and otherwise one YMACategory per
         * element in array order.
         */
        private static List<YMACategory> extractAppliedCategoryFilters(JSONObject searchJson) throws JSONException {
            List<YMACategory> categoryFilters = null;

            final JSONArray appliedFilterFacetArray = searchJson.optJSONArray(JSON_APPLIED_CLASSIFICATION_FILTERS);
            if (appliedFilterFacetArray != null) {
                categoryFilters = new ArrayList<YMACategory>();
                for (int i = 0; i < appliedFilterFacetArray.length(); i++) {
                    JSONObject classificationJson = appliedFilterFacetArray.getJSONObject(i);
                    categoryFilters.add((new YMACategory.YMACategoryBuilder(classificationJson).build()));
                }
            }

            return categoryFilters;
        }

        /**
         * Maps each string in content_filter_facets through YMAContentFilter.fromName, keeping
         * array order. It returns null when the array is absent.
         */
        private static List<YMAContentFilter> extractContentFilters(final JSONObject searchJson) throws JSONException {
            List<YMAContentFilter> contentFiltersList = null;
            
            final JSONArray contentFiltersArray = searchJson.optJSONArray(JSON_CONTENT_FILTER_FACETS);

            if (contentFiltersArray != null) {
                contentFiltersList = new ArrayList<YMAContentFilter>();
                for (int i=0; i<contentFiltersArray.length(); i++) {
                    contentFiltersList.add(YMAContentFilter.fromName(contentFiltersArray.getString(i)));
                }
            }
            return contentFiltersList;
        }

        /**
         * Same mapping as extractContentFilters, applied to applied_content_filter_facets.
         */
        private static List<YMAContentFilter> extractAppliedContentFilters(final JSONObject searchJson) throws JSONException {
            List<YMAContentFilter> contentFiltersList = null;

            final JSONArray appliedContentFiltersArray = searchJson.optJSONArray(JSON_APPLIED_CONTENT_FILTERS);
            if (appliedContentFiltersArray != null) {
                contentFiltersList = new ArrayList<YMAContentFilter>();
                for (int i=0; i<appliedContentFiltersArray.length(); i++) {
                    contentFiltersList.add(YMAContentFilter.fromName(appliedContentFiltersArray.getString(i)));
                }
            }
            return contentFiltersList;
        }

        private static Set<SearchOrdering> extractAvailableOrderings(final JSONObject searchJson) throws JSONException {
            // Starting from an empty EnumSet means the result is never null. Duplicate names in
            // the array collapse to one entry, and iteration follows enum declaration order rather
            // than JSON order.
            EnumSet<SearchOrdering> availableOrderings = EnumSet.noneOf(SearchOrdering.class);
            if (searchJson.has(JSON_AVAILABLE_ORDERINGS)) {
                // has() only checks that the key exists. If its value is not an array,
                // getJSONArray throws JSONException.
                JSONArray availableOrderingArray = searchJson.getJSONArray(JSON_AVAILABLE_ORDERINGS);
                for (int i=0; i<availableOrderingArray.length(); i++) {
                    availableOrderings.add(SearchOrdering.valueOf(availableOrderingArray.getString(i)));
                }
            }
            return availableOrderings;
        }

        private static SearchOrdering extractAppliedOrdering(final JSONObject searchJson) {
            SearchOrdering searchOrdering = null;
            final String appliedOrderingString = JsonUtils.optString(searchJson, JSON_APPLIED_ORDERING);
            // When StringUtils.isNotBlank rejects the string, the result stays null. Otherwise the
            // text must exactly match a constant name.
            if (StringUtils.isNotBlank(appliedOrderingString)) {
                searchOrdering = SearchOrdering.valueOf(appliedOrderingString);
            }
            return searchOrdering;
        }

        /**
         * Can be called more than once. Each call makes a new YMASearchMeta from the same parsed
         * values, and the lists and set are passed on here, not copied.
         */
        public YMASearchMeta build() {
			return new YMASearchMeta(locationDisplayName,
                                     scrambleSeed,
                                     startPoint,
                                     keyword,
                                     locationValidation,
                                     clarifyLocations,
                                     categoryFilters,
                                     appliedCategoryFilters,
                                     listingCount,
                                     pageNum,
                                     pageSize,
                                     startPointLocation,
                                     availableOrderings,
                                     appliedOrdering,
                                     taxiSearch,
                                     searchLocation,
                                     searchTerm);
		}

    }

}
