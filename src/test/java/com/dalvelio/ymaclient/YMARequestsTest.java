/*
 * Exercises the client's request classes against a mock HTTP requester. Each test sets a canned
 * status and body, starts a request through an ApiGateway and waits for the handler. It then
 * inspects both the parsed outcome and the URL or body that the mock recorded. Before each test
 * the client singleton is initialised with a test environment, application data and an auth
 * account, which supply the hosts, path prefixes and applicationid the checks rely on. The shared
 * run helper returns either the response or the YMAError, so tests can compare it directly with an
 * expected error.
 */
package com.dalvelio.ymaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.net.MockHttpRequesterFactory;
import com.dalvelio.android.common.net.Request;
import com.dalvelio.android.common.net.Response;
import com.dalvelio.android.common.security.AuthAccount;
import com.dalvelio.android.common.security.AuthApiAccount;
import com.dalvelio.android.common.security.Credentials;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;
import com.dalvelio.ymaclient.datamodel.YMACategory;
import com.dalvelio.ymaclient.request.YMAHtmlStringRequest;
import com.dalvelio.ymaclient.request.keycloak.YMAAuthUserRequest;
import com.dalvelio.ymaclient.request.keycloak.YMAAuthUserResponse;
import com.dalvelio.ymaclient.request.keycloak.YMARefreshTokenRequest;
import com.dalvelio.ymaclient.request.review.YMAReadReviewsRequest;
import com.dalvelio.ymaclient.request.search.YMAListingRequest;
import com.dalvelio.ymaclient.request.search.YMASearchRequest;
import com.dalvelio.ymaclient.request.search.YMASearchResponse;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The client's requests: the URLs they build, and how replies and errors come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YMARequestsTest {

    /**
     * Records the last request sent and answers with whatever setResponseData last set; tests read
     * the sent URL or body from here after run.
     */
    private final MockHttpRequesterFactory http = new MockHttpRequesterFactory();
    private final ApiGateway gateway = new ApiGateway(http);
    /**
     * The outcome delivered to run's handler: a response or a YMAError, and null while waiting.
     */
    private Object result;

    @Before
    public void setUp() {
        // The environment's host and path, api.test.example/yma, give the /yma/... paths asserted
        // below. The auth base URL plus its /token path gives the token URL checked in
        // tokenRepliesAndTheirErrors.
        YMAClient.getInstance().init(new Environment("Test", "api.test.example/yma", "api.test.example/mac", null),
                new ApplicationData("YellSearch", "6.1", "Android_Market", "Android", "15", "Robolectric", "id", false, "ua", 5),
                new AuthAccount("Local", "https://auth.test.example", "/token", "/logout", "/userinfo", "app", "secret",
                        new AuthApiAccount("app", "secret")));
    }

    private <R extends YMAResponse> Object run(YMARequest<R> request) throws InterruptedException {
        // Reset so that a result left from the previous call is not returned.
        result = null;
        request.start(gateway, new YMAResponseHandler<R>() {
            @Override
            public void handleResponse(R response) {
                result = response;
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                result = error;
            }
        });
        // Polls up to 500 times at 10 ms (about 5 s), idling the main looper each time so that
        // callbacks posted to it are delivered; if nothing arrives, run returns null.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private Uri sentUri() {
        // Parses the last recorded URL so single query parameters can be read by name.
        return Uri.parse(http.getHttpUrlRequest().getUrl());
    }

    @Test
    public void searchSendsItsCriteriaAndParsesTheReply() throws Exception {
        YMACategory pizza = new YMACategory("12", "pizzerias", "Pizzerías", "k=pizzerias", "3", "classification");
        YMASearchRequest request = new YMASearchRequest.YMASearchRequestBuilder("pizza", "Córdoba", new Location(-31.4, -64.18), false)
                .setCategoryFilters(Collections.singleton(pizza)).setSearchOrdering(SearchOrdering.PROXIMITY).setPageSize(5).build();
        // Canned reply: 7 listings in pages of 5, scramble seed s42, one category facet and one
        // listing; nextPageRequest below is answered with the same body.
        http.setResponseData(200, "{\"meta\":{\"listing_count\":7,\"pagenum\":1,\"pagesize\":5,\"scrambleseed\":\"s42\","
                + "\"resolved_location\":{\"displayname\":\"Córdoba\"},\"available_orderings\":[\"RELEVANCE\",\"PROXIMITY\"],"
                + "\"applied_ordering\":\"PROXIMITY\",\"classification_filter_facets\":[{\"id\":\"12\",\"name\":\"pizzerias\","
                + "\"displayname\":\"Pizzerías\",\"param\":\"k=pizzerias\",\"count\":\"3\",\"type\":\"classification\"}]},"
                + "\"listings\":[{\"stableid\":\"b1\",\"company_name\":\"Pizza Uno\",\"location\":{\"lat\":-31.41,\"lon\":-64.19}}]}");

        YMASearchResponse response = (YMASearchResponse) run(request);

        Uri uri = sentUri();
        assertEquals("/yma/search", uri.getPath());
        assertEquals("pizza", uri.getQueryParameter("keywords"));
        assertEquals("Córdoba", uri.getQueryParameter("location"));
        assertEquals("pizzerias", uri.getQueryParameter("fq"));
        // PROXIMITY ordering is sent as sort=distance.
        assertEquals("distance", uri.getQueryParameter("sort"));
        assertEquals("1", uri.getQueryParameter("pagenum"));
        assertEquals("5", uri.getQueryParameter("pagesize"));
        assertEquals("-31.4", uri.getQueryParameter("clat"));
        // applicationid begins with the platform, app name and version from the ApplicationData,
        // joined by '|'.
        assertTrue(uri.getQueryParameter("applicationid").startsWith("Android|YellSearch|6.1"));
        assertEquals(7, response.getMeta().getListingCount());
        assertEquals("Córdoba", response.getMeta().getLocationDisplayName());
        assertEquals("pizzerias", response.getMeta().getCategoryFilters().get(0).getName());
        assertEquals("Pizza Uno", response.getListings().get(0).getCompanyName());

        // The next page sends pagenum 2 and scrambleSeed s42; that seed value appears only in the
        // reply, not in the first request.
        run(request.nextPageRequest());
        assertEquals("2", sentUri().getQueryParameter("pagenum"));
        assertEquals("s42", sentUri().getQueryParameter("scrambleSeed"));
    }

    /** Each value of the first key is a pair of its own, with '&' between them. */
    @Test
    public void firstKeyWithSeveralValues() {
        // Each anonymous request overrides only the URL and one parameter map; toString ends with
        // the full URL and a closing bracket, so endsWith checks the query alone.
        assertTrue(new Request<Response>() {
            @Override protected String getServiceUrl() { return "http://h/x"; }
            @Override protected Map<String, String[]> getParameters() { return Collections.singletonMap("id", new String[] {"1", "2"}); }
        }.toString().endsWith(" http://h/x?id=1&id=2]"));
        // The unescaped map repeats its key in the same way.
        assertTrue(new Request<Response>() {
            @Override protected String getServiceUrl() { return "http://h/x"; }
            @Override protected Map<String, String[]> getUnescapedParameters() { return Collections.singletonMap("t", new String[] {"a", "b"}); }
        }.toString().endsWith(" http://h/x?t=a&t=b]"));
    }

    @Test
    public void multiClassSearchSendsNoSort() throws Exception {
        // A body with an empty meta is enough, since only the sent URL is checked.
        http.setResponseData(200, "{\"meta\":{}}");
        // Even with PROXIMITY set, a multi-class search sends no sort parameter and sends
        // boost=reviews instead.
        run(new YMASearchRequest.YMASearchRequestBuilder("hotel", "Salta", false).setSearchOrdering(SearchOrdering.PROXIMITY)
                .setSearchType(YMASearchRequest.SearchType.MULTI_CLASS).build());
        assertNull(sentUri().getQueryParameter("sort"));
        assertEquals("reviews", sentUri().getQueryParameter("boost"));
    }

    @Test
    public void listingReviewsAndInfoPagesAskForTheirResource() throws Exception {
        http.setResponseData(200, "{\"listings\":[{\"stableid\":\"b7\",\"company_name\":\"Hotel Sol\"}]}");
        run(new YMAListingRequest("b7"));
        assertEquals("/yma/listings/b7", sentUri().getPath());

        // Reviews are parsed from a JSON array, so an empty array is a valid reply.
        http.setResponseData(200, "[]");
        // Reviews page from 1, and nextPageRequest sends page 2.
        YMAReadReviewsRequest reviews = new YMAReadReviewsRequest("b7", 5);
        run(reviews);
        assertEquals("b7", sentUri().getQueryParameter("advId"));
        assertEquals("1", sentUri().getQueryParameter("page"));
        run(reviews.nextPageRequest());
        assertEquals("2", sentUri().getQueryParameter("page"));

        http.setResponseData(200, "<p>terms</p>");
        // The given name becomes the last segment of /yma/info/.
        run(new YMAHtmlStringRequest("terms"));
        assertEquals("/yma/info/terms", sentUri().getPath());
    }

    @Test
    public void whitePagesSendOnlyTheFieldsOfTheirSearchType() throws Exception {
        http.setResponseData(200, "{\"meta\":{},\"listings\":[]}");
        // An empty street number is sent as S/N, and the name parameter, which belongs to the
        // other search type, is left out.
        run(new YMAWhitePagesSearchRequest.YMASearchRequestAddressBuilder("San Martín", "", "Mendoza").build());
        Uri uri = sentUri();
        assertEquals("/yma/searchWhitePages", uri.getPath());
        assertEquals("address", uri.getQueryParameter("searchType"));
        assertEquals("S/N", uri.getQueryParameter("streetNumber"));
        assertNull(uri.getQueryParameter("name"));
    }

    @Test
    public void errorRepliesAreMapped() throws Exception {
        // Errors are mapped case by case: a 403 with this reasoncode gives ASSASSIN_BLOCKING, a
        // 404 gives NOT_FOUND, a 500 gives GENERIC, and a 200 whose body is not JSON gives
        // BAD_RESPONSE_DATA.
        http.setResponseData(403, "{\"reasoncode\":\"BLOCKEDBYASSASSIN\"}");
        assertEquals(YMAError.ASSASSIN_BLOCKING, run(new YMAListingRequest("b1")));
        http.setResponseData(404, "");
        assertEquals(YMAError.NOT_FOUND, run(new YMAListingRequest("b1")));
        http.setResponseData(500, "");
        assertEquals(YMAError.GENERIC, run(new YMAListingRequest("b1")));
        http.setResponseData(200, "not json");
        assertEquals(YMAError.BAD_RESPONSE_DATA, run(new YMAListingRequest("b1")));
    }

    @Test
    public void tokenRepliesAndTheirErrors() throws Exception {
        // A token reply. The password login is posted to the auth base URL plus its token path,
        // with a form body that carries grant_type=password.
        http.setResponseData(200, "{\"access_token\":\"at\",\"expires_in\":300,\"refresh_token\":\"rt\",\"token_type\":\"bearer\"}");
        assertTrue(run(new YMAAuthUserRequest(new Credentials("ana", "secret1"))) instanceof YMAAuthUserResponse);
        assertEquals("https://auth.test.example/token", http.getHttpUrlRequest().getUrl());
        // getPostContent returns bytes, which are decoded as UTF-8 for the string checks.
        String body = new String(http.getHttpUrlRequest().getPostContent(), "UTF-8");
        assertTrue(body.contains("grant_type=password"));

        // A 401 on login maps to AUTHENTICATION_FAILURE; a 400 invalid_grant on refresh maps to
        // REFRESH_TOKEN_ERROR.
        http.setResponseData(401, "");
        assertEquals(YMAError.AUTHENTICATION_FAILURE, run(new YMAAuthUserRequest(new Credentials("ana", "wrong"))));
        http.setResponseData(400, "{\"error\":\"invalid_grant\"}");
        assertEquals(YMAError.REFRESH_TOKEN_ERROR, run(new YMARefreshTokenRequest("old")));
        // The refresh request, unlike the login, sends no password in its body.
        assertFalse(new String(http.getHttpUrlRequest().getPostContent(), "UTF-8").contains("password"));
    }
}
