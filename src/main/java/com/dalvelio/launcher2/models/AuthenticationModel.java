/*
 * Manages a review user's session: logging in with user name and password, refreshing tokens,
 * fetching the user's profile, creating or updating the account, checking a password and logging
 * out. Tokens, expiry, user name, password and the serialized profile are kept in the private
 * "yell_authentication" SharedPreferences file. They are mirrored in memory by the credentials and
 * reviewUser fields, which the constructor reloads from storage. fetchAccessToken chooses between
 * the stored token, a refresh, or a fresh login with stored credentials. Successful logins and
 * refreshes go through setYellReviewsCredentials, while failed refreshes and every completed
 * logout request go through clearSession, which empties both memory and storage.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvelio.android.common.net.ApiGateway;
import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.security.Credentials;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.auth.YellReviewsAccount;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMAReviewUser;
import com.dalvelio.ymaclient.request.keycloak.YMAAuthUserRequest;
import com.dalvelio.ymaclient.request.keycloak.YMAAuthUserResponse;
import com.dalvelio.ymaclient.request.keycloak.YMALogOutRequest;
import com.dalvelio.ymaclient.request.keycloak.YMALogOutResponse;
import com.dalvelio.ymaclient.request.keycloak.YMARefreshTokenRequest;
import com.dalvelio.ymaclient.request.keycloak.YMARefreshTokenResponse;
import com.dalvelio.ymaclient.request.keycloak.YMAUserReviewRequest;
import com.dalvelio.ymaclient.request.keycloak.YMAUserReviewResponse;
import com.dalvelio.ymaclient.request.review.YMACreateOrUpdateUserReviewRequest;
import com.dalvelio.ymaclient.request.review.YMACreateOrUpdateUserReviewResponse;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Yell Review authentication model
 */
public class AuthenticationModel {

    private final Context context;
    private final ApiGateway apiGateway;
    /**
     * Field initializers run before this body whatever their position in the class, so
     * objectMapper already exists when it is configured here. From then on, unknown properties in
     * the stored profile JSON are ignored when reading.
     */
    public AuthenticationModel(final Context context, final ApiGateway apiGateway) {
        this.context = context;
        this.apiGateway = apiGateway;
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A user logged in before this start is known again
        credentials = loadStoredCredentials();
        reviewUser = getLoggedUser();
    }

    private ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Profile of the logged-in user. It is set by getLoggedUserInfo on success and nulled by its
     * error path and by clearSession.
     */
    private YMAReviewUser reviewUser;


    /**
     * In-memory credentials. Null means no user, which getRequiredYellReviewsCredentials rejects
     * and isCurrentUserPassword answers with false.
     */
    private Credentials credentials;

    private final String logTag = AuthenticationModel.class.getName();


    /**
     * A stored expiry of 0, the default when no expiry was saved, counts as valid. Any other value
     * must still be later than the current epoch milliseconds.
     */
    private boolean isAccessTokenValid() {
        Long expires = getExpiresOn();
        return expires == 0 || expires > Calendar.getInstance().getTime().getTime();
    }

    /**
     * Tries four cases in order. A non-blank unexpired stored token is returned at once. A stored
     * refresh token triggers refreshAccount. Stored user name and password trigger login, after
     * which the freshly stored token is read back. Otherwise the callback gets null. The login
     * path reports failure as a null token rather than through error.
     */
    public void fetchAccessToken(final AccessTokenCallback callback) {
        String accessToken = getAccessToken();
        if (!StringUtils.isBlank(accessToken) && isAccessTokenValid()) {
            callback.response(accessToken);
        } else if (!StringUtils.isBlank(getRefreshToken())) {
            refreshAccount(getRefreshToken(), callback);
        } else if (loadStoredCredentials() != null) {
            login(loadStoredCredentials().getUsername(), loadStoredCredentials().getPassword(), new AuthUserCallback() {
                @Override
                public void userAuthenticated(boolean isAuth) {
                    if (isAuth) {
                        Logger.debug(logTag, "Get user OK");
                        // Reads back the token that login just saved. It is only present if
                        // saveCredentials actually wrote it for these credentials.
                        callback.response(getAccessToken());
                    } else {
                        Logger.error(logTag, "Unable get token");
                        callback.response(null);
                    }
                }
            });
        } else {
            callback.response(null);
        }
    }


    /**
     * Success is reported only after both the token request and the profile fetch succeed, and
     * either failure reports false. Tokens are stored before the profile request, so they remain
     * stored even when fetching the profile fails.
     */
    public void login(final String user, final String password, final AuthUserCallback authCallback) {
        new YMAAuthUserRequest(new Credentials(user, password)).start(apiGateway, new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                onAuthUserResponse((YMAAuthUserResponse) response);
            }

            public void onAuthUserResponse(YMAAuthUserResponse response) {
                String token = response.getAccessTokenResponse().getToken();
                Long expiresIn = response.getAccessTokenResponse().getExpiresIn();
                String refreshAccessToken = response.getAccessTokenResponse().getRefreshToken();
                // Going through setYellReviewsCredentials changes the in-memory credentials and
                // the stored keys together.
                setYellReviewsCredentials(new Credentials(user, password), token, expiresIn, refreshAccessToken);
                getLoggedUserInfo(token, new AuthUpdateUserCallback() {
                    @Override
                    public void userUpdated() {
                        authCallback.userAuthenticated(true);
                    }

                    @Override
                    public void error(YMAError error) {
                        authCallback.userAuthenticated(false);
                    }
                });
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                authCallback.userAuthenticated(false);
                Logger.error(logTag, "Unable response" + JsonUtils.toJsonString(errorResponse.getData()));
            }
        });
    }

    /**
     * On success, rewrites the stored credentials with the same stored user name and password plus
     * the new tokens. On failure, clears the whole session before calling error, so a later
     * fetchAccessToken finds nothing stored and answers null.
     */
    public void refreshAccount(String refreshToken, final AccessTokenCallback callback) {
        new YMARefreshTokenRequest(refreshToken).start(apiGateway, new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                onRefreshResponse((YMARefreshTokenResponse) response);

            }

            public void onRefreshResponse(YMARefreshTokenResponse response) {
                String token = response.getAccessTokenResponse().getToken();
                Long expiresOn = response.getAccessTokenResponse().getExpiresIn();
                String refreshAccessToken = response.getAccessTokenResponse().getRefreshToken();
                // Credentials are rebuilt from storage, not from the in-memory field, so the
                // stored user name and password are written back unchanged alongside the new
                // tokens.
                setYellReviewsCredentials(new Credentials(loadStoredCredentials().getUsername(),
                        loadStoredCredentials().getPassword()), token, expiresOn, refreshAccessToken);
                callback.response(token);
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                clearSession();
                callback.error(getErrorMessage(errorResponse));
                Logger.error(logTag, "Unable response: " + getErrorMessage(errorResponse));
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
     * Throws IllegalStateException when no credentials are loaded. It is meant for callers that
     * require a logged-in user, such as checkReviewPassword.
     */
    public Credentials getRequiredYellReviewsCredentials() {
        if (credentials == null) {
            throw new IllegalStateException("Credentials is null and the user should be authenticated at this point");
        }

        return credentials;
    }

    /**
     * Sets the in-memory credentials first and then persists them. Passing null for every value,
     * as clearSession does, removes the stored credential and token keys.
     */
    public void setYellReviewsCredentials(final Credentials yellReviewsCredentials, final String accessToken, final Long expiresIn, final String refreshToken) {
        this.credentials = yellReviewsCredentials;
        saveCredentials(credentials, accessToken, expiresIn, refreshToken);

    }

    /**
     * Reads the JSON profile from storage. A missing key yields null, and any read or parse
     * exception is logged and also yields null.
     */
    public YMAReviewUser getLoggedUser() {
        YMAReviewUser reviewUser = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("yell_authentication", Context.MODE_PRIVATE);
            String value = prefs.getString("keycloak_user", null);
            if (value != null)
                reviewUser = objectMapper.readValue(value.getBytes(), YMAReviewUser.class);
        } catch (Exception e) {
            Logger.error(logTag, "error getting the review user");
        }
        return reviewUser;
    }


    /**
     * True whenever an access token is stored, even an expired one. Expiry is only checked by
     * fetchAccessToken.
     */
    public boolean isAuthenticated() {
        return getAccessToken() != null;
    }

    /**
     * A null tokenUser ends the session and returns without calling update. Otherwise, token and
     * userId are sent with the account details in a create-or-update request. On success, the
     * profile is refetched with tokenUser through the application's shared AuthenticationModel,
     * which then calls update.
     */
    public void updateUser(final String tokenUser, final String token, final String userId, YellReviewsAccount yellReviewsAccount,
                           final AuthUpdateUserCallback update) {
        if (tokenUser == null) {
            clearSession();
        } else {
            new YMACreateOrUpdateUserReviewRequest(token, userId, yellReviewsAccount.getUserName(),
                    yellReviewsAccount.getEmail(), yellReviewsAccount.getPassword(), yellReviewsAccount.getFirstName(),
                    yellReviewsAccount.getLastName()).start(apiGateway, new YMAResponseHandler() {
                @Override
                public void handleResponse(YMAResponse response) {
                    onUpdateUserResponse((YMACreateOrUpdateUserReviewResponse) response);
                }

                public void onUpdateUserResponse(YMACreateOrUpdateUserReviewResponse response) {
                    Logger.debug(logTag, "Update User OK");
                    YellApplication.getAuthenticationModel().getLoggedUserInfo(tokenUser, update);
                }

                @Override
                public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                    Logger.error(logTag, getErrorMessage(errorResponse));
                    update.error(error);
                }
            });
        }
    }


    /**
     * Sends the same request as updateUser but with an empty user id. Success calls update
     * directly, without fetching a profile or storing any tokens.
     */
    public void createUser(final String tokenAdmin, YellReviewsAccount yellReviewsAccount, final AuthUpdateUserCallback update) {
        new YMACreateOrUpdateUserReviewRequest(tokenAdmin, "", yellReviewsAccount.getUserName(),
                yellReviewsAccount.getEmail(), yellReviewsAccount.getPassword(), yellReviewsAccount.getFirstName(),
                yellReviewsAccount.getLastName()).start(apiGateway, new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                onCreateUserResponse((YMACreateOrUpdateUserReviewResponse) response);
            }

            public void onCreateUserResponse(YMACreateOrUpdateUserReviewResponse response) {
                Logger.debug(logTag, "Create user OK");
                update.userUpdated();
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                Logger.error(logTag, getErrorMessage(errorResponse));
                update.error(error);
            }
        });
    }

    /**
     * A null tokenAdmin clears the session and calls no callback. Otherwise the stored refresh
     * token is read when the request is built, before either handler clears the session. Both
     * outcomes clear local state; the callback receives false after a successful logout and true
     * after an error.
     */
    public void logout(String tokenAdmin, final AuthUserCallback callback) {
        if (tokenAdmin == null) {
            clearSession();
        } else {
            new YMALogOutRequest(getRefreshToken()).start(apiGateway, new YMAResponseHandler() {
                @Override
                public void handleResponse(YMAResponse response) {
                    onLogOutResponse((YMALogOutResponse) response);
                }

                public void onLogOutResponse(YMALogOutResponse response) {
                    clearSession();
                    callback.userAuthenticated(false);
                }

                @Override
                public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                    clearSession(); // we ignore the error
                    callback.userAuthenticated(true);
                }
            });
        }

    }


    /**
     * Empties the in-memory profile, then the credentials together with the five stored credential
     * and token keys, then the stored profile.
     */
    private void clearSession() {
        reviewUser = null;
        setYellReviewsCredentials(null, null, null, null);
        saveLoggedUser((YMAReviewUser) null);
    }

    /**
     * On success, the profile replaces reviewUser and is persisted before userUpdated is called.
     * On error, only the in-memory profile is nulled, so the stored copy stays until clearSession
     * or the next success.
     */
    public void getLoggedUserInfo(final String tokenUser, final AuthUpdateUserCallback callbackInfo) {
        new YMAUserReviewRequest(tokenUser).start(apiGateway, new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                onUserReviewResponse((YMAUserReviewResponse) response);
            }

            public void onUserReviewResponse(YMAUserReviewResponse response) {
                reviewUser = response.getReviewUser();
                saveLoggedUser(reviewUser);
                callbackInfo.userUpdated();
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                Logger.error(logTag, "Unable get user");
                reviewUser = null;
                callbackInfo.error(error);
            }
        });
    }


    /**
     * A null user removes the stored profile. Otherwise the user is written as pretty-printed
     * JSON. If serialization fails, the key gets an empty string, which getLoggedUser then fails
     * to parse and turns into null.
     */
    private void saveLoggedUser(YMAReviewUser user) {
        SharedPreferences prefs = context.getSharedPreferences("yell_authentication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (user == null) {
            editor.remove("keycloak_user");
        } else {
            String value = "";
            try {
                value = objectMapper.writer().withDefaultPrettyPrinter().writeValueAsString(user);
            } catch (JsonProcessingException e) {
                Logger.error(logTag, "Unable convert user object to json", e);
            }
            editor.putString("keycloak_user", value);
        }
        editor.commit();
    }

    /**
     * Requires loaded credentials and throws before any request otherwise. The password is tried
     * against the current user name. The callback hears the result before the new tokens are
     * stored. The stored user name becomes the profile email when a profile is loaded, and stays
     * the current user name when none is.
     */
    public void checkReviewPassword(final String password, final AuthUserCallback authCallback) {
        final String username = getRequiredYellReviewsCredentials().getUsername();
        new YMAAuthUserRequest(new Credentials(username, password)).start(apiGateway, new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                onCheckPasswordResponse((YMAAuthUserResponse) response);
            }

            public void onCheckPasswordResponse(YMAAuthUserResponse response) {
                authCallback.userAuthenticated(true);
                String token = response.getAccessTokenResponse().getToken();
                Long expiresIn = response.getAccessTokenResponse().getExpiresIn();
                String refreshAccessToken = response.getAccessTokenResponse().getRefreshToken();
                setYellReviewsCredentials(new Credentials(reviewUser != null ? reviewUser.getEmail() : username,
                        password), token, expiresIn, refreshAccessToken);
            }

            @Override
            public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                authCallback.userAuthenticated(false);
            }
        });
    }

    /**
     * Compares against the in-memory password only, with no request. Returns false when no
     * credentials are loaded.
     */
    public boolean isCurrentUserPassword(String password) {
        return credentials != null ? password.equals(credentials.getPassword()) : false;
    }

    /**
     * Returns credentials only when both the stored user name and the stored password are
     * non-blank. If either is missing or blank, it returns null.
     */
    private Credentials loadStoredCredentials() {
        String yellReviewsUser = getStringPreference("yell_review_user");
        String yellReviewsPass = getStringPreference("yell_review_password");
        if (StringUtils.isNotBlank(yellReviewsUser) && StringUtils.isNotBlank(yellReviewsPass)) {
            return new Credentials(yellReviewsUser, yellReviewsPass);
        } else {
            return null;
        }
    }

    /**
     * Null credentials remove all five keys. Non-null credentials are written only when
     * isYellReviewsUser is true; otherwise nothing is stored, although setYellReviewsCredentials
     * has already changed the in-memory field. Expiry becomes absolute: expiresIn 300 at time T
     * milliseconds is stored as T + 300000.
     */
    private void saveCredentials(final Credentials yellReviewsCredentials, final String accessToken, final Long expiresIn, final String refreshToken) {
        SharedPreferences prefs = context.getSharedPreferences("yell_authentication", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (yellReviewsCredentials == null) {
            for (String username : Arrays.asList("yell_review_user", "yell_review_password", "refresh_access_token", "expires_on", "access_token")) {
                editor.remove(username);
            }
        } else {
            if (yellReviewsCredentials.isYellReviewsUser()) {
                editor.putString("yell_review_user", yellReviewsCredentials.getUsername());
                editor.putString("yell_review_password", yellReviewsCredentials.getPassword());
                editor.putString("access_token", accessToken);
                editor.putString("refresh_access_token", refreshToken);
                editor.putLong("expires_on", new Date().getTime() + (expiresIn * 1000));
            }
        }
        editor.commit();
    }

    private String getStringPreference(String key) {
        SharedPreferences prefs = context.getSharedPreferences("yell_authentication", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }


    /**
     * Returns 0 when nothing is stored, which isAccessTokenValid treats as unexpired.
     */
    private Long getExpiresOn() {
        final SharedPreferences preferences = context.getSharedPreferences("yell_authentication", Context.MODE_PRIVATE);
        return preferences.getLong("expires_on", 0);
    }


    private String getRefreshToken() {
        final SharedPreferences preferences = context.getSharedPreferences("yell_authentication", Context.MODE_PRIVATE);
        return preferences.getString("refresh_access_token", null);
    }

    private String getAccessToken() {
        final SharedPreferences preferences = context.getSharedPreferences("yell_authentication", Context.MODE_PRIVATE);
        return preferences.getString("access_token", null);
    }

    public interface AuthUserCallback {
        void userAuthenticated(boolean isAuth);
    }

    /**
     * For each profile fetch or account request, exactly one of these is called, matching its
     * success or failure.
     */
    public interface AuthUpdateUserCallback {
        void userUpdated();

        void error(YMAError error);

    }

    /**
     * response may carry null when fetchAccessToken has nothing usable or its login fails. error
     * is called only after a failed refresh.
     */
    public interface AccessTokenCallback {
        void response(String token);

        void error(String error);
    }


}
