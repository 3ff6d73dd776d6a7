/*
 * Lets a logged-in user change their password in three gated steps. First the old password is
 * checked locally against the authentication model, then the three fields go through
 * AuthValidator, then the old password is checked again remotely. Only after that does
 * updatePassword fetch an app access token, send a user update carrying the new password, and log
 * in again with it. Every failure along that chain replaces the loading dialog with an error
 * dialog, and success shows a dialog whose OK finishes the activity. The forgot-password link
 * opens the reset screen for a result, and a successful reset sends the user to the login screen.
 */
package com.dalvelio.launcher2.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.security.Credentials;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.AuthApiTokenModel;
import com.dalvelio.launcher2.models.AuthenticationModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ToastUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMAReviewUser;
import com.dalvelio.ymaclient.request.review.YMACreateOrUpdateUserReviewRequest;

import java.util.List;

/**
 * Fragment with a UI that enables users to change their yell password
 */
public class AuthChangePasswordFragment extends AuthFragment {

    /**
     * Request code matched in onActivityResult. It is compared against requestCode, not
     * resultCode, so sharing the value 2 with the reset screen's result code does not clash.
     */
    protected static final int ACTIVITY_REQUEST_RESET_PASSWORD = 2;
    private static final String tag = AuthChangePasswordFragment.class.getName();
    private View rootView;
    private final Analytics analytics = YellApplication.getAnalytics();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that changePassword can read the form fields long after inflation.
        rootView = inflater.inflate(R.layout.auth_change_password_fragment, container, false);

        rootView.findViewById(R.id.change_password_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        analytics.yellReviewsChangePasswordOnClickChangePassword();
                        changePassword();
                    }
                }
        );

        rootView.findViewById(R.id.forgot_password).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        analytics.yellReviewsChangePasswordOnClickForgotPassword();
                        Intent intent = new Intent(getActivity(), AuthForgetPassActivity.class);
                        // Started for a result so that onActivityResult learns whether the reset
                        // succeeded.
                        startActivityForResult(intent, ACTIVITY_REQUEST_RESET_PASSWORD);
                    }
                }
        );

        YellApplication.getApplication().setFontRecursive(rootView);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both must match. Backing out of the reset screen returns a different result code, so the
        // user stays here.
        if (requestCode == ACTIVITY_REQUEST_RESET_PASSWORD && resultCode == AuthForgetPassFragment.ACTIVITY_RESULT_RESET_PASSWORD_SUCCEED) {
            startActivity(new Intent(getActivity(), AuthLoginActivity.class));
            // The inherited finish() dismisses any open dialogs before closing the host activity.
            finish();
        }
    }

    /**
     * Change password authentication to yell Account
     */
    protected void changePassword() {
        AuthenticationModel authenticationModel = YellApplication.getAuthenticationModel();

        String oldPassword = ViewUtils.getText(rootView, R.id.old_password);
        String confirmPassword = ViewUtils.getText(rootView, R.id.confirm_password);
        final String newPassword = ViewUtils.getText(rootView, R.id.new_password);

        // This local check needs no network. A wrong old password stops here with a toast before
        // any validation or request runs.
        if (!authenticationModel.isCurrentUserPassword(oldPassword)) {
            AppUtils.hideSoftKeyboard(getActivity(), rootView);
            ToastUtils.showToast(getActivity(), getText(R.string.auth_account_validation_old_password_match).toString(), Toast.LENGTH_LONG, Gravity.CENTER);
        } else {
            List<String> validationErrors = AuthValidator.validateChangePasswordAccount(oldPassword, confirmPassword, newPassword);

            if (!validationErrors.isEmpty()) {
                AppUtils.hideSoftKeyboard(getActivity(), rootView);
                // Only the first validation error is shown, so the user fixes one problem per
                // attempt.
                ToastUtils.showToast(getActivity(), validationErrors.get(0), Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                // Asynchronous remote check of the old password; the password update starts only
                // from this callback when it succeeds.
                authenticationModel.checkReviewPassword(oldPassword, new AuthenticationModel.AuthUserCallback() {
                    @Override
                    public void userAuthenticated(boolean authenticated) {
                        if (authenticated) {
                            updatePassword(newPassword);
                        } else {
                            showErrorDialog(R.string.auth_authentication_error_title, R.string.auth_authentication_error_desc);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        analytics.yellReviewsChangePasswordScreenShown();
        super.onResume();
    }

    /**
     * Starts the password update for the logged in user
     */
    private void updatePassword(final String newPassword) {
        // Shown before the null check on purpose. Every error and info dialog calls dismissDialogs
        // first, so each exit path below replaces this spinner.
        showLoadingDialog(R.string.auth_request_password, R.string.auth_please_wait);

        if (YellApplication.getAuthenticationModel().getLoggedUser() == null) {
            showErrorDialog(R.string.auth_error_update_password);
            return;
        }

        final YMAReviewUser user = YellApplication.getAuthenticationModel().getLoggedUser();
        // Captured now because the login after the update needs the username, while the password
        // comes from the new value.
        final Credentials credentials = YellApplication.getAuthenticationModel().getRequiredYellReviewsCredentials();
        // The app's token saves the user with the new password; logging in with it stores it
        YellApplication.getAuthApiTokenModel().fetchAccessToken(new AuthApiTokenModel.AccessTokenCallback() {
            @Override
            public void getToken(String token) {
                // Resends the user's existing id, username, email and names unchanged, so only the
                // password differs from the stored profile.
                new YMACreateOrUpdateUserReviewRequest(token, user.getUserId(), user.getUsername(), user.getEmail(), newPassword,
                        user.getFirstname(), user.getLastname()).start(YellApplication.getApiGateway(), new YMAResponseHandler() {
                    @Override
                    public void handleResponse(YMAResponse response) {
                        // The response body is not inspected. Logging in with the new password is
                        // what confirms the change took effect, and the callback notes that doing
                        // so stores it.
                        YellApplication.getAuthenticationModel().login(credentials.getUsername(), newPassword, new AuthenticationModel.AuthUserCallback() {
                            @Override
                            public void userAuthenticated(boolean isAuth) {
                                if (!isAuth) {
                                    // An update the server accepted but that then fails to log in
                                    // is reported with the same generic update error.
                                    showErrorDialog(R.string.auth_error_update_password);
                                    return;
                                }
                                analytics.yellReviewsChangePasswordSucceed();
                                // The dialog is not cancelable and has only an OK button, so
                                // finishing happens only through onPositiveClick.
                                showInfoDialog(R.string.auth_change_password_title, R.string.auth_change_password_desc, new AuthDialogClickCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeClick() {}
                                });
                            }
                        });
                    }

                    @Override
                    public void handleError(HttpUrlResponse errorResponse, YMAError error) {
                        // A request failure and a token failure (below) share the same analytics
                        // event and message.
                        analytics.yellReviewsChangePasswordFailed();
                        showErrorDialog(R.string.auth_error_update_password);
                    }
                });
            }

            @Override
            public void error(String msg) {
                analytics.yellReviewsChangePasswordFailed();
                showErrorDialog(R.string.auth_error_update_password);
            }
        });
    }
}
