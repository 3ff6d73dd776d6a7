/*
 * Shows the signed-in user's account details for editing and handles three actions: saving
 * changes, opening the change-password screen and logging out. Saving runs submitUpdate, which
 * builds a YellReviewsAccount from the fields and validates it. requestAccountUpdate then fetches
 * an API token, and updateUserAccount fetches the user's access token and sends both tokens with
 * the user id to the authentication model. Logging out likewise fetches an access token first,
 * then logs out and returns to HomeActivity. Outcomes are reported to analytics, and update
 * failures end in an error dialog.
 */
package com.dalvelio.launcher2.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.models.AuthApiTokenModel;
import com.dalvelio.launcher2.models.AuthenticationModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ToastUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.datamodel.YMAReviewUser;

import java.util.List;

public class AuthUpdateFragment extends AuthFragment {

    private static final String TAG = AuthUpdateFragment.class.getName();
    private View rootView;
    private Analytics analytics = YellApplication.getAnalytics();
    public static AuthUpdateFragment newInstance() {
        AuthUpdateFragment fragment = new AuthUpdateFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.auth_update_account_fragment, container, false);
        Button createAccountButton = (Button)rootView.findViewById(R.id.create_account);
        Button logoutButton = (Button)rootView.findViewById(R.id.logout);
        // The form is pre-filled from the logged-in user, so this screen expects one to exist when
        // its view is created.
        YMAReviewUser yaUser = YellApplication.getAuthenticationModel().getLoggedUser();
        ViewUtils.setText(rootView,R.id.user, yaUser.getUsername());
        ViewUtils.setText(rootView,R.id.first_name, yaUser.getFirstname());
        ViewUtils.setText(rootView,R.id.last_name, yaUser.getLastname());
        ViewUtils.setText(rootView,R.id.email, yaUser.getEmail());


        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.yellReviewsCreateAccountOnClickCreate();
                submitUpdate();
            }
        });

        rootView.findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AuthChangePasswordActivity.class));
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout needs the current access token, so the token is fetched first and the
                // logout call runs inside its response callback.
                YellApplication.getAuthenticationModel().fetchAccessToken(new AuthenticationModel.AccessTokenCallback() {
                    @Override
                    public void response(String token) {
                        YellApplication.getAuthenticationModel().logout(token,new AuthenticationModel.AuthUserCallback() {
                            @Override
                            public void userAuthenticated(boolean signedIn) {
                                Logger.debug(TAG, "Logout ok.");
                                analytics.yellReviewsLogoutSucceed();
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                // If a HomeActivity is already in the task, CLEAR_TOP closes every
                                // activity above it rather than stacking a new copy;
                                // finish(RESULT_OK) also ends this host directly.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish(Activity.RESULT_OK);
                            }
                        });
                    }

                    @Override
                    public void error(String message) {
                        Logger.error(TAG, "logout failed - " + message);
                        analytics.yellReviewsLogoutFailed();
                        // On token failure the screen closes without logging out and without
                        // showing a dialog.
                        finish();
                    }
                });

            }
        });
        YellApplication.getApplication().setFontRecursive(rootView);
        return rootView;
    }

    private void submitUpdate() {
        // Username, names and email come from the form, with only the email trimmed. Password and
        // confirmation are empty and terms is true because validateUpdateAccount checks neither.
        YellReviewsAccount yellReviewsAccount = new YellReviewsAccount(
                ViewUtils.getText(rootView, R.id.user),
                ViewUtils.getText(rootView,R.id.first_name),
                ViewUtils.getText(rootView,R.id.last_name),
                ViewUtils.getText(rootView, R.id.email).trim(),
                "",
                "",
                true
        );
        List<String> errorMessages = AuthValidator.validateUpdateAccount(yellReviewsAccount);
        if (!errorMessages.isEmpty()) {
            // The keyboard is hidden before the toast appears. Only the first message is shown:
            // with both names one character long, the first-name message wins because that rule is
            // checked first.
            AppUtils.hideSoftKeyboard(getActivity(), rootView);
            ToastUtils.showToast(getActivity(), errorMessages.get(0), Toast.LENGTH_LONG, Gravity.CENTER);
        } else {
            requestAccountUpdate(yellReviewsAccount);
        }
    }

    private void requestAccountUpdate(final YellReviewsAccount yellReviewsAccount) {
        // Shown before the first asynchronous call; it covers the API token fetch, the access
        // token fetch and the update itself.
        showLoadingDialog(R.string.auth_update_account,R.string.auth_please_wait);
        // The try/catch covers only exceptions thrown synchronously by fetchAccessToken; errors
        // delivered later arrive through the callback's error method, which reports them the same
        // way.
        try {
            YellApplication.getAuthApiTokenModel().fetchAccessToken(new AuthApiTokenModel.AccessTokenCallback() {
                @Override
                public void getToken(String apiToken) {
                    // The API token is passed on, and updateUserAccount fetches the separate user
                    // access token before calling updateUser.
                    updateUserAccount(yellReviewsAccount, apiToken);
                }

                @Override
                public void error(String message) {
                    analytics.yellReviewsUpdateAccountFailed();
                    Logger.error(TAG, "requestUserAccountUpdate failed = " + message);
                    showErrorDialog(R.string.auth_update_error_title, R.string.auth_update_generic_error_desc);
                }
            });
        } catch (Exception e) {
            analytics.yellReviewsUpdateAccountFailed();
            Logger.error(TAG, "requestUserAccountUpdate failed = " + e);
            showErrorDialog(R.string.auth_update_error_title, R.string.auth_update_generic_error_desc);
        }
    }


    public void updateUserAccount(final YellReviewsAccount yellReviewsAccount, final String tokenApi) {
        // Read before the asynchronous fetch, so the id is taken at call time.
        final String userId = YellApplication.getAuthenticationModel().getLoggedUser().getUserId();
        YellApplication.getAuthenticationModel().fetchAccessToken(new AuthenticationModel.AccessTokenCallback() {
            @Override
            public void response(String token) {
                YellApplication.getAuthenticationModel().updateUser(token,tokenApi,userId,yellReviewsAccount,new AuthenticationModel.AuthUpdateUserCallback() {
                    @Override
                    public void userUpdated() {
                        analytics.yellReviewsUpdateAccountSucceed();
                        showInfoDialog(R.string.auth_update_account_title,R.string.auth_update_account_desc,new AuthDialogClickCallback() {
                            @Override
                            public void onPositiveClick() {
                                // Closes the screen only after the user confirms the info dialog.
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                    }

                    @Override
                    public void error(YMAError error) {
                        analytics.yellReviewsUpdateAccountFailed();
                        // A duplicate email or username gets its own description; every other
                        // YMAError falls back to the generic one.
                        if (error.equals(YMAError.DUPLICATE_EMAIL_OR_USERNAME)) {
                            showErrorDialog(R.string.auth_update_error_title, R.string.auth_update_error_desc);
                        } else {
                            showErrorDialog(R.string.auth_update_error_title, R.string.auth_update_generic_error_desc);
                        }
                    }
                });
            }

            @Override
            public void error(String message) {
                Logger.error(TAG,"update failed - " + message);
                analytics.yellReviewsUpdateAccountFailed();
                showErrorDialog(R.string.auth_update_error_title, R.string.auth_update_generic_error_desc);
            }
        });
    }
}
