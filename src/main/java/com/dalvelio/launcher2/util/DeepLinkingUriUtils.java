/*
 * Turns incoming deep-link URIs into app intents and builds listing URLs. parseUri first checks
 * for a search URI, whose parameters URLSearch extracts into a SearchCriteria. It then checks for
 * a listing URI whose second path segment carries the id after its last underscore, and otherwise
 * falls back to the home screen. getBipUrl produces URLs of the shape that extractListingIdFromUri
 * reads back.
 */
package com.dalvelio.launcher2.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.android.common.util.UrlCleaner;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.util.deeplink.SearchParamEnum;
import com.dalvelio.launcher2.util.deeplink.URLSearch;
import com.dalvelio.launcher2.util.deeplink.UrlTypeEnum;
import com.dalvelio.ymaclient.datamodel.YMAListing;

import java.util.Map;

public class DeepLinkingUriUtils {

    private DeepLinkingUriUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    /**
     * The search check wins when a URI matches both rules. A listing link opens with a blank
     * summary listing holding only the extracted id.
     */
    public static Intent parseUri(Context context, Uri uri) {
        if (isValidSearchUri(uri)) {
            SearchCriteria searchCriteria = searchCriteriaFromUri(uri);
                return IntentUtils.newDeepLinkSearchIntent(context, searchCriteria);
        } else
            if (hasListingId(uri)) {
                String extractedListingId = extractListingIdFromUri(uri);
                return IntentUtils.newBipIntentDeepIndexing(context,
                        ListingUtils.getBlankSummaryListing(extractedListingId),
                        ListingPointer.ModelType.DEEP_INDEXING);
            }
            else {
                return IntentUtils.newHomeIntent(context);
            }
    }

    public static Map<String, Object> getParamsFromUrl(Uri uri) {
        return URLSearch.getParamsFromUrl(uri.toString());
    }

    public static String getBipUrl(YMAListing listing) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://");
        sb.append(YellApplication.getConfig().getHostUrl());
        sb.append("/");
        sb.append(UrlTypeEnum.FICHA.getPrefix());
        sb.append("/");
        sb.append(UrlCleaner.friendlyClean(listing.getCompanyName()));
        sb.append("_");
        sb.append(listing.getStableId());
        sb.append("/");
        return sb.toString();
    }

    public static SearchCriteria searchCriteriaFromUri(Uri uri) {
        Map<String, Object> paramsFromUrl = getParamsFromUrl(uri);
        // Null means URLSearch did not recognize the URI as a search, so callers should check
        // isValidSearchUri first.
        if (paramsFromUrl == null) {
            throw new IllegalArgumentException("Uri '" + uri + "' is not a valid Search uri");
        }
        // Both parameters are cast to String, so a non-String value would throw
        // ClassCastException, and absent ones arrive as null.
        return new SearchCriteria.Builder((String) paramsFromUrl.get(SearchParamEnum.QUE.getAttributeName()),
                        (String) paramsFromUrl.get(SearchParamEnum.LOCALIDAD.getAttributeName())).build();
    }

    public static boolean isValidSearchUri(Uri uri) {
        // The scheme must be exactly "http", so an https link fails both this check and the
        // listing check.
        return isValidUri(uri, "http", URLSearch.HOST) && URLSearch.isAnySearchType(uri.toString());
    }

    private static boolean hasListingId(Uri uri) {
        return isValidUri(uri, "http", URLSearch.HOST)
                && StringUtils.isNotBlank(extractListingIdFromUri(uri));
    }

    private static String extractListingIdFromUri(Uri uri) {
        String whitePagesId = "";
        if (isBipUri(uri)) {
            // Assumes at least two path segments; for example, /prefix/shop-name_123/ yields
            // "shop-name_123" here.
            String afterHost = uri.getPathSegments().get(1);
            whitePagesId = extractListingId(afterHost);
        }
        return whitePagesId;
    }

    public static String extractListingId(String listingIdAndUrlText) {
        // Splits on underscores and keeps the last piece, so "shop-name_123" gives "123". A string
        // without underscores comes back whole, and one made only of underscores splits into
        // nothing and yields "".
        String[] split = listingIdAndUrlText.split("\\_");
        return (split.length == 0) ? "" : split[split.length - 1];
    }

    /**
     * A null uri returns false, and the scheme and host comparisons are case-sensitive equals
     * checks.
     */
    public static boolean isValidUri(Uri uri, String scheme, String host) {
        return uri != null
                && StringUtils.isNotBlank(uri.toString())
                && scheme.equals(uri.getScheme())
                && host.equals(uri.getHost());
    }

    private static boolean isBipUri(Uri uri) {
        return uri != null
                && StringUtils.isNotBlank(uri.toString())
                && URLSearch.isBipSearchType(uri.toString());
    }

}
