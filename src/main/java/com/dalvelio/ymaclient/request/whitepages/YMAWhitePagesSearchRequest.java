/*
 * Builds white pages searches of three kinds (by name, by street address or by phone), sends them
 * through the gateway and pages through the results. Each builder subclass checks its required
 * field and calls the private constructor with its own SearchType, passing empty strings for the
 * other kinds' fields. getParameters then sends only the fields that belong to that type, plus the
 * shared paging, location, centre and seed values. When a response arrives, SearchCallback writes
 * the server's scramble seed back into this request, so a nextPageRequest made after a response
 * carries that seed forward.
 */
package com.dalvelio.ymaclient.request.whitepages;

import com.dalvelio.android.common.exceptions.NonValidPhoneException;
import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.PhoneUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.JsonResponseCallback;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMARequest;
import com.dalvelio.ymaclient.YMAResponseHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The white pages search YMA request. Use the {@link com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest.YMASearchRequestNameBuilder},
 * {@link com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest.YMASearchRequestAddressBuilder} or
 * {@link com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest.YMASearchRequestPhoneBuilder}.
 *
 * <pre>
 *     new YMASearchRequestNameBuilder(lastLocation.getCurrentLocation())
 *             .setName("London")
 *             .setLocation("SW1")
 *             .setPageIndex(1)
 *             .setPageSize(10)
 *             .build();
 * </pre>
 */
public final class YMAWhitePagesSearchRequest extends YMARequest<YMAWhitePagesSearchResponse> {

    /**
     * Of name, street, number and phone, only the fields that match searchType hold values; the
     * builders set the others to "".
     */
    private final String name;
    private final String street;
    private final String number;
    private final String phone;
    private final String location;
    private final SearchType searchType;
    private final int pageIndex;
    private final int pageSize;
    /**
     * Centre point of the search; it is sent as clat/clon only when it reports itself valid.
     */
    private final Location centerLocation;

    /**
     * Not final, because the response callback overwrites it with the seed the server returns.
     */
    private String scrambleSeed;
    /**
     * Used only to format phone numbers; only the phone builder has a setter for it, while the
     * other builders keep "" or copy it from a source request.
     */
    private String country;


    private YMAWhitePagesSearchRequest(String name, String street, String number, String phone, String location, SearchType searchType, int pageIndex, int pageSize, Location centerLocation, String scrambleSeed, String country) {
        this.name = name;
        this.location = location;
        this.street = street;
        this.number = number;
        this.phone = phone;
        this.searchType = searchType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.centerLocation = centerLocation;
        this.scrambleSeed = scrambleSeed;
        this.country = country;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocation() {
        return location;
    }

    public String getScrambleSeed() {
        return scrambleSeed;
    }

    @Override
    protected String getServiceUrl() {
        return super.getServiceUrl() + "/searchWhitePages";
    }

    @Override
    protected Map<String, String[]> getParameters() {
        Map<String, String[]> parameters = super.getParameters();
        // The page number is always sent; builders start it at 1.
        parameters.put("pagenum", new String[]{pageIndex + ""});

        // The builder default of -1, and also 0, leaves pagesize out entirely.
        if (pageSize > 0) {
            parameters.put("pagesize", new String[]{pageSize + ""});
        }

        if (null != searchType) {
            parameters.put("searchType", new String[]{searchType.getLabel()});
        }

        if (SearchType.NAME.equals(searchType) && StringUtils.isNotBlank(name)) {
            parameters.put("name", new String[]{name});
        }

        // A street search needs a non-blank street, and streetNumber is then always sent: for
        // street "High Street" with number "", the parameters are street=High Street and
        // streetNumber=S/N.
        if (SearchType.ADDRESS.equals(searchType)
                && StringUtils.isNotBlank(street)) {
            parameters.put("street", new String[]{street});

            if (StringUtils.isNotBlank(number)) {
                parameters.put("streetNumber", new String[]{number});
            } else {
                parameters.put("streetNumber", new String[]{"S/N"});
            }
        }

        if (SearchType.PHONE.equals(searchType) && StringUtils.isNotBlank(phone)) {
            String phoneValue;
            try {
                // Tries to format the number as E.164 for the country; if that throws
                // NonValidPhoneException, the number is sent as typed and partial=true is added,
                // e.g. "5551" becomes phone=5551 with partial=true.
                phoneValue = PhoneUtils.tryFormatPhoneE164(phone, country);
            } catch (NonValidPhoneException e) {
                parameters.put("partial", new String[]{Boolean.TRUE.toString()});
                phoneValue = phone;
            }

            parameters.put("phone", new String[]{phoneValue});
        }

        // Sent for every search type whenever it is non-blank.
        if (StringUtils.isNotBlank(location)) {
            parameters.put("location", new String[]{location});
        }

        // Builders default to a Location built from NaN coordinates; coordinates are sent only
        // when isValid() returns true.
        if (centerLocation.isValid()) {
            parameters.put("clat", new String[]{Double.toString(centerLocation.getLatitude())});
            parameters.put("clon", new String[]{Double.toString(centerLocation.getLongitude())});
        }

        // After a first response this holds the seed the server returned, so following pages
        // resend it.
        if (StringUtils.isNotBlank(scrambleSeed)) {
            parameters.put("scrambleSeed", new String[]{scrambleSeed});
        }

        // applicationData comes from the base request; tablet devices also send layout=tablet.
        if (applicationData.isTablet()) {
            parameters.put("layout", new String[]{"tablet"});
        }

        return parameters;
    }

    @Override
    public void start(final ApiGateway apiGateway, final YMAResponseHandler<YMAWhitePagesSearchResponse> responseHandler) {
        // On success the callback updates scrambleSeed on this request first and only then calls
        // handleResponse; errors go to handleError with the raw response.
        apiGateway.makeRequest(this, new SearchCallback() {

            @Override
            public void onSearchResponse(HttpUrlResponse response, YMAWhitePagesSearchResponse searchResponse) {
                responseHandler.handleResponse(searchResponse);
            }

            @Override
            public void handleError(HttpUrlResponse response, YMAError error) {
                responseHandler.handleError(response, error);
            }

        });
    }

    /**
     * Copies every field into a builder of the same kind and adds one to the page, so page 3 with
     * size 10 becomes page 4 with size 10 and the same criteria and seed; build() checks the
     * required field again.
     */
    public YMAWhitePagesSearchRequest nextPageRequest() {
        final YMAWhitePagesSearchRequest request;
        if (SearchType.NAME.equals(searchType)) {
            request = new YMASearchRequestNameBuilder(this).setPageIndex(pageIndex + 1).build();
        } else if (SearchType.ADDRESS.equals(searchType)) {
            request = new YMASearchRequestAddressBuilder(this).setPageIndex(pageIndex + 1).build();
        } else if (SearchType.PHONE.equals(searchType)) {
            request = new YMASearchRequestPhoneBuilder(this).setPageIndex(pageIndex + 1).build();
        } else {
            // Reached only when searchType is none of the three values.
            throw new IllegalArgumentException("Invalid search type");
        }
        return request;
    }

    /**
     * A non-static inner class, so it can write the enclosing request's scrambleSeed after
     * parsing.
     */
    abstract class SearchCallback extends JsonResponseCallback {

        @Override
        protected void onJsonResponse(HttpUrlResponse response, JSONObject jsonObject) throws JSONException {
            // Together with the response's request time and queue time, this serve time is passed
            // into the parsed response.
            final long serveTime = isBlockedByAssassin(response);
            final YMAWhitePagesSearchResponse searchResponse = new YMAWhitePagesSearchResponse(jsonObject, response.getRequestTime(), serveTime, response.getQueueTime());

            /* Update scrambleSeed taken from server response */
            scrambleSeed = searchResponse.getMeta().getScrambleSeed();

            onSearchResponse(response, searchResponse);
        }

        /**
         * Parses the first X-Serve-Time header value as a long, returning -1 when the header list
         * is empty or the value is not a number: "120" gives 120, while "n/a" gives -1.
         */
        private long isBlockedByAssassin(HttpUrlResponse response) {
            final Map<String, List<String>> headers = response.getHeaders();

            final List<String> serveTimeHeaders = headers.get("X-Serve-Time");
            long serveTime = -1;
            try {
                serveTime = CollectionUtils.isEmpty(serveTimeHeaders) ? -1 : Long.parseLong(serveTimeHeaders.get(0));
            } catch (NumberFormatException ignored) {
            }
            return serveTime;
        }

        public abstract void onSearchResponse(HttpUrlResponse response, YMAWhitePagesSearchResponse searchResponse);

    }

    /**
     * Each label is the value sent as the searchType parameter; getLabel is private but still
     * reachable from the enclosing class.
     */
    public enum SearchType {
        NAME("name"), PHONE("phone"), ADDRESS("address");

        private final String label;

        private SearchType(String s) {
            label = s;
        }

        private String getLabel() {
            return label;
        }
    }

    /**
     * To replace series of constructors.
     */
    public static abstract class YMASearchRequestBuilder {

        /**
         * Shared defaults: no location, page 1, a NaN centre, and an empty seed and country.
         */
        protected String location = "";
        protected SearchType searchType = null;
        protected int pageIndex = 1;
        protected int pageSize = -1; // let the service define the value
        protected Location centerLocation = new Location(Double.NaN, Double.NaN);
        protected String scrambleSeed = "";
        protected String country = "";


        // Create a new builder.
        public YMASearchRequestBuilder() {
        }

        /**
         * Create a new builder initialized with all the values in the given request.
         */
        public YMASearchRequestBuilder(YMAWhitePagesSearchRequest request) {
            // Copies the fields shared by all kinds; each subclass constructor then copies its own
            // type-specific fields.
            this.location = request.location;
            this.searchType = request.searchType;
            this.pageIndex = request.pageIndex;
            this.pageSize = request.pageSize;
            this.centerLocation = request.centerLocation;
            this.scrambleSeed = request.scrambleSeed;
            this.country = request.country;
        }

        // Create a new builder with a location.
        public YMASearchRequestBuilder(String location) {
            this.location = location;
        }

        // Create a new builder with a centre location .
        public YMASearchRequestBuilder(Location centerLocation) {
            this.centerLocation = centerLocation;
        }

        // Create a new builder with a location and a centre location.
        public YMASearchRequestBuilder(String location, Location centerLocation) {
            this.location = location;
            this.centerLocation = centerLocation;
        }

        public YMASearchRequestBuilder setLocation(String location) {
            this.location = location;
            return this;
        }

        public YMASearchRequestBuilder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public YMASearchRequestBuilder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public YMASearchRequestBuilder setCentre(Location centerLocation) {
            this.centerLocation = centerLocation;
            return this;
        }

        /**
         * Every subclass build() passes its own fixed SearchType, so a value set here never
         * reaches the request.
         */
        public YMASearchRequestBuilder setSearchType(SearchType searchType) {
            this.searchType = searchType;
            return this;
        }

        public YMASearchRequestBuilder setScrambleSeed(String scrambleSeed) {
            this.scrambleSeed = scrambleSeed;
            return this;
        }

        /**
         * Each implementation throws IllegalArgumentException when its required field is blank.
         */
        public abstract YMAWhitePagesSearchRequest build();
    }

    public static class YMASearchRequestNameBuilder extends YMASearchRequestBuilder {
        /**
         * Starts empty, so a builder created from only a location or a centre fails in build()
         * unless setName is called.
         */
        private String name = "";

        public YMASearchRequestNameBuilder(String name, String location) {
            super(location);
            this.name = name;
        }

        public YMASearchRequestNameBuilder(String name, Location centerLocation) {
            super(centerLocation);
            this.name = name;
        }

        public YMASearchRequestNameBuilder(String name, String location, Location centerLocation) {
            super(location, centerLocation);
            this.name = name;
        }

        public YMASearchRequestNameBuilder(String location) {
            super(location);
        }

        public YMASearchRequestNameBuilder(Location centerLocation) {
            super(centerLocation);
        }

        public YMASearchRequestNameBuilder(YMAWhitePagesSearchRequest request) {
            super(request);
            name = request.name;
        }

        public YMASearchRequestNameBuilder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public YMAWhitePagesSearchRequest build() {

            if (StringUtils.isBlank(name)) {
                throw new IllegalArgumentException("Search cannot be performed without at least a name");
            }

            return new YMAWhitePagesSearchRequest(name, "", "", "", location, SearchType.NAME, pageIndex, pageSize, centerLocation, scrambleSeed, country);
        }
    }

    public static class YMASearchRequestAddressBuilder extends YMASearchRequestBuilder {

        private String street = "";
        private String number = "";

        public YMASearchRequestAddressBuilder(String street, String number, Location centerLocation) {
            super(centerLocation);
            this.street = street;
            this.number = number;
        }

        public YMASearchRequestAddressBuilder(String street, String number, String location) {
            super(location);
            this.street = street;
            this.number = number;
        }

        public YMASearchRequestAddressBuilder(String street, String number, String location, Location centerLocation) {
            super(location, centerLocation);
            this.street = street;
            this.number = number;
        }

        public YMASearchRequestAddressBuilder(String location) {
            super(location);
        }

        public YMASearchRequestAddressBuilder(Location centerLocation) {
            super(centerLocation);
        }

        public YMASearchRequestAddressBuilder(YMAWhitePagesSearchRequest request) {
            super(request);
            this.street = request.street;
            this.number = request.number;
        }

        public YMASearchRequestAddressBuilder setStreet(String street) {
            this.street = street;
            return this;
        }

        public YMASearchRequestAddressBuilder setNumber(String number) {
            this.number = number;
            return this;
        }

        @Override
        public YMAWhitePagesSearchRequest build() {
            // Only the street is required; a blank number is later sent as "S/N".
            if (StringUtils.isBlank(street)) {
                throw new IllegalArgumentException("Search cannot be performed without at least a street");
            }

            return new YMAWhitePagesSearchRequest("", street, number, "", location, SearchType.ADDRESS, pageIndex, pageSize, centerLocation, scrambleSeed, country);
        }
    }

    public static class YMASearchRequestPhoneBuilder extends YMASearchRequestBuilder {
        private String phone = "";


        /**
         * Uses the no-argument base constructor, so location stays "" and the centre stays NaN
         * until they are set.
         */
        public YMASearchRequestPhoneBuilder(String phone) {
            this.phone = phone;
        }

        public YMASearchRequestPhoneBuilder(YMAWhitePagesSearchRequest request) {
            super(request);
            this.phone = request.phone;
        }

        public YMASearchRequestPhoneBuilder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        /**
         * The country matters only when getParameters formats the phone number.
         */
        public YMASearchRequestPhoneBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        @Override
        public YMAWhitePagesSearchRequest build() {
            if (StringUtils.isBlank(phone)) {
                throw new IllegalArgumentException("Search cannot be performed without phone");
            }

            return new YMAWhitePagesSearchRequest("", "", "", phone, location, SearchType.PHONE, pageIndex, pageSize, centerLocation, scrambleSeed, country);
        }
    }
}
