/*
 * Obtains an application-level access token for the API and caches it in the private "api_admin"
 * SharedPreferences file. fetchAccessToken is the entry point. It returns the stored token while
 * that token is unexpired, otherwise it trades the stored refresh token for new tokens. It falls
 * back to a full app login when no refresh token exists or refreshing fails. Both network paths
 * save the access token, refresh token and absolute expiry through saveTokens before handing the
 * token to the AccessTokenCallback, and only a failed login reaches the callback's error method.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.request.keycloak.YMAAppRefreshTokenRequest;
import com.dalvelio.ymaclient.request.keycloak.YMAAuthAppRequest;
import com.dalvelio.ymaclient.request.keycloak.YMAAuthUserResponse;
import com.dalvelio.ymaclient.request.keycloak.YMARefreshTokenResponse;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Fetches and stores the API admin access token
 */
public class AuthApiTokenModel {
    private final Context context;
    private final ApiGateway apiGateway;
    private ObjectMapper objectMapper = new ObjectMapper();
    private final String logTag = AuthApiTokenModel.class.getName();

    public AuthApiTokenModel(final Context context, final ApiGateway apiGateway) {
        this.context = context;
        this.apiGateway = apiGateway;
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
    }

    /**
     * A stored expiry of 0 is the default when nothing was saved, and it is treated as valid.
     * Otherwise the token stays valid while the expiry, in epoch milliseconds, is still later than
     * the current time.
     */
    private boolean isAccessTokenValid() {
        Long expires = getExpiresOn();
        return expires == 0 || expires > Calendar.getInstance().getTime().getTime();
    }

    public void fetchAccessToken(final AccessTokenCallback callback) {
        String accessToken = getAccessToken();
        // The cached path needs both a non-blank token and a valid expiry. A blank or expired
        // token with a stored refresh token goes to refresh instead.
        if (!StringUtils.isBlank(accessToken) && isAccessTokenValid()) {
            callback.getToken(accessToken);
        } else if (!StringUtils.isBlank(getRefreshToken())) {
            refreshAccessToken(getRefreshToken(), callback);
        } else {
            login(callback);
        }
    }

    /**
     * A successful refresh replaces all three stored values before the callback sees the new
     * token.
     */
    private void refreshAccessToken(String refreshToken, AccessTokenCallback callback) {
        new YMAAppRefreshTokenRequest(refreshToken).start(apiGateway, new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                onRefreshResponse((YMARefreshTokenResponse) response);
            }

            public void onRefreshResponse(YMARefreshTokenResponse response) {
                String token = response.getAccessTokenResponse().getToken();
                Long expiresOn = response.getAccessTokenResponse().getExpiresIn();
                String refreshAccessToken = response.getAccessTokenResponse().getRefreshToken();
                saveTokens(token, expiresOn, refreshAccessToken);
                callback.getToken(token);
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                Logger.error(logTag, "Unable response: " + getErrorMessage(errorResponse));
                // A failed refresh is not reported to the caller. It falls through to a fresh app
                // login, and only that login's failure calls callback.error.
                AuthApiTokenModel.this.login(callback);
            }
        });
    }

    /**
     * Parses the error body as JSON and returns its error_description field. Any JSONException
     * leaves the default text "error".
     */
    public String getErrorMessage(HttpUrlResponse httpUrlResponse) {
        String message = "error";
        try {
            message = JsonUtils.toJson(httpUrlResponse.getData()).getString("error_description");
        } catch (JSONException e) {
            // unable get error message
        }
        return message;
    }

    /**
     * Authenticates the app itself, with no user credentials. On success it stores the tokens the
     * same way a refresh does.
     */
    public void login(final AccessTokenCallback callback) {
        new YMAAuthAppRequest().start(apiGateway, new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                onAuthResponse((YMAAuthUserResponse) response);
            }

            public void onAuthResponse(YMAAuthUserResponse response) {
                String token = response.getAccessTokenResponse().getToken();
                Long expiresIn = response.getAccessTokenResponse().getExpiresIn();
                String refreshAccessToken = response.getAccessTokenResponse().getRefreshToken();
                saveTokens(token, expiresIn, refreshAccessToken);
                callback.getToken(token);
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                // The callback receives the parsed error_description text, while the log gets the
                // whole response object.
                callback.error(getErrorMessage(errorResponse));
                Logger.error(logTag, "Unable response" + errorResponse);
            }
        });
    }


    /**
     * Converts the relative lifetime in seconds to an absolute time. With expiresIn 3600 at
     * current time T milliseconds, the stored expiry is T + 3600000. commit writes synchronously,
     * so a following fetchAccessToken reads the new values.
     */
    private void saveTokens(String accessToken, Long expiresIn, String refreshAccessToken) {
        final SharedPreferences preferences = context.getSharedPreferences("api_admin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("api_admin_access_token", accessToken);
        editor.putString("api_admin_refresh_access_token", refreshAccessToken);
        editor.putLong("api_admin_expires_on", new Date().getTime() + (expiresIn * 1000));
        editor.commit();
    }

    private Long getExpiresOn() {
        final SharedPreferences preferences = context.getSharedPreferences("api_admin", Context.MODE_PRIVATE);
        return preferences.getLong("api_admin_expires_on", 0);
    }


    private String getRefreshToken() {
        final SharedPreferences preferences = context.getSharedPreferences("api_admin", Context.MODE_PRIVATE);
        return preferences.getString("api_admin_refresh_access_token", null);
    }

    private String getAccessToken() {
        final SharedPreferences preferences = context.getSharedPreferences("api_admin", Context.MODE_PRIVATE);
        return preferences.getString("api_admin_access_token", null);
    }

    /**
     * Receives the result of fetchAccessToken or login. getToken carries the access token, and
     * error carries the text from getErrorMessage.
     */
    public interface AccessTokenCallback {
        void getToken(String token);

        void error(String msg);
    }
}
