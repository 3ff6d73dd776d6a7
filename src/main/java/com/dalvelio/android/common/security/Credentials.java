/*
 * Holds a login name, a password and an optional user id, and builds a Basic authorization header
 * from the name and password.
 */
package com.dalvelio.android.common.security;

import android.util.Base64;

import com.dalvelio.android.common.util.StringUtils;

/**
 * Defines the user's credentials.
 */
public class Credentials {

    private final String username;
    private final String password;
    private final String userId;

    public Credentials(String username, String password, String userId) {
        this.userId = userId;
        this.username = username;
        this.password = password;
    }

    /**
     * Leaves userId null, so getUserId() returns null.
     */
    public Credentials(String username, String password) {
        this.userId = null;
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public String toAuthHeader() {

        // Encoded as "username:password" in Base64 with the default flags; trim() drops the line
        // break those flags append.
        String encoded = username + ":" + password;
        encoded = Base64.encodeToString(StringUtils.toBytes(encoded), 0);

        return "Basic " + encoded.trim();
    }

    /**
     * True only when username passes StringUtils.isNotBlank; the password is not checked.
     */
    public boolean isYellReviewsUser() {
        return StringUtils.isNotBlank(username);
    }

}
