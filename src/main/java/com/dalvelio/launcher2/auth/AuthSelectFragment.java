/*
 * Offers two ways to sign in before a review. The own-account button starts AuthLoginActivity for
 * result, while the Facebook button immediately finishes the host with
 * ACTIVITY_RESULT_FACEBOOK_LOGIN without further work here. Each time the screen resumes,
 * analytics records that the chooser was shown.
 */
package com.dalvelio.launcher2.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.tracking.Analytics;

public class AuthSelectFragment extends AuthFragment {

    /**
     * Built from RESULT_FIRST_USER so none of these collide with RESULT_OK or RESULT_CANCELED. The
     * request code equals RESULT_FIRST_USER and the two results add 1 and 2, so AUTHENTICATED has
     * the same value as AuthLoginFragment.ACTIVITY_RESULT_LOGIN_OK.
     */
    public static final int ACTIVITY_REQUEST_AUTHENTICATION = Activity.RESULT_FIRST_USER;
    public static final int ACTIVITY_RESULT_AUTHENTICATED = Activity.RESULT_FIRST_USER + 1;
    public static final int ACTIVITY_RESULT_FACEBOOK_LOGIN = Activity.RESULT_FIRST_USER + 2;

    private Analytics analytics = YellApplication.getAnalytics();
    public static AuthSelectFragment newInstance() {
        AuthSelectFragment fragment = new AuthSelectFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_select_fragment, container, false);
        LinearLayout reviewYellLoginButtonLayout = (LinearLayout)view.findViewById(R.id.review_yell_login_button_layout);
        LinearLayout reviewFacebookLoginButtonLayout = (LinearLayout)view.findViewById(R.id.review_fb_login_button_layout);

        reviewYellLoginButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AuthLoginActivity.class);
                // The request code passed here is what onActivityResult receives when
                // AuthLoginActivity returns.
                startActivityForResult(intent, ACTIVITY_REQUEST_AUTHENTICATION);
            }
        });

        reviewFacebookLoginButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(ACTIVITY_RESULT_FACEBOOK_LOGIN);
            }
        });

        YellApplication.getApplication().setFontRecursive(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreateView so the event fires again whenever the user
        // returns to this screen, e.g. after backing out of the login activity.
        analytics.reviewsLoginChooserScreenShown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
