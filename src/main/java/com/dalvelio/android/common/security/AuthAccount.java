/*
 * Holds one authentication setup: its endpoints, its own client id and secret, and a linked
 * AuthApiAccount with a second client pair. The two header methods build HTTP Basic authorization
 * values, one from this account's pair and one from the linked account's pair.
 */
package com.dalvelio.android.common.security;

import android.util.Base64;

import com.dalvelio.android.common.util.StringUtils;

public class AuthAccount {

    private final String name;
    private final String logoutEndpoint;
    private final String userInfoEndpoint;
    private final String tokenEndpoint;
    private final String authUrl;
    private final String clientId;
    private final String clientSecret;
    private final AuthApiAccount apiAccount;

    public AuthAccount(String name, String authUrl, String tokenEndpoint, String logoutEndpoint, String userInfoEndpoint, String clientId, String clientSecret,
                       AuthApiAccount userAccount) {
        this.name = name;
        this.authUrl = authUrl;
        this.tokenEndpoint = tokenEndpoint;
        this.logoutEndpoint = logoutEndpoint;
        this.userInfoEndpoint = userInfoEndpoint;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.apiAccount = userAccount;
    }

    public String getName() {
        return name;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String getLogoutEndpoint() {
        return logoutEndpoint;
    }

    public String getUserInfoEndpoint() {
        return userInfoEndpoint;
    }

    public AuthApiAccount getAuthApiAccount() {
        return apiAccount;
    }

    /**
     * Joins clientId and clientSecret with ':' (for example, "a" and "b" give "a:b"),
     * Base64-encodes the bytes and prefixes "Basic ". Flag 0 is Base64.DEFAULT, whose trailing
     * line break trim() removes. A null id or secret is encoded as the text "null".
     */
    public String toAuthHeader() {
        String encoded = clientId + ":" + clientSecret;
        encoded = Base64.encodeToString(StringUtils.toBytes(encoded), 0);

        return "Basic " + encoded.trim();
    }

    /**
     * Uses the same encoding as toAuthHeader() but takes the linked AuthApiAccount's client pair,
     * so that account must be non-null.
     */
    public String toAuthHeaderForApp() {
        String encoded = apiAccount.getClientId() + ":" + apiAccount.getClientSecret();
        encoded = Base64.encodeToString(StringUtils.toBytes(encoded), 0);

        return "Basic " + encoded.trim();
    }
}
