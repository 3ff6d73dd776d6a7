/*
 * Collects a username and password, checks them locally and signs the user in through the
 * application's authentication model, finishing the host with ACTIVITY_RESULT_LOGIN_OK on success.
 * onCreateView wires three buttons: login runs login() and then performLogin(), while
 * create-account and forgot-password start activities for result with request codes 102 and 101.
 * Both of those activities get the typed user text as their email extra. When either returns
 * ACTIVITY_RESULT_LOGIN_OK, onActivityResult copies the returned email back into the user field.
 * Each button press is reported to analytics before it acts.
 */
package com.dalvelio.launcher2.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.AuthenticationModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.ViewUtils;

import java.util.List;

public class AuthLoginFragment extends AuthFragment {

    /**
     * Equals RESULT_FIRST_USER + 1, the same value as
     * AuthSelectFragment.ACTIVITY_RESULT_AUTHENTICATED, so the two constants compare equal.
     */
    public static final int ACTIVITY_RESULT_LOGIN_OK = Activity.RESULT_FIRST_USER + 1;

    private final String TAG = AuthLoginFragment.class.getName();
    /**
     * Kept so login() can read the user and password fields by id after inflation; it is null
     * until onCreateView runs.
     */
    private View rootView;
    private EditText userEditText;
    private Analytics analytics = YellApplication.getAnalytics();

    public static AuthLoginFragment newInstance() {
        AuthLoginFragment fragment = new AuthLoginFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.auth_login_fragment, container, false);

        userEditText = (EditText) rootView.findViewById(R.id.user);
        rootView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.yellReviewsLoginOnClickLogin();
                login();
            }
        });

        rootView.findViewById(R.id.create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.yellReviewsLoginOnClickCreateAccount();
                Intent intent = new Intent(getActivity(), AuthCreateActivity.class);
                intent.putExtra("email", userEditText.getText().toString());
                startActivityForResult(intent, 102);
            }
        });

        rootView.findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.yellReviewsLoginOnClickForgotPassword();
                Intent intent = new Intent(getActivity(), AuthForgetPassActivity.class);
                intent.putExtra(AuthForgetPassFragment.BUNDLE_KEY_EMAIL, userEditText.getText().toString());
                startActivityForResult(intent, 101);
            }
        });

        YellApplication.getApplication().setFontRecursive(rootView);
        return rootView;
    }

    protected void login() {
        // The username is trimmed but the password is not, so spaces in a password count toward
        // its length; e.g. '  abcd ' becomes 'abcd', length 4, which meets validateLogin's minimum
        // of 4.
        String username = ViewUtils.getText(rootView, R.id.user).trim();
        String password = ViewUtils.getText(rootView, R.id.password);
        List<String> errorMessages = AuthValidator.validateLogin(username,password);
        if (!errorMessages.isEmpty()) {
            // Any validation failure shows the same fixed title and description; the individual
            // messages from validateLogin are not displayed.
            showErrorDialog(R.string.auth_login_error_title, R.string.auth_login_error_desc);
        } else {
            performLogin(username,password);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the forgot-password request and 102 the create-account request, both started in
        // onCreateView.
        if (requestCode == 101 || requestCode == 102) {
            if(resultCode == ACTIVITY_RESULT_LOGIN_OK || resultCode == ACTIVITY_RESULT_LOGIN_OK) {
                userEditText.setText(data.getStringExtra("email"));
            }
        }
    }

    private void performLogin(String username, String password) {
        // The loading dialog is shown before the asynchronous login call; the callback then either
        // finishes the host or shows the error dialog.
        showLoadingDialog(R.string.auth_logging_in, R.string.auth_please_wait);
        YellApplication.getAuthenticationModel().login(username, password, new AuthenticationModel.AuthUserCallback() {
            @Override
            public void userAuthenticated(boolean signedIn) {
                if (signedIn) {
                    analytics.yellReviewsLoginSucceed();
                    Logger.debug(TAG, "Login successful");
                    // finish(int) comes from AuthFragment and ends the host with the login-OK
                    // result code.
                    finish(ACTIVITY_RESULT_LOGIN_OK);
                } else {
                    Logger.error(TAG, "Login failed.");
                    analytics.yellReviewsLoginFailed();
                    showErrorDialog(R.string.auth_login_error_title, R.string.auth_login_error_desc);
                }
            }
        });
    }
}
