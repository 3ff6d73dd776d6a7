/*
 * Holds one business listing parsed from JSON and exposes it read-only through getters.
 * YMAListingBuilder does all the parsing in its constructor: static extract helpers turn nested
 * JSON arrays into lists of sub-models by calling each sub-model's own builder, and build() passes
 * every gathered value to the YMAListing constructor in a fixed argument order. A few values are
 * derived once at parse time rather than on each get: the primary category from the
 * classifications and the logo from the combined video and image media. The constructor passes
 * most collection fields through CollectionUtils helpers and replaces a missing review object with
 * a default one. The tracking object is not parsed from the listing JSON but handed in by whoever
 * creates the builder.
 */
package com.dalvelio.ymaclient.datamodel;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model representing a Listing item.
 */
public class YMAListing extends YMADataModel {

    private final boolean summary;
    private final String listingId;
    private final String companyName;
    private final String telephoneNumber;
    private final YMACategory category;
    private final Location location;
    private final YMAAddress address;
    private final String stableId;
    private final String shareUrl;
    private final boolean coverage;
    /**
     * Keyed by link type, with each list holding the links of that type in JSON order. getWebLinks
     * and getBookingLinks read single entries out of this map.
     */
    private final Map<YMAUrlLink.UrlType, List<YMAUrlLink>> urlMap;
    private final List<YMAEmailAddress> emailAddresses;
    private final List<YMAPhoneNumber> telephoneNumbers;
    private final List<YMACategory> categories;
    private final List<String> bullets;
    private final List<String> freetexts;
    private final List<YMAMedia> media;
    /**
     * One entry picked from media by the builder, not parsed from a separate JSON field.
     */
    private final YMAMedia logo;
    private final YMAOpeningHours openingHours;
    private final String callToAction;
    private final String description;
    private final List<String> businessFunctions;
    /**
     * Filled by the builder with only the names that match a PaymentMethod constant.
     */
    private final Set<PaymentMethod> paymentMethods;
    private final List<YMADeal> deals;
    // Right now the listing user tracking object is inside the YMAListing object
    private final YMAListingUserTracking listingUserTracking;
    // Review information related to a listing
    private final ReviewInfo reviewInfo;

    /**
     * Parameters are taken by position, and several neighbours share a type (String, List<String>,
     * boolean), so swapping two of them still compiles. build() must keep the same order.
     */
    public YMAListing(boolean summary, String listingId, String companyName, String telephoneNumber,
            YMACategory category, Location location, YMAAddress address, String stableId,
            String shareUrl, boolean coverage, Map<YMAUrlLink.UrlType, List<YMAUrlLink>> urlMap,
            List<YMAEmailAddress> emailAddresses, List<YMAPhoneNumber> telephoneNumbers,
            List<YMACategory> categories, List<String> bullets, List<String> freetexts,
                      List<YMAMedia> media, YMAMedia logo, YMAOpeningHours openingHours, String callToAction, String description, List<String> businessFunctions,
                      Set<PaymentMethod> paymentMethods, List<YMADeal> deals, YMAListingUserTracking listingUserTracking, ReviewInfo reviewInfo) {
        super();
        this.summary = summary;
        this.listingId = listingId;
        this.companyName = companyName;
        this.telephoneNumber = telephoneNumber;
        this.category = category;
        this.location = location;
        this.address = address;
        this.stableId = stableId;
        this.shareUrl = shareUrl;
        this.coverage = coverage;
        // Every collection field except paymentMethods goes through a CollectionUtils helper here.
        // The builder's extract helpers can return null for a JSON key that is absent or not an
        // array.
        this.urlMap = CollectionUtils.mapOrEmpty(urlMap);
        this.emailAddresses = CollectionUtils.listOrEmpty(emailAddresses);
        this.telephoneNumbers = CollectionUtils.listOrEmpty(telephoneNumbers);
        this.categories = CollectionUtils.listOrEmpty(categories);
        this.bullets = CollectionUtils.listOrEmpty(bullets);
        this.freetexts = CollectionUtils.listOrEmpty(freetexts);
        this.media = CollectionUtils.listOrEmpty(media);
        this.logo = logo;
        this.openingHours = openingHours;
        this.callToAction = callToAction;
        this.description = description;
        this.businessFunctions = CollectionUtils.listOrEmpty(businessFunctions);
        // Stored as given, with no helper. isPaymentMethodAccepted calls contains on it, so a
        // direct caller of this constructor must pass a non-null set. The builder always supplies
        // an EnumSet.
        this.paymentMethods = paymentMethods;
        this.deals = CollectionUtils.listOrEmpty(deals);
        this.listingUserTracking = listingUserTracking;
        // When no review_info was parsed, a default ReviewInfo built from false, 0.0F, 0, 0 and
        // null takes its place. As a result, getReviewInfo never returns null.
        this.reviewInfo = (reviewInfo == null) ? new ReviewInfo(false, 0.0F, 0, 0, null) : reviewInfo;
    }

    /**
     * Returns category of the listing item.
     *
     * @return category
     */
    public YMACategory getCategory() {
        return category;
    }

    public boolean isSummary() {
        return summary;
    }

    public String getListingId() {
        return listingId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    /**
     * Returns review information of a listing.
     *
     * @return review info
     */
    public ReviewInfo getReviewInfo() {
        return reviewInfo;
    }

    public Location getLocation() {
        return location;
    }

    public YMAAddress getAddress() {
        return address;
    }

    /**
     * Returns the telephone number of a listing:
     * 1. When not blank return first telephone_numbers entry.
     * 2. Otherwise fall back to tel_num.
     *
     * @return preferred telephone number
     */
    public String getPreferredTelephoneNumber() {
        // Only the first telephone_numbers entry is considered. For entries with numbers "" and
        // "0123", the first is blank, so the result is the tel_num value and not "0123".
        YMAPhoneNumber firstPhoneNumber = telephoneNumbers.isEmpty() ? null : telephoneNumbers.get(0);
        String phoneNumberStr = (firstPhoneNumber != null && StringUtils.isNotBlank(firstPhoneNumber.getNumber())) ? firstPhoneNumber.getNumber() : "";
        // A blank first entry or an empty list falls back to tel_num, which may itself be null
        // when that key was absent.
        phoneNumberStr = StringUtils.isNotBlank(phoneNumberStr) ? phoneNumberStr : getTelephoneNumber();
        return phoneNumberStr;
    }

    public boolean hasCoverage() {
        return coverage;
    }

    public String getStableId() {
        return stableId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<YMAUrlLink> getWebLinks() {
        // The map has no entry for a type that never appeared in url_maps, so get returns null,
        // and that null is wrapped here like the one for booking links.
        return CollectionUtils.listOrEmpty(urlMap.get(YMAUrlLink.UrlType.WEBLINK));
    }

    public List<YMAUrlLink> getBookingLinks() {
        return CollectionUtils.listOrEmpty(urlMap.get(YMAUrlLink.UrlType.BOOKING));
    }

    public Map<YMAUrlLink.UrlType, List<YMAUrlLink>> getUrlMap() {
        return urlMap;
    }

    public List<YMAEmailAddress> getEmailAddresses() {
        return emailAddresses;
    }

    public List<YMAPhoneNumber> getTelephoneNumbers() {
        return telephoneNumbers;
    }

    public List<YMACategory> getCategories() {
        return categories;
    }

    public List<String> getBullets() {
        return bullets;
    }

    public List<String> getFreetexts() {
        return freetexts;
    }

    public YMAOpeningHours getOpeningHours() {
        return openingHours;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Listing description to be displayed on details page.
     *
     * @return description
     */
    public String getDescription() {
        return description;
    }

    public List<String> getBusinessFunctions() {
        return businessFunctions;
    }

    public Set<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public boolean isPaymentMethodAccepted(PaymentMethod paymentMethod) {
        // True only for a method that parsed into the set. A name that was logged and dropped
        // while parsing counts as not accepted.
        return paymentMethods.contains(paymentMethod);
    }

    public List<YMAMedia> getMedia() {
        return media;
    }

    public YMAMedia getLogo() {
        return logo;
    }

    public List<YMADeal> getDeals() {
        return deals;
    }

    public YMAListingUserTracking getListingUserTracking() {
        return listingUserTracking;
    }

    /***
     * Builds a YMAListing from its JSON representation.
     */
    public static class YMAListingBuilder {
        /**
         * Tag used when logging payment method names that could not be parsed.
         */
        private static final String TAG = YMAListingBuilder.class.getName();
        private static final String JSON_LISTING_ID = "listingid";
        private static final String JSON_STABLE_ID = "stableid";
        private static final String JSON_COMPANY_NAME = "company_name";
        private static final String JSON_TEL_NUM = "tel_num";
        /**
         * The lat and lon keys are public, unlike the other keys, which extractLocation alone uses
         * here.
         */
        public static final String JSON_LAT = "lat";
        public static final String JSON_LON = "lon";
        private static final String JSON_LOCATION = "location";
        private static final String JSON_ADDRESS = "address";
        private static final String JSON_SHARE_URL = "share_url";
        private static final String JSON_URLMAPS = "url_maps";
        private static final String JSON_URLMAPS_TYPE = "type";
        private static final String JSON_URLMAPS_URLS = "urls";
        private static final String JSON_EMAIL_ADDRESSES = "email_addresses";
        private static final String JSON_TELEPHONE_NUMBERS = "telephone_numbers";
        private static final String JSON_CLASSIFICATIONS = "classifications";
        private static final String JSON_BULLETS = "bullets";
        private static final String JSON_FREE_TEXT = "freetext";
        private static final String JSON_VIDEOS = "videos";
        private static final String JSON_IMAGES = "images";
        private static final String JSON_COVERAGE = "coverage";
        private static final String JSON_OPENING_HOURS = "opening_hours";
        private static final String JSON_CALL_TO_ACTION = "calltoaction";
        private static final String JSON_DESCRIPTION = "description";
        private static final String JSON_BUSINESS_FUNCTIONS = "business_functions";
        private static final String JSON_PAYMENT_METHODS = "payment_methods";
        private static final String JSON_DEALS = "deals";
        private static final String JSON_REVIEW_INFO = "review_info";

        private final String listingId;
        private final String stableId;
        private final String companyName;
        private final Location location;
        private final YMAAddress address;
        private final String telephoneNumber;
        private final boolean summary;
        private final YMACategory category;
        private final String shareUrl;
        private final List<String> bullets;
        private final Map<YMAUrlLink.UrlType, List<YMAUrlLink>> urlMap;
        private final List<YMAEmailAddress> emailAddresses;
        private final List<YMAPhoneNumber> telephoneNumbers;
        private final List<String> freetexts;
        private final List<YMACategory> categories;
        private final List<YMAMedia> media;
        private final YMAMedia logo;
        private final boolean coverage;
        private final YMAOpeningHours openingHours;
        private final String callToAction;
        private final String description;
        private final List<String> businessFunctions;
        private final Set<PaymentMethod> paymentMethods;
        private final YMAListingUserTracking listingUserTracking;
        private final List<YMADeal> deals;
        private final ReviewInfo reviewInfo;

        /**
         * Order matters in this constructor: category is derived from the already-parsed
         * categories, and logo from the already-parsed media. Any nested value of the wrong JSON
         * type makes a getter throw JSONException, which aborts the whole listing.
         */
        public YMAListingBuilder(JSONObject listingJson, YMAListingUserTracking listingUserTracking) throws JSONException {
            this.listingId = JsonUtils.optString(listingJson, JSON_STABLE_ID);
            this.companyName = JsonUtils.optString(listingJson, JSON_COMPANY_NAME);
            this.telephoneNumber = JsonUtils.optString(listingJson, JSON_TEL_NUM);
            // has() only checks that the key exists, so a location or address value that is not an
            // object makes getJSONObject throw.
            this.location = (listingJson.has(JSON_LOCATION)) ?
                    extractLocation(listingJson.getJSONObject(JSON_LOCATION)) : null;
            this.address = (listingJson.has(JSON_ADDRESS)) ?
                    new YMAAddress.YMAAddressBuilder(listingJson.getJSONObject(JSON_ADDRESS)).build() : null;
            // The summary key is written as a literal and defaults to false when missing.
            this.summary = listingJson.optBoolean("summary", false);
            this.stableId = JsonUtils.optString(listingJson, JSON_STABLE_ID);
            this.shareUrl = JsonUtils.optString(listingJson, JSON_SHARE_URL);

            this.urlMap = extractUrlMap(listingJson);
            this.emailAddresses = extractEmailAddresses(listingJson);
            this.telephoneNumbers = extractPhoneNumbers(listingJson);
            this.categories = extractCategories(listingJson);
            // Must run after extractCategories, because it scans that list.
            this.category = extractCategory(this.categories);
            this.bullets = extractBullets(listingJson);
            this.freetexts = extractFreeTexts(listingJson);
            this.media = extractMedia(listingJson);
            // Must run after extractMedia, because it picks from that list.
            this.logo = extractLogo(this.media);
            this.coverage = listingJson.optBoolean(JSON_COVERAGE);

            // optJSONObject returns null both for a missing key and for a non-object value, and
            // either way openingHours stays null rather than throwing.
            JSONObject openingHoursJson = listingJson.optJSONObject(JSON_OPENING_HOURS);
            this.openingHours = (openingHoursJson != null) ?
                    new YMAOpeningHours.YMAOpeningHoursBuilder(openingHoursJson).build() : null;

            this.callToAction = JsonUtils.optString(listingJson, JSON_CALL_TO_ACTION);
            this.description = JsonUtils.optString(listingJson, JSON_DESCRIPTION);
            this.businessFunctions = extractBusinessFunctions(listingJson.optJSONArray(JSON_BUSINESS_FUNCTIONS));
            this.paymentMethods = extractPaymentMethods(listingJson);

            // Supplied by the caller, not read from listingJson.
            this.listingUserTracking = listingUserTracking;
            this.deals = extractDeals(listingJson);

            JSONObject reviewInfoJson = listingJson.optJSONObject(JSON_REVIEW_INFO);
            // A null here is replaced by the YMAListing constructor with a default ReviewInfo.
            this.reviewInfo = (reviewInfoJson != null) ?
                    new ReviewInfo.ReviewInfoBuilder(reviewInfoJson).build() : null;
        }

        private Location extractLocation(JSONObject locationJson) throws JSONException {
            // Each coordinate falls back to Double.NaN when its key is missing, so a location
            // object with only lat gives a Location whose longitude is NaN.
            return new Location(JsonUtils.optDouble(locationJson, JSON_LAT, Double.NaN),
                    JsonUtils.optDouble(locationJson, JSON_LON, Double.NaN));
        }

        /**
         * Returns the first category whose name is not blank, or null when none qualifies. For
         * names "", "  " and "Plumbing", the result is the third category.
         */
        private static YMACategory extractCategory(List<YMACategory> categories) {
            YMACategory category = null;
            for (YMACategory cat : categories) {
                if (StringUtils.isNotBlank(cat.getName())) {
                    category = cat;
                    break;
                }
            }
            return category;
        }

        /**
         * Expects url_maps to be an array of objects, each with a type string and a urls array. A
         * missing url_maps gives an empty map, but a missing type or urls inside an entry throws
         * JSONException.
         */
        private static Map<YMAUrlLink.UrlType, List<YMAUrlLink>> extractUrlMap(JSONObject listingJson) throws JSONException {
            Map<YMAUrlLink.UrlType, List<YMAUrlLink>> urlMap = new HashMap<YMAUrlLink.UrlType, List<YMAUrlLink>>();

            JSONArray urlMapsArray = listingJson.optJSONArray(JSON_URLMAPS);
            if (urlMapsArray != null) {
                for (int urlMapsIndex = 0; urlMapsIndex < urlMapsArray.length(); urlMapsIndex++) {
                    List<YMAUrlLink> urlLinks = new ArrayList<YMAUrlLink>();
                    JSONObject urlMapsObject = urlMapsArray.getJSONObject(urlMapsIndex);
                    // The type string must equal a UrlType constant name exactly, case included.
                    // Otherwise valueOf throws IllegalArgumentException, which is not caught here,
                    // unlike the handling of payment methods.
                    YMAUrlLink.UrlType urlType = YMAUrlLink.UrlType.valueOf(urlMapsObject.getString(JSON_URLMAPS_TYPE));
                    // The list is stored before it is filled, and the links added below land in it
                    // through the shared reference. A type that appears twice replaces the earlier
                    // list, so if two WEBLINK entries hold 2 and 1 urls, the map ends up with 1
                    // link.
                    urlMap.put(urlType, urlLinks);

                    JSONArray urlsArray = urlMapsObject.getJSONArray(JSON_URLMAPS_URLS);
                    for (int urlsIndex = 0; urlsIndex < urlsArray.length(); urlsIndex++) {
                        JSONObject urlsObject = urlsArray.getJSONObject(urlsIndex);
                        urlLinks.add(new YMAUrlLink.YMAUrlLinkBuilder(urlsObject).build());
                    }
                }
            }
            return urlMap;
        }

        /**
         * Returns null when the key is missing or not an array, and an empty list for an empty
         * array. The bullet, free text and phone number helpers follow the same pattern.
         */
        private static List<YMAEmailAddress> extractEmailAddresses(JSONObject listingJson) throws JSONException {
            List<YMAEmailAddress> emailAddresses = null;
            JSONArray emailAddressesArray = listingJson.optJSONArray(JSON_EMAIL_ADDRESSES);

            if (emailAddressesArray != null) {
                emailAddresses = new ArrayList<YMAEmailAddress>();
                for (int emailIndex = 0; emailIndex < emailAddressesArray.length(); emailIndex++) {
                    JSONObject emailObject = emailAddressesArray.getJSONObject(emailIndex);
                    emailAddresses.add(new YMAEmailAddress.YMAEmailAddressBuilder(emailObject).build());
                }
            }
            return emailAddresses;
        }

        /**
         * Each array element must be a JSON object, or getJSONObject throws.
         */
        private static List<YMAPhoneNumber> extractPhoneNumbers(JSONObject listingJson) throws JSONException {
            List<YMAPhoneNumber> phoneNumbers = null;
            JSONArray phoneNumbersArray = listingJson.optJSONArray(JSON_TELEPHONE_NUMBERS);

            if (phoneNumbersArray != null) {
                phoneNumbers = new ArrayList<YMAPhoneNumber>();
                for (int emailIndex = 0; emailIndex < phoneNumbersArray.length(); emailIndex++) {
                    JSONObject phoneNumberObject = phoneNumbersArray.getJSONObject(emailIndex);
                    phoneNumbers.add(new YMAPhoneNumber.YMAPhoneNumberBuilder(phoneNumberObject).build());
                }
            }
            return phoneNumbers;
        }

        /**
         * Unlike email and phone numbers, this result is passed through listOrEmpty before
         * returning, because extractCategory iterates it directly.
         */
        private static List<YMACategory> extractCategories(JSONObject listingJson) throws JSONException {
            List<YMACategory> categories = null;
            JSONArray categoriesArray = listingJson.optJSONArray(JSON_CLASSIFICATIONS);

            if (categoriesArray != null) {
                categories = new ArrayList<YMACategory>();
                for (int cateIndex = 0; cateIndex < categoriesArray.length(); cateIndex++) {
                    JSONObject cateObject = categoriesArray.getJSONObject(cateIndex);
                    categories.add(new YMACategory.YMACategoryBuilder(cateObject).build());
                }
            }
            return CollectionUtils.listOrEmpty(categories);
        }

        private static List<String> extractBullets(JSONObject listingJson) throws JSONException {
            List<String> bullets = null;
            JSONArray bulletsArray = listingJson.optJSONArray(JSON_BULLETS);

            if (bulletsArray != null) {
                bullets = new ArrayList<String>();
                for (int bulletIndex = 0; bulletIndex < bulletsArray.length(); bulletIndex++) {
                    // getString converts non-string elements, such as numbers, to their text form
                    // instead of failing.
                    bullets.add(bulletsArray.getString(bulletIndex));
                }
            }
            return bullets;
        }

        private static List<String> extractFreeTexts(JSONObject listingJson) throws JSONException {
            List<String> freetext = null;
            JSONArray freetextArray = listingJson.optJSONArray(JSON_FREE_TEXT);

            if (freetextArray != null) {
                freetext = new ArrayList<String>();
                for (int freeTextIndex = 0; freeTextIndex < freetextArray.length(); freeTextIndex++) {
                    freetext.add(freetextArray.getString(freeTextIndex));
                }
            }
            return freetext;
        }

        /**
         * Collects videos first and images second into one list. With 2 videos and 3 images,
         * indexes 0 and 1 hold videos and indexes 2 to 4 hold images.
         */
        private static List<YMAMedia> extractMedia(JSONObject listingJson) throws JSONException {
            List<YMAMedia> media = null;
            JSONArray mediaArray = listingJson.optJSONArray(JSON_VIDEOS);

            if (mediaArray != null) {
                media = new ArrayList<YMAMedia>();
                for (int imageIndex = 0; imageIndex < mediaArray.length(); imageIndex++) {
                    JSONObject imageObject = mediaArray.getJSONObject(imageIndex);
                    if (imageObject != null) {
                        media.add(new YMAVideo.YMAVideoBuilder(imageObject).build());
                    }
                }
            }

            mediaArray = listingJson.optJSONArray(JSON_IMAGES);
            if (mediaArray != null) {
                // Reuses the video list when one exists, so images are appended after the videos
                // rather than replacing them.
                media = (media == null) ? new ArrayList<YMAMedia>() : media;
                for (int imageIndex = 0; imageIndex < mediaArray.length(); imageIndex++) {
                    JSONObject imageObject = mediaArray.getJSONObject(imageIndex);
                    if (imageObject != null)
                        media.add(new YMAImage.YMAImageBuilder(imageObject).build());
                }
            }

            // Passed through listOrEmpty because extractLogo calls isEmpty on the result.
            return CollectionUtils.listOrEmpty(media);
        }

        /**
         * Prefers the first image whose usage is "logo". When no such image exists, it returns the
         * first media item, which is a video whenever any video was parsed, and it returns null
         * for an empty list.
         */
        private static YMAMedia extractLogo(List<YMAMedia> media) {
            YMAMedia logo = null;
            if (!media.isEmpty()) {
                for (YMAMedia ymaMedia : media) {
                    // Remembers the first item as the fallback and never overwrites it on later
                    // iterations.
                    logo = (logo == null) ? ymaMedia : logo;
                    // The usage check ignores case, so "Logo" and "LOGO" both match. The loop
                    // stops at the first match.
                    if (ymaMedia instanceof YMAImage
                            && StringUtils.equalsIgnoreCase(((YMAImage) ymaMedia).getUsage(), "logo")) {
                        logo = ymaMedia;
                        break;
                    }
                }
            }
            return logo;
        }

        /**
         * Reads the business function names of a listing.
         *
         * @param bussinessFunctionsJsonArray
         * @return the names, or null when the array is missing or empty
         * @throws JSONException
         */
        private static List<String> extractBusinessFunctions(JSONArray bussinessFunctionsJsonArray) throws JSONException {
            List<String> businessFunctions = null;
            if (bussinessFunctionsJsonArray != null && bussinessFunctionsJsonArray.length() > 0) {
                businessFunctions = new ArrayList<String>();
                for (int bussLoop = 0; bussLoop < bussinessFunctionsJsonArray.length(); bussLoop++) {
                    // getString converts non-string elements to text, so a numeric entry becomes
                    // its string form.
                    businessFunctions.add(bussinessFunctionsJsonArray.getString(bussLoop));
                }
            }
            return businessFunctions;
        }

        private static Set<PaymentMethod> extractPaymentMethods(JSONObject listingJson) throws JSONException {
            // An EnumSet collapses duplicate names and iterates in the enum's declaration order,
            // not the JSON order.
            Set<PaymentMethod> paymentMethods = EnumSet.noneOf(PaymentMethod.class);
            if (listingJson.has(JSON_PAYMENT_METHODS)) {
                // has() only checks presence, so a payment_methods value that is not an array
                // makes getJSONArray throw.
                JSONArray paymentMethodsJson = listingJson.getJSONArray(JSON_PAYMENT_METHODS);
                for (int paymentMethodIndex = 0; paymentMethodIndex < paymentMethodsJson.length(); paymentMethodIndex++) {
                    String paymentMethodStr = paymentMethodsJson.getString(paymentMethodIndex);
                    // A string that does not exactly match a PaymentMethod constant name is logged
                    // and skipped, and the rest of the array still loads.
                    try {
                        paymentMethods.add(PaymentMethod.valueOf(paymentMethodStr));
                    } catch (IllegalArgumentException ex) {
                        Logger.error(TAG, "Unsupported PaymentType '" + paymentMethodStr + '\'');
                    }
                }
            }
            return paymentMethods;
        }

        private static List<YMADeal> extractDeals(JSONObject listingJson) throws JSONException {
            List<YMADeal> deals = null;
            JSONArray dealsJsonArray = listingJson.optJSONArray(JSON_DEALS);
            if (dealsJsonArray != null) {
                int dealsCount = dealsJsonArray.length();
                // Presized to the array length, since exactly one deal is added per element.
                deals = new ArrayList<YMADeal>(dealsCount);
                for (int dealIndex = 0; dealIndex < dealsCount; dealIndex++) {
                    JSONObject dealJson = dealsJsonArray.getJSONObject(dealIndex);
                    deals.add(new YMADeal.YMADealBuilder(dealJson).build());
                }
            }
            return CollectionUtils.listOrEmpty(deals);
        }

        public YMAListing build() {
            // Argument order must mirror the YMAListing constructor's parameter list, because
            // neighbouring parameters of the same type would silently swap.
            return new YMAListing(summary, listingId, companyName, telephoneNumber,
                    category, location, address, stableId, shareUrl, coverage, urlMap,
                    emailAddresses, telephoneNumbers, categories, bullets, freetexts, media, logo,
                    openingHours, callToAction, description, businessFunctions, paymentMethods,
                    deals, listingUserTracking, reviewInfo);
        }
    }
}
