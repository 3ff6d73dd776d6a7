/*
 * Describes a paged search and turns it into query parameters for the "/search" endpoint. Callers
 * assemble it through YMASearchRequestBuilder, whose build requires either a location text or a
 * valid centre point. getParameters then emits only the options that are set, and start sends the
 * request through the ApiGateway with a SearchResponseCallback. That callback parses the JSON into
 * a YMASearchResponse, stores the response's scramble seed back into this request and then
 * notifies the handler, so nextPageRequest called after a response carries the same seed.
 */
package com.dalvelio.ymaclient.request.search;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.JsonResponseCallback;
import com.dalvelio.ymaclient.YMARequest;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;
import com.dalvelio.ymaclient.datamodel.YMACategory;
import com.dalvelio.ymaclient.datamodel.YMAContentFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class YMASearchRequest extends YMARequest<YMASearchResponse> {

    private final int pageIndex;
    private final String keywords;
    private final String location;
    private final Boolean coverage;
    private final Location centerLocation;
    private final Location upperLeftCornerLocation;
    private final Location bottomRightCornerLocation;
    private final int pageSize;

    private final SearchOrdering searchOrdering;
    private final SearchType searchType;

    /**
     * Not final: the callback overwrites it with the seed from each response, and the builder's
     * copy constructor reads it, so a following page request sends the seed the server returned.
     */
    private String scrambleSeed;

    /**
     * Both filter sets are taken from the builder as they are; getContentFilters wraps this one in
     * an unmodifiable view, while getCategoryFilters returns its set directly.
     */
    private final Set<YMAContentFilter> contentFilters;
    private final Set<YMACategory> categoryFilters;

    private YMASearchRequest(String keywords, String location, Boolean coverage,
            SearchOrdering searchOrdering, SearchType searchType, int pageIndex,
            int pageSize, Location centerLocation, Location upperLeftCornerLocation,
            Location bottomRightCornerLocation, String scrambleSeed,
            Set<YMAContentFilter> contentFilters, Set<YMACategory> categoryFilter) {
        this.keywords = keywords;
        this.location = location;
        this.searchOrdering = searchOrdering;
        this.searchType = searchType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.centerLocation = centerLocation;
        this.upperLeftCornerLocation = upperLeftCornerLocation;
        this.bottomRightCornerLocation = bottomRightCornerLocation;
        this.scrambleSeed = scrambleSeed;
        this.contentFilters = contentFilters;
        this.categoryFilters = categoryFilter;
        this.coverage = coverage;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getKeywords() {
        return keywords;
    }

    public Boolean isCoverage() {
        return coverage;
    }

    public String getLocation() {
        return location;
    }

    public String getScrambleSeed() {
        return scrambleSeed;
    }

    public SearchOrdering getSearchOrdering() {
        return searchOrdering;
    }

    public Set<YMACategory> getCategoryFilters() {
        return categoryFilters;
    }

    public Set<YMAContentFilter> getContentFilters() {
        return Collections.unmodifiableSet(contentFilters);
    }

    @Override
    protected String getServiceUrl() {
        return super.getServiceUrl() + "/search";
    }

    @Override
    protected Map<String, String[]> getParameters() {
        // Starts from the map supplied by the base request and adds to it; each value is an array
        // so a key can carry several values, as "fq" does.
        Map<String, String[]> parameters = super.getParameters();
        parameters.put("pagenum", new String[] {"" + pageIndex});
        // The builder default of -1, or any value of 0 or less, leaves pagesize out of the
        // request.
        if (pageSize > 0) {
            parameters.put("pagesize", new String[] {"" + pageSize});
        }
        parameters.put("keywords", new String[] {keywords});
        // String.valueOf turns a null coverage into the text "null", so this key is present even
        // when coverage was never given.
        parameters.put("coverage", new String[] {String.valueOf(coverage)});
        if (StringUtils.isNotBlank(location)) {
            parameters.put("location", new String[] {location});
        }

        // With two categories, params has length 2 and both values go under the single key "fq",
        // in the set's iteration order.
        if (!categoryFilters.isEmpty()){
            String[] params = new String[categoryFilters.size()];
            Iterator<YMACategory> it = categoryFilters.iterator();
            int i = 0; // Only the part of each param string after "=" is sent
            while(it.hasNext()) {
                params[i] = it.next().getParam().split("=")[1];
                i++;
            }
            parameters.put("fq", params);
        }
        // Centre coordinates are sent only when Location.isValid accepts the centre.
        if (centerLocation.isValid()) {
            parameters.put("clat", new String[] {Double.toString(centerLocation.getLatitude())});
            parameters.put("clon", new String[] {Double.toString(centerLocation.getLongitude())});
        }
        // The box needs both corners valid; one valid corner alone sends none of the four box
        // parameters.
        if (upperLeftCornerLocation.isValid() && bottomRightCornerLocation.isValid()) {
            parameters.put("ullat", new String[] {Double.toString(upperLeftCornerLocation.getLatitude())});
            parameters.put("ullon", new String[] {Double.toString(upperLeftCornerLocation.getLongitude())});
            parameters.put("brlat", new String[] {Double.toString(bottomRightCornerLocation.getLatitude())});
            parameters.put("brlon", new String[] {Double.toString(bottomRightCornerLocation.getLongitude())});
        }
        // The builder default is an empty seed, so a first request sends none; once a response has
        // been handled, the seed it returned is sent.
        if (StringUtils.isNotBlank(scrambleSeed)) {
            parameters.put("scrambleSeed", new String[] {scrambleSeed});
        }

        // Sort is dropped for MULTI_CLASS searches, which instead send searchType "multiclass" and
        // boost "reviews"; for other types the ordering is sent only when its getSearchType text
        // is not blank.
        if (StringUtils.isNotBlank(searchOrdering.getSearchType()) && (searchType != SearchType.MULTI_CLASS)) {
            parameters.put("sort", new String[] {searchOrdering.getSearchType()});
        }

        // NORMAL maps to an empty string, so only MULTI_CLASS adds searchType.
        if (searchType != SearchType.NORMAL) {
            parameters.put("searchType", new String[] {searchType.getParam2()});
        }

        if (searchType == SearchType.MULTI_CLASS) {
            parameters.put("boost", new String[] {"reviews"});
        }

        // applicationData is inherited from the base request; when it reports a tablet, the tablet
        // layout is requested.
        if (applicationData.isTablet()){
            parameters.put("layout", new String[] {"tablet"});
        }

        return parameters;
    }

    /**
     * Copies every field through the builder's copy constructor, including the current
     * scrambleSeed, and changes only the page: a request for page 3 yields one for page 4. The
     * copy shares this request's filter set objects.
     */
    public YMASearchRequest nextPageRequest() {
        return new YMASearchRequestBuilder(this).setPageIndex(pageIndex + 1).build();
    }

    /**
     * Start the request with the given ApiGateway. Once the request completes successfully,
     * the response handler will be called with the YMAResponse. If any error occurs during the
     * request, or while receiving/parsing the response, the response handler's error callback is called.
     */
    @Override
    public void start(ApiGateway apiGateway, final YMAResponseHandler<YMASearchResponse> responseHandler) {
        // Both callbacks pass their result straight to the caller's handler, so all parsing
        // happens in SearchResponseCallback.
        apiGateway.makeRequest(this, new SearchResponseCallback() {
            public void onSearchResponse(HttpUrlResponse response, YMASearchResponse searchResponse) {
                responseHandler.handleResponse(searchResponse);
            }
            @Override
            public void handleError(HttpUrlResponse response, YMAError error) {
                responseHandler.handleError(response, error);
            }

        });
    }

    /**
     * An inner class rather than a static one, so that onJsonResponse can write the enclosing
     * request's scrambleSeed.
     */
    abstract class SearchResponseCallback extends JsonResponseCallback{

        @Override
        protected void onJsonResponse(HttpUrlResponse response, JSONObject json) throws JSONException {
            // The header value, or -1, is passed to the response as its serve time.
            long serveTime = isBlockedByAssassin(response);
            // Construction throws JSONException when the body has no "meta" object, which
            // propagates out of onJsonResponse, so getMeta on the next line is not null.
            final YMASearchResponse searchResponse =
                    new YMASearchResponse(json, response.getRequestTime(), serveTime, response.getQueueTime());
            scrambleSeed = searchResponse.getMeta().getScrambleSeed(); // Ensures next page has same scramble seed.
            onSearchResponse(response, searchResponse);
        }

        // Reads the X-Serve-Time header, -1 when missing or not a number
        private long isBlockedByAssassin(HttpUrlResponse response) {
            // Only the first header value is read: ["120"] gives 120, an absent or empty list
            // gives -1, and "abc" raises NumberFormatException, which the empty catch swallows,
            // leaving status at -1.
            List<String> serveStatusList = response.getHeaders().get("X-Serve-Time");
            long status = -1;
            try {
                status = CollectionUtils.isEmpty(serveStatusList) ? -1 : Long.parseLong(serveStatusList.get(0));
            } catch (NumberFormatException e) {}
            return status;
        }

        public abstract void onSearchResponse(HttpUrlResponse response, YMASearchResponse searchResponse);
    }

    /**
     * The string each constant holds is the value sent as searchType, and NORMAL's is empty.
     */
    public enum SearchType {
        NORMAL(""),

        MULTI_CLASS("multiclass");

        private final String searchTypeParam;

        private SearchType(String string) {
            searchTypeParam = string;
        }

        private String getParam2() {
            return searchTypeParam;
        }
    }

    /**
     * Defaults are empty keywords and location, RELEVANCE ordering, NORMAL type, page 1, no page
     * size, NaN locations, an empty seed and empty TreeSet filters. Every constructor sets
     * coverage, possibly to null, plus a location text, a centre, or both, which is what build
     * checks.
     */
    public static class YMASearchRequestBuilder {
        private String keywords = "";
        private String location = "";
        private SearchOrdering searchOrdering = SearchOrdering.RELEVANCE;
        private SearchType searchType = SearchType.NORMAL;
        private int pageIndex = 1;
        private int pageSize = -1;
        private Location centerLocation = new Location(Double.NaN, Double.NaN);
        private Location upperLeftCornerLocation = new Location(Double.NaN, Double.NaN);
        private Location bottomRightCornerLocation = new Location(Double.NaN, Double.NaN);
        private String scrambleSeed = "";
        private Set<YMAContentFilter> contentFilters = new TreeSet<YMAContentFilter>();
        private Set<YMACategory> categoryFilters = new TreeSet<YMACategory>();
        private Boolean coverage;

        public YMASearchRequestBuilder(Location centerLocation, Boolean coverage) {
            this.centerLocation = centerLocation;
            this.coverage = coverage;
        }

        /**
         * Used by nextPageRequest; it shares the source request's filter sets instead of copying
         * them, so addContentFilter on this builder adds to the source request's content set.
         */
        public YMASearchRequestBuilder(YMASearchRequest searchRequest) {
            this.keywords = searchRequest.keywords;
            this.location = searchRequest.location;
            this.searchOrdering = searchRequest.searchOrdering;
            this.searchType = searchRequest.searchType;
            this.pageIndex = searchRequest.pageIndex;
            this.pageSize = searchRequest.pageSize;
            this.centerLocation = searchRequest.centerLocation;
            this.upperLeftCornerLocation = searchRequest.upperLeftCornerLocation;
            this.bottomRightCornerLocation = searchRequest.bottomRightCornerLocation;
            this.scrambleSeed = searchRequest.scrambleSeed;
            this.contentFilters = searchRequest.contentFilters;
            this.categoryFilters = searchRequest.categoryFilters;
            this.coverage = searchRequest.coverage;
        }

        /**
         * Keywords alone do not satisfy build; the centre given here must be valid, or build
         * throws.
         */
        public YMASearchRequestBuilder(String keywords, Location centerLocation, Boolean coverage) {
            this.keywords = keywords;
            this.centerLocation = centerLocation;
            this.coverage = coverage;
        }

        /**
         * Leaves the centre at NaN, so build succeeds only if this location text is not blank or
         * setCentre is called later.
         */
        public YMASearchRequestBuilder(String location, Boolean coverage) {
            this.location = location;
            this.coverage = coverage;
        }

        public YMASearchRequestBuilder(String keywords, String location, Location centerLocation, Boolean coverage) {
            this.keywords = keywords;
            this.location = location;
            this.centerLocation = centerLocation;
            this.coverage = coverage;
        }

        public YMASearchRequestBuilder(String keywords, String location, Boolean coverage) {
            this.keywords = keywords;
            this.location = location;
            this.coverage = coverage;
        }

        public YMASearchRequestBuilder setLocation(String location) {
            this.location = location;
            return this;
        }

        public YMASearchRequestBuilder setSearchOrdering(SearchOrdering searchOrdering) {
            this.searchOrdering = searchOrdering;
            return this;
        }

        public YMASearchRequestBuilder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        /* a value of 0 or less sends no page size */
        public YMASearchRequestBuilder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public YMASearchRequestBuilder setCentre(Location centerLocation) {
            this.centerLocation = centerLocation;
            return this;
        }

        public YMASearchRequestBuilder setBoundingBox(Location upperLeftCornerLocation, Location bottomRightCornerLocation) {
            this.upperLeftCornerLocation = upperLeftCornerLocation;
            this.bottomRightCornerLocation = bottomRightCornerLocation;
            return this;
        }

        /**
         * Copies into a HashSet, replacing the default TreeSet, so the order of "fq" values in
         * getParameters follows the hash set rather than sorted order; later changes to the
         * caller's collection do not reach the builder.
         */
        public YMASearchRequestBuilder setCategoryFilters(Collection<YMACategory> categoryFilter) {
            this.categoryFilters = new HashSet<YMACategory>(categoryFilter);
            return this;
        }

        public YMASearchRequestBuilder setContentFilters(Collection<YMAContentFilter> contentFilters) {
            // Copying here means later edits to the caller's collection do not affect the request.
            this.contentFilters = new HashSet<YMAContentFilter>(contentFilters);
            return this;
        }

        public YMASearchRequestBuilder addContentFilter(YMAContentFilter contentFilter) {
            // Adds to whichever set is current: the default TreeSet, a HashSet from
            // setContentFilters, or a set shared with a source request.
            contentFilters.add(contentFilter);
            return this;
        }

        public YMASearchRequestBuilder setSearchType(SearchType searchType) {
            this.searchType = searchType;
            return this;
        }

        public YMASearchRequestBuilder setScrambleSeed(String scrambleSeed) {
            this.scrambleSeed = scrambleSeed;
            return this;
        }

        /**
         * Builds a new YMASearchRequest
         */
        public YMASearchRequest build() {
            // Throws only when the location text is blank and the centre is invalid. A builder
            // made with an empty location and no setCentre throws; a bounding box alone does not
            // prevent that.
            if(StringUtils.isBlank(location)&&(!centerLocation.isValid())){
                throw new IllegalArgumentException("Search cannot be performed without location or lat long");
            }
            return new YMASearchRequest(keywords, location, coverage, searchOrdering,
                    searchType, pageIndex,
                    pageSize, centerLocation, upperLeftCornerLocation, bottomRightCornerLocation,
                    scrambleSeed, contentFilters, categoryFilters);
        }
    }
}
