/*
 * Loads the app's settings once from the raw JSON resource R.raw.config and exposes them through
 * getters. The constructor reads every value into final fields, handing nested account and
 * credential objects to parseAuthAccount, parseApiAccount and parseCredentials. It closes the
 * stream whether parsing succeeds or not. A missing resource or any missing required key makes
 * construction fail with a RuntimeException, so a Config either holds every field or does not
 * exist. Only releaseBuild comes from the caller rather than the file.
 */
package com.dalvelio.launcher2.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.security.AuthAccount;
import com.dalvelio.android.common.security.AuthApiAccount;
import com.dalvelio.android.common.security.Credentials;
import com.dalvelio.android.common.util.FileUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.api.google.GoogleEnvironment;
import com.dalvelio.ymaclient.Environment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config
{
    private static final String logTag = Config.class.getName();
    private final String geoCcTld;
    private final String geoIso31661;
    private final boolean releaseBuild;
    private final boolean lockLocationSuggestions;
    /**
     * Built from the "countryCentre" object, which also supplies countryZoom.
     */
    private final LatLng countryCentre;
    private final int countryZoom;
    private final boolean reviewsEnabled;
    private final int reviewsCountryId;
    private final AuthAccount authAccountLive;
    /**
     * Filled in array order from "auth_account_environments". The getter hands out this same list.
     */
    private List<AuthAccount> keycloakEnvironments = new ArrayList<>();
    /**
     * Null when the "ymaCredentialsLive" object is absent; the production Environment is then
     * built with null credentials.
     */
    private final Credentials ymaCredentials;
    private final Environment productionEnvironment;
    /**
     * Holds one Environment per entry of "stagingEnvironments", in array order. Each entry needs
     * name, ymaUrl and macUrl, while its credentials may be null.
     */
    private List<Environment> stagingEnvironments = new ArrayList<>();
    private final boolean googleMapEnabled;
    private final GoogleEnvironment productionGoogleEnvironment;
    private final GoogleEnvironment testGoogleEnvironment;
    private final String omnitureServer;
    private final String omnitureReportSuite;
    private final String omnitureDevReportSuite;
    private final String omnitureCurrency;
    private final String bookingId;
    private final String countryName;
    private final String marketUrl;
    private final String shareApplicationUrl;
    private final String whitePagesUrl;
    private final String reverseGeocodeParseRule;
    private final boolean searchAroundEnabled;
    private final boolean flattenKeywordLocEnabled;
    private final boolean singleListingFromSummaryEnabled;
    private final boolean defaultDistanceUnitMetric;

    private final boolean businessSearchNearMeEnabled;
    private final boolean businessDetailsGalleryEnabled;
    private final String userAgentId;
    private final String hostUrl;

    /**
     * Reads the whole stream into a string before parsing. Required keys go through getString,
     * getBoolean, getInt, getJSONObject or getJSONArray, which throw JSONException when a key is
     * missing or has the wrong type, while optJSONObject returns null instead.
     */
    @SuppressWarnings("ConstantConditions")
    public Config(Context context, boolean releaseBuild)
    {
        try
        {
            this.releaseBuild = releaseBuild;
            // openRawResource throws Resources.NotFoundException when the resource id is absent;
            // the outer catch handles it.
            InputStream inputStream = context.getResources().openRawResource(R.raw.config);
            // The inner try lets the finally close the stream on both success and JSON failure
            // before the outer catch converts the exception.
            try
            {
                String configJson = FileUtils.readInputStreamAsString(inputStream);
                JSONObject configObj = new JSONObject(configJson);
                this.countryName = configObj.getString("country_name");
                this.geoCcTld = configObj.getString("geo_ccTLD");
                this.geoIso31661 = configObj.getString("geo_iso3166-1");
                this.lockLocationSuggestions = configObj.getBoolean("lockLocationSuggestions");
                this.marketUrl = configObj.getString("marketUrl");
                this.shareApplicationUrl = configObj.getString("share_application_url");
                this.whitePagesUrl = configObj.getString("white_pages_url");
                this.searchAroundEnabled = configObj.getBoolean("searchAroundEnabled");
                this.flattenKeywordLocEnabled = configObj.getBoolean("flattenKeywordLocationComparison");
                this.singleListingFromSummaryEnabled = configObj.getBoolean("singleListingFromSummaryEnabled");
                this.defaultDistanceUnitMetric = configObj.getBoolean("defaultDistanceUnitMetric");
                this.businessSearchNearMeEnabled = configObj.getBoolean("businessSearchNearMeEnabled");
                this.businessDetailsGalleryEnabled = configObj.getBoolean("businessDetailsGalleryEnabled");
                this.reverseGeocodeParseRule = configObj.getString("reverse_geocode_parse_rule");

                JSONObject countryCentreObj = configObj.getJSONObject("countryCentre");
                double centreLat = countryCentreObj.getDouble("latitude");
                double centreLng = countryCentreObj.getDouble("longitude");
                this.countryCentre = new LatLng(centreLat, centreLng);
                // The zoom level is read from inside "countryCentre", not from the top level.
                this.countryZoom = countryCentreObj.getInt("zoom");

                JSONObject reviewInfo = configObj.getJSONObject("review_info");

                // Both review settings live in the nested "review_info" object.
                this.reviewsEnabled = reviewInfo.getBoolean("review_enabled");
                this.reviewsCountryId = reviewInfo.getInt("review_country_id");

                JSONObject authAccountLiveObj = configObj.getJSONObject("auth_account_live");
                this.authAccountLive = parseAuthAccount(authAccountLiveObj);

                JSONArray keycloakEnvironmentsObj = configObj.getJSONArray("auth_account_environments");
                // An empty array leaves the list empty, while any malformed entry aborts the whole
                // constructor.
                for (int i = 0; i < keycloakEnvironmentsObj.length(); i++)
                {
                    JSONObject environmentObj = keycloakEnvironmentsObj.getJSONObject(i);
                    this.keycloakEnvironments.add(parseAuthAccount(environmentObj));
                }

                // optJSONObject lets this block be left out of the file, but "ymaUrlLive" and
                // "macUrlLive" on the next line are still required.
                JSONObject liveObj = configObj.optJSONObject("ymaCredentialsLive");
                this.ymaCredentials = parseCredentials(liveObj);
                // The production environment holds the same Credentials instance that
                // getYMACredentials returns.
                this.productionEnvironment = new Environment("Production", configObj.getString("ymaUrlLive"), configObj.getString("macUrlLive"), this.ymaCredentials);

                JSONArray environmentObjArray = configObj.getJSONArray("stagingEnvironments");
                for (int i = 0; i < environmentObjArray.length(); i++)
                {
                    JSONObject environmentObj = environmentObjArray.getJSONObject(i);
                    String name = environmentObj.getString("name");
                    String ymaUrl = environmentObj.getString("ymaUrl");
                    String macUrl = environmentObj.getString("macUrl");
                    // Per-environment credentials are also optional, so a staging entry without
                    // them gets null credentials.
                    JSONObject ymaCredentialsObj = environmentObj.optJSONObject("ymaCredentials");
                    Credentials credentials = parseCredentials(ymaCredentialsObj);

                    Environment testEnvironment = new Environment(name, ymaUrl, macUrl, credentials);
                    this.stagingEnvironments.add(testEnvironment);
                }

                this.googleMapEnabled=configObj.getBoolean("googleMapEnabled");

                JSONObject googleGeocofing = configObj.getJSONObject("googleGeocoding");

                // Both "productionGoogleGeocoding" and "testGoogleGeocoding" are required inside
                // "googleGeocoding", each with name, client id, signing key and channel.
                JSONObject proGoogleGeocodingObj = googleGeocofing.getJSONObject("productionGoogleGeocoding");
                String proGoogleGeocodingName = proGoogleGeocodingObj.getString("name");
                String proGoogleGeocodingClientId = proGoogleGeocodingObj.getString("googleGeocodingClientID");
                String proGoogleGeocodingSigningKey = proGoogleGeocodingObj.getString("googleGeocodingSigningKey");
                String proGoogleGeocodingChannel = proGoogleGeocodingObj.getString("googleGeocodingChannel");

                // GoogleEnvironment takes the signing key before the client id, the reverse of the
                // order they are read above; keep that argument order when editing.
                this.productionGoogleEnvironment=new GoogleEnvironment(proGoogleGeocodingName, proGoogleGeocodingSigningKey, proGoogleGeocodingClientId, proGoogleGeocodingChannel);

                JSONObject testGoogleGeocodingObj = googleGeocofing.getJSONObject("testGoogleGeocoding");
                String testGoogleGeocodingName=testGoogleGeocodingObj.getString("name");
                String testGoogleGeocodingClientId=testGoogleGeocodingObj.getString("googleGeocodingClientID");
                String testGoogleGeocodingSigningKey=testGoogleGeocodingObj.getString("googleGeocodingSigningKey");
                String testGoogleGeocodingChannel=testGoogleGeocodingObj.getString("googleGeocodingChannel");

                this.testGoogleEnvironment=new GoogleEnvironment(testGoogleGeocodingName,testGoogleGeocodingSigningKey,testGoogleGeocodingClientId,testGoogleGeocodingChannel);

                // All four keys of this nested object are required, including the dev report
                // suite.
                JSONObject omnitureJSon = configObj.getJSONObject("omniture");
                this.omnitureServer = omnitureJSon.getString("server");
                this.omnitureReportSuite = omnitureJSon.getString("report_suite");
                this.omnitureDevReportSuite = omnitureJSon.getString("report_suite_dev");
                this.omnitureCurrency = omnitureJSon.getString("currency");

                this.bookingId = configObj.getString("bookingId");
                this.userAgentId = configObj.getString("user_agent_id");

                this.hostUrl = configObj.getString("host_url");

            }
            finally
            {
                // Runs on success and failure alike, so the resource stream is not left open when
                // parsing throws.
                FileUtils.close(inputStream);
            }
        }
        catch(Resources.NotFoundException e)
        {
            // Both failure paths log first and then rethrow unchecked, so callers see a
            // RuntimeException wrapping the original cause.
            Logger.error(logTag, "Unable to load Config file", e);
            throw new RuntimeException("Unable to load Config file", e);
        }
        catch(JSONException e)
        {
            Logger.error(logTag, "Unable to parse Config json", e);
            throw new RuntimeException("Unable to parse Config json", e);
        }
    }

    /**
     * Reads the endpoint fields from the account object and the client id and secret from its
     * required nested "client_account" object. That same nested object goes to parseApiAccount,
     * which reads the same two keys, so the AuthApiAccount ends up with the same id and secret.
     */
    private AuthAccount parseAuthAccount(JSONObject jsonObject) throws JSONException
    {
        JSONObject clientAccountObj = jsonObject.getJSONObject("client_account");

        String name = jsonObject.getString("name");
        String url = jsonObject.getString("url");
        String token_endpoint = jsonObject.getString("token_endpoint");
        String logout_endpoint = jsonObject.getString("logout_endpoint");
        String user_info_endpoint = jsonObject.getString("user_info_endpoint");

        String clientId = clientAccountObj.getString("client_id");
        String clientSecret = clientAccountObj.getString("client_secret");
        AuthApiAccount apiAccount = parseApiAccount(clientAccountObj);
        return new AuthAccount(name, url, token_endpoint, logout_endpoint, user_info_endpoint, clientId, clientSecret, apiAccount);
    }

    private AuthApiAccount parseApiAccount(JSONObject jsonObject) throws JSONException
    {
        String clientId = jsonObject.getString("client_id");
        String clientSecret = jsonObject.getString("client_secret");
        return new AuthApiAccount(clientId, clientSecret);
    }

    /**
     * Returns null when the credentials object is absent. Otherwise the username is used as
     * stored, and the stored password goes through EncryptionHelper.decrypt before being placed in
     * Credentials. A new helper is created on each call.
     */
    private Credentials parseCredentials(JSONObject jsonObject) throws JSONException
    {
        EncryptionHelper sf = new EncryptionHelper();
        return jsonObject != null ? new Credentials(jsonObject.getString("username"), sf.decrypt(jsonObject.getString("password"))) : null;
    }

    public boolean isReviewsEnabled() {
        return reviewsEnabled;
    }

    public boolean isReleaseBuild() {
        return this.releaseBuild;
    }

    public String getHostUrl() {
        return this.hostUrl;
    }

    public String getGeoCcTld() {return geoCcTld;}
    public String getGeoIso31661() {return geoIso31661;}
    public boolean isLockLocationSuggestions() {return lockLocationSuggestions;}
    public String getMarketUrl() {return marketUrl;}
    public String getShareApplicationUrl() {return shareApplicationUrl;}
    public String getWhitePagesUrl() {return whitePagesUrl;}
    public boolean isSearchAroundEnabled() {return searchAroundEnabled;}
    public boolean isFlattenKeywordLocEnabled() {return flattenKeywordLocEnabled;}
    public boolean isSingleListingFromSummaryEnabled() {return singleListingFromSummaryEnabled;}
    public boolean isDefaultDistanceUnitMetric() {return defaultDistanceUnitMetric;}
    public boolean isBusinessDetailsGalleryEnabled() {return businessDetailsGalleryEnabled;}

    public boolean isBusinessSearchNearMeEnabled() {return businessSearchNearMeEnabled;}
    public String getReverseGeocodeParseRule() {return reverseGeocodeParseRule;}
    public boolean hasWhitePagesUrl() { return StringUtils.isNotBlank(this.whitePagesUrl); }
    public LatLng getCountryCentre() { return this.countryCentre; }
    /**
     * Builds a new Location from the stored LatLng on every call, so callers never share an
     * instance.
     */
    public Location getCountryCentreLocation() { return new Location(this.countryCentre.latitude, this.countryCentre.longitude); }
    public int getCountryZoom() { return this.countryZoom; }

    public Environment getProductionEnvironment() {
        return productionEnvironment;
    }

    public Credentials getYMACredentials() {
        return this.ymaCredentials;
    }

    /**
     * Returns the list itself rather than a copy, so any change a caller makes is seen by every
     * later reader of this Config.
     */
    public List<Environment> getStagingEnvironments() {
        return stagingEnvironments;
    }

    public String getOmnitureServer() {
        return omnitureServer;
    }

    public String getOmnitureReportSuite() {
        return omnitureReportSuite;
    }

    public String getOmnitureDevReportSuite() {
        return omnitureDevReportSuite;
    }

    public String getOmnitureCurrency() {
        return omnitureCurrency;
    }

    public String getUserAgentId() {return userAgentId;}

    /**
     * Production and test geocoding settings are both loaded at construction; choosing between
     * them is left to the caller.
     */
    public GoogleEnvironment getProductionGoogleEnviroment(){return this.productionGoogleEnvironment;}

    public GoogleEnvironment getTestGoogleEnviroment(){return this.testGoogleEnvironment;}

    public boolean isGoogleMapEnabled() {
        return googleMapEnabled;
    }

    public String getBookingId(){return this.bookingId;}

    public String getCountryName() {
        return countryName;
    }

    public int getReviewsCountryId() {
        return reviewsCountryId;
    }

    public AuthAccount getAuthAccountLive() { return  this.authAccountLive; }

    /**
     * Like the staging list, this is the live list and not a copy.
     */
    public List<AuthAccount> getKeycloakEnvironments() { return this.keycloakEnvironments; }
}
