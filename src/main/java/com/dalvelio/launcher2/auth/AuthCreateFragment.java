/*
 * Handles sign-up. The form is read into a YellReviewsAccount and validated, an app access token
 * is fetched, and the authentication model is asked to create the user with that token. Success
 * shows a dialog whose OK finishes the activity with AuthLoginFragment's login-OK result and the
 * entered email, so the caller can prefill it. Failures show an error dialog, with a specific
 * message for a duplicate email or username. The terms sentence is rebuilt on each resume with a
 * tappable span that opens the about screen.
 */
package com.dalvelio.launcher2.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.AboutActivity;
import com.dalvelio.launcher2.models.AuthApiTokenModel;
import com.dalvelio.launcher2.models.AuthenticationModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ToastUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.YMAError;

import java.util.List;

/**
 * Fragment responsible for displaying the UI for creating a new account
 */
public class AuthCreateFragment extends AuthFragment {

    /**
     * Sent as the "forward" extra to the about screen when the terms link is tapped.
     */
    public static final int ACTIVITY_CREATE_ACCOUNT_OK = 2;
    private static final String tag = AuthCreateFragment.class.getName();
    private View rootView;

    private Analytics analytics = YellApplication.getAnalytics();

    public static AuthCreateFragment newInstance() {

        AuthCreateFragment fragment = new AuthCreateFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored for submitForm and setupTermsText, which both look up views after onCreateView
        // returns.
        rootView = inflater.inflate(R.layout.auth_create_account_fragment, container, false);

        Button doCreate = (Button) rootView.findViewById(R.id.create_account);
        doCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                analytics.yellReviewsCreateAccountOnClickCreate();
                submitForm();
            }
        });

        YellApplication.getApplication().setFontRecursive(rootView);

        return rootView;
    }

    /**
     * Add terms html text with link for popup
     */
    private void setupTermsText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The final text is terms_text + " " + terms + ".", and the span offsets below depend on
        // this exact order.
        ssb.append(getString(R.string.auth_terms_text));

        // Create a ClickableSpan for the terms link
        ClickableSpan c = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                intent.putExtra("forward", ACTIVITY_CREATE_ACCOUNT_OK);
                startActivity(intent);
            }
        };

        ssb.append(" ");
        ssb.append(getString(R.string.auth_terms));
        ssb.append(".");
        // The span covers only the terms word. If auth_terms_text is 10 chars and auth_terms 5,
        // the span runs from 11 to 16, leaving the space before it and the trailing period
        // unlinked.
        ssb.setSpan(c, getString(R.string.auth_terms_text).length() + 1, getString(R.string.auth_terms_text).length() + 1 + getString(R.string.auth_terms).length(), 0);
        ((TextView) rootView.findViewById(R.id.termsText)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) rootView.findViewById(R.id.termsText)).setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Validates the form and creates an account from its values.
     */
    private void submitForm() {

        // Only the email is trimmed; the other fields go to the validator as typed, and the
        // checkbox state lets it require the terms to be accepted.
        final YellReviewsAccount account     = new YellReviewsAccount(
                ViewUtils.getText(rootView, R.id.user),
                ViewUtils.getText(rootView, R.id.first_name),
                ViewUtils.getText(rootView, R.id.last_name),
                ViewUtils.getText(rootView, R.id.email).trim(),
                ViewUtils.getText(rootView, R.id.password),
                ViewUtils.getText(rootView, R.id.confirm_password),
                ((CheckBox) rootView.findViewById(R.id.termsCheckBox)).isChecked());
        List<String>    validationErrors = AuthValidator.validateAccount(account);

        if (!validationErrors.isEmpty()) {

            AppUtils.hideSoftKeyboard(getActivity(), rootView);
            // Only the first validation error is shown as a toast.
            ToastUtils.showToast(getActivity(), validationErrors.get(0), Toast.LENGTH_LONG, Gravity.CENTER);

        } else {

            createAccount(account);
        }
    }

    /**
     * Create a account on backend
     */
    private void createAccount(final YellReviewsAccount account) {

        // Every error or info dialog that follows calls dismissDialogs first, which replaces this
        // spinner.
        showLoadingDialog(R.string.auth_creating_account, R.string.auth_please_wait);

        // Catches exceptions thrown synchronously while starting the token fetch; asynchronous
        // failures arrive through error() instead, and both paths report the same way.
        try {

            YellApplication.getAuthApiTokenModel().fetchAccessToken(new AuthApiTokenModel.AccessTokenCallback() {

                @Override
                public void getToken(String token) {

                    createUserAccount(account, token);
                }

                @Override
                public void error(String msg) {

                    analytics.yellReviewsCreateAccountFailed();

                    Logger.error(tag, "requestUserAccountCreation failed = " + msg);
                    showErrorDialog(R.string.auth_create_error_title, R.string.auth_create_generic_error_desc);
                }
            });

        } catch (Exception ex) {

            analytics.yellReviewsCreateAccountFailed();
            Logger.error(tag, "requestUserAccountCreation failed. response = " + ex);
            showErrorDialog(R.string.auth_create_error_title, R.string.auth_create_generic_error_desc);
        }
    }

    /**
     * Create User Account and updates model/UI
     */
    public void createUserAccount(final YellReviewsAccount account, String token) {

        YellApplication.getAuthenticationModel().createUser(token, account, new AuthenticationModel.AuthUpdateUserCallback() {

            @Override
            public void userUpdated() {

                Logger.debug(tag, "CreateUserAccountRequest successful");

                analytics.yellReviewsCreateAccountSucceed();

                showInfoDialog(R.string.auth_create_account_title, R.string.auth_create_account_desc, new AuthFragment.AuthDialogClickCallback() {

                    @Override
                    public void onPositiveClick() {
                        // finish activity
                        finish(AuthLoginFragment.ACTIVITY_RESULT_LOGIN_OK, new Intent().putExtra("email", account.getEmail()));
                    }

                    @Override
                    public void onNegativeClick() {}
                });
            }

            @Override
            public void error(YMAError error) {

                analytics.yellReviewsCreateAccountFailed();

                // A duplicate email or username gets its own message; every other error falls back
                // to the generic one.
                if (error.equals(YMAError.DUPLICATE_EMAIL_OR_USERNAME)) {
                    showErrorDialog(R.string.auth_create_error_title, R.string.auth_create_error_desc);

                } else {
                    showErrorDialog(R.string.auth_create_error_title, R.string.auth_create_generic_error_desc);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, when the view from onCreateView exists, and rebuilds the text
        // each time the screen returns.
        setupTermsText();
    }
}
