/*
 * Immutable bundle of one named set of credentials: a Places key read by the Places requests, and
 * a Maps client id, secret and channel that ReverseGeocodeRequest passes to MapApiSigner.
 */
package com.dalvelio.launcher2.api.google;

public class GoogleEnvironment {

    private final String environmentName;
    private final String placesApiKey;
    private final String mapsClientId;
    private final String mapsSecret;
    private final String mapsChannel;

    /**
     * The secret is expected in URL-safe Base64, since MapApiSigner decodes it after mapping '-'
     * and '_' back to '+' and '/'.
     */
    public GoogleEnvironment(String environmentName, String placesApiKey, String mapsClientId, String mapsSecret, String mapsChannel) {
        this.environmentName = environmentName;
        this.placesApiKey = placesApiKey;
        this.mapsClientId = mapsClientId;
        this.mapsSecret = mapsSecret;
        this.mapsChannel = mapsChannel;
    }

    // without a maps secret an empty one is used.
    public GoogleEnvironment(String environmentName, String placesApiKey, String mapsClientId, String mapsChannel) {
        this.environmentName = environmentName;
        this.placesApiKey = placesApiKey;
        this.mapsClientId = mapsClientId;
        this.mapsSecret = "";
        this.mapsChannel = mapsChannel;
    }

    public String getName() {
        return environmentName;
    }

    public String getPlacesApiKey() {
        return placesApiKey;
    }

    public String getMapsClientId() {
        return mapsClientId;
    }

    public String getMapsSecret() {
        return mapsSecret;
    }

    /**
     * The channel may be blank; MapApiSigner then leaves the channel parameter out of the signed
     * URL.
     */
    public String getMapsChannel() {
        return mapsChannel;
    }
}
