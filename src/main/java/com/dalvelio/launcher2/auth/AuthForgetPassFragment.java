/*
 * Handles a password-reset request. The email field is prefilled from an "email" argument when one
 * is present, then validated, then sent in a reset request. On success an info dialog's OK returns
 * ACTIVITY_RESULT_RESET_PASSWORD_SUCCEED with the email to the caller. Errors map to three
 * messages: not found, authentication failure, or a generic fallback.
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
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ToastUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.request.keycloak.YMAResetPasswordReviewRequest;
import com.dalvelio.ymaclient.request.keycloak.YMAResetPasswordReviewResponse;

import java.util.List;

/**
 * Fragment Class that enables  the user to retrieve a lost password
 */
public class AuthForgetPassFragment extends AuthFragment {

    /**
     * AuthChangePasswordFragment compares against this result code to decide whether to open the
     * login screen.
     */
    public static final int ACTIVITY_RESULT_RESET_PASSWORD_SUCCEED = 2;
    /**
     * Used both as the incoming argument key and as the extra key in the result intent.
     */
    public static final String BUNDLE_KEY_EMAIL      = "email";
    private static final String tag = AuthForgetPassFragment.class.getName();
    private View rootView;
    private final Analytics analytics = YellApplication.getAnalytics();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.auth_reset_password_fragment, container, false);

        rootView.findViewById(R.id.reset_password_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                analytics.yellReviewsForgotPasswordOnClickSubmit();
                // The field is read at click time, so any edits after prefilling are used.
                requestPasswordReset(ViewUtils.getText(rootView, R.id.email));
            }
        });

        Bundle arguments = getArguments();

        // The field is prefilled only for a non-null, non-blank value; otherwise it keeps its
        // layout default.
        if (arguments != null && StringUtils.isNotBlank(arguments.getString(BUNDLE_KEY_EMAIL))) {
            ViewUtils.setText(rootView, R.id.email, arguments.getString(BUNDLE_KEY_EMAIL));
        }
        YellApplication.getApplication().setFontRecursive(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.yellReviewsForgotPasswordScreenShown();
    }

    /**
     * Request a password reset
     *
     * @param email email address requesting a password reset
     */
    private void requestPasswordReset(final String email) {

        List<String> validationErrors = AuthValidator.validateEmailAccount(email);

        if (!validationErrors.isEmpty()) {

            AppUtils.hideSoftKeyboard(getActivity(), rootView);
            ToastUtils.showToast(getActivity(), validationErrors.get(0), Toast.LENGTH_LONG, Gravity.CENTER);
        } else {

            // Replaced by the info or error dialog, since both dismiss open dialogs first.
            showLoadingDialog(R.string.auth_request_password, R.string.auth_please_wait);

            new YMAResetPasswordReviewRequest(email).start(YellApplication.getApiGateway(), new YMAResponseHandler () {

                @Override
                public void handleResponse(YMAResponse response) {
                    // handleSuccess is a helper on this anonymous handler, not an override, and it
                    // ignores the response contents.
                    handleSuccess((YMAResetPasswordReviewResponse) response);
                }

                public void handleSuccess(YMAResetPasswordReviewResponse response) {

                    analytics.yellReviewsForgotPasswordSucceed();

                    showInfoDialog(R.string.auth_forgot_password_success_title, R.string.auth_forgot_password_success_desc, new AuthDialogClickCallback() {

                        @Override
                        public void onPositiveClick() {

                            dismissDialogs();

                            // if succeed . send email via new activity result
                            Intent intent = new Intent();
                            // email is the value that was validated and sent, captured as final
                            // for this callback.
                            intent.putExtra(BUNDLE_KEY_EMAIL, email);
                            finish(ACTIVITY_RESULT_RESET_PASSWORD_SUCCEED, intent);
                        }

                        @Override
                        public void onNegativeClick() {}
                    });
                }

                @Override
                public void handleError(HttpUrlResponse response, YMAError error) {

                    analytics.yellReviewsForgotPasswordFailed();

                    // if failed, show error.
                    Logger.error(tag, "YMAResetPasswordReviewRequest failed. response = " + response);

                    // Maps the error to its message: an unknown email, an authentication failure,
                    // or anything else falls to the generic text.
                    if (error.equals(YMAError.NOT_FOUND)) {
                        showErrorDialog(R.string.auth_forgot_password_error_title, R.string.auth_forgot_password_error_desc);

                    } else if (error.equals(YMAError.AUTHENTICATION_FAILURE)) {
                        showErrorDialog(R.string.auth_authentication_error_title, R.string.auth_authentication_error_desc);
                    } else {
                        showErrorDialog(R.string.auth_forgot_password_generic_error_title, R.string.auth_forgot_password_generic_error_desc);
                    }
                }
            });
        }
    }
}
