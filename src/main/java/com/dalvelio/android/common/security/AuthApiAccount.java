/*
 * Plain holder of a client id and secret, optionally with a user name and password.
 */
package com.dalvelio.android.common.security;

public class AuthApiAccount {

    private String user;
    private String password;
    private String clientId;
    private String clientSecret;

    public AuthApiAccount(String user, String password, String clientId, String clientSecret) {

        this.user = user;
        this.password = password;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * In this client-only form, user and password stay null, so getUser() and getPassword() return
     * null.
     */
    public AuthApiAccount(String clientId, String clientSecret) {

        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
