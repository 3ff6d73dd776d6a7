/*
 * Lets a signed-in user write and post a review of one business listing, with a star rating, a
 * title and a body. The listing is either downloaded by the id in the arguments or taken from a
 * parcelled pointer, and it then fills the header, restores any saved draft and wires the post
 * button. Posting saves the draft, checks connectivity and the field limits, then either sends the
 * review or opens the login screen and continues from its result. Sending fetches an access token,
 * starts the write request and shows one of several dialogs depending on the outcome. The screen
 * state and the last error message are stored in the saved instance state, so a recreated fragment
 * can reopen the posting or error dialog.
 */
package com.dalvelio.launcher2.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.auth.AuthLoginActivity;
import com.dalvelio.launcher2.data.SavedReview;
import com.dalvelio.launcher2.models.AuthenticationModel;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.SavedReviewsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.RatingButton;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ViewUtils;
import com.dalvelio.ymaclient.YMAClient;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.request.review.YMAWriteReviewRequest;
import com.dalvelio.ymaclient.request.review.YMAWriteReviewResponse;
import com.dalvelio.ymaclient.request.search.YMAListingRequest;
import com.dalvelio.ymaclient.request.search.YMAListingResponse;

public class BizWriteReviewFragment extends FacebookFragment {

    private static final String TAG = BizWriteReviewFragment.class.getName();

    /**
     * The arguments must hold either a non-blank "listing_id" string or a "listing_pointer"
     * parcelable; onCreateView reads them in that order of preference.
     */
    public static BizWriteReviewFragment newInstance(Bundle args) {
        BizWriteReviewFragment fragment = new BizWriteReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private final Analytics analytics = YellApplication.getAnalytics();
    private static final String BUNDLE_SAVED_ERROR_MESSAGE = "savedErrorMessage";
    private static final String BUNDLE_SCREEN_STATE = "screenState";
    /**
     * Screen states decide which dialog onResume reopens after recreation; only POSTING and ERROR
     * reopen a dialog.
     */
    private static final int SCREEN_STATE_NORMAL = 0;
    private static final int SCREEN_STATE_LOGIN = 1;
    private static final int SCREEN_STATE_POSTING = 2;
    private static final int SCREEN_STATE_SUCCESS = 3;
    private static final int SCREEN_STATE_ERROR = 4;
    private int screenState;
    private String savedErrorMessage;
    /**
     * Bounds for the title and body lengths: the maximums feed the length filters, and the
     * minimums are checked in postReview and shown in the hints and error texts.
     */
    private static final int MAX_RATING = 5;
    private static final int REVIEW_BODY_MINIMUM = 15;
    private static final int REVIEW_BODY_MAXIMUM = 1000;
    private static final int REVIEW_TITLE_MINIMUM = 3;
    private static final int REVIEW_TITLE_MAXIMUM = 100;

    /**
     * Request code for the login activity, matched again in onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_AUTHENTICATION = 1;

    /**
     * When set, the next onResume skips the screen-shown analytics event and then clears the flag.
     */
    private boolean suppressWriteReviewAnalytics = false;

    private boolean analyticsLogFacebookResponse = true;
    private boolean postReview = false;
    private View view;
    private Toast toast;
    private RatingButton ratingButton;
    private EditText reviewTitleEditText;
    private EditText reviewEditText;
    private ProgressDialog postingProgressDialog;
    private AlertDialog responseAlert;
    /**
     * Set once the server accepts the review, so onPause stops saving the input as a draft.
     */
    private boolean successfullyUploaded;
    private ProgressDialog loadingDialog;
    /**
     * Stays empty when the listing comes from the parcelled pointer; it is also reused by the
     * retry button of the general error dialog.
     */
    private String listingId = "";
    private YMAListing listing;
    private AlertDialog errorDialog;
    private TextView charsRemainingTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.biz_write_review, container, false);

        // Restores the state from before recreation; onResume uses it to reopen the matching
        // dialog.
        if (savedInstanceState != null) {
            screenState = savedInstanceState.getInt(BUNDLE_SCREEN_STATE, SCREEN_STATE_NORMAL);
            savedErrorMessage = savedInstanceState.getString(BUNDLE_SAVED_ERROR_MESSAGE);
        }

        ratingButton = (RatingButton) view.findViewById(R.id.review_ratingbar);
        ratingButton.setInteractive(true);
        ratingButton.setRating(0.0f, MAX_RATING);
        ViewUtils.setBackground(ratingButton, null);
        // An accuracy of 1.0 together with the int cast in createReview means the server receives
        // a whole number of stars.
        ratingButton.setAccuracy(1.0f);
        ratingButton.setStarSeparator(8);

        reviewTitleEditText = (EditText) view.findViewById(R.id.review_title_edit_text);
        // The length filter stops typed input beyond the maximum, so the remaining-characters
        // count stays at or above zero while typing.
        reviewTitleEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(REVIEW_TITLE_MAXIMUM)});
        reviewTitleEditText.setHint(AppUtils.formatString(R.string.review_title_hint, REVIEW_TITLE_MINIMUM));

        reviewEditText = (EditText) view.findViewById(R.id.review_edit_text);
        reviewEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(REVIEW_BODY_MAXIMUM)});
        reviewEditText.setHint(AppUtils.formatString(R.string.review_detail_hint, REVIEW_BODY_MINIMUM));

        charsRemainingTextView = (TextView) view.findViewById(R.id.review_chars_remaining);
        charsRemainingTextView.setText(AppUtils.formatString(R.string.review_chars_remaining, REVIEW_BODY_MAXIMUM));
        reviewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the count from the current length: with 120 characters typed, the
                // label shows 1000 - 120 = 880.
                charsRemainingTextView.setText(AppUtils.formatString(R.string.review_chars_remaining, REVIEW_BODY_MAXIMUM-s.length()));
            }
        });


        // A non-blank listing id takes priority; the screen is filled asynchronously once
        // downloadListing returns.
        listingId = StringUtils.valueOrEmpty(getArguments().getString("listing_id"));

        if (StringUtils.isNotBlank(listingId)) {
            downloadListing(listingId);
        } else {
            listing = ((ListingPointer)getArguments().getParcelable("listing_pointer")).getListing();
            // With no listing to review, the hosting activity is closed right away.
            if (listing == null) {
                getActivity().finish();
            } else {
                populateUXWithListing(listing);
            }
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reopens the dialog that was showing before recreation; the error dialog is rebuilt from
        // the stored message.
        switch (screenState) {
            case SCREEN_STATE_POSTING:
                showPostingDialog();
                break;
            case SCREEN_STATE_ERROR:
                showErrorDialog(savedErrorMessage);
                break;
        }

        if (!suppressWriteReviewAnalytics) {
            analytics.writeReviewScreenShown();
        }
        suppressWriteReviewAnalytics = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps the current input as a draft for this listing so it can be restored later, unless
        // the review has already been posted.
        if (!successfullyUploaded) {
            createAndSaveReviewFromInput();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are read back in onCreateView when the fragment is recreated.
        outState.putInt(BUNDLE_SCREEN_STATE, screenState);
        outState.putString(BUNDLE_SAVED_ERROR_MESSAGE, savedErrorMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses every dialog the fragment owns so none outlives it.
        dismissAllDialogs();
    }

    @Override
    public void onDetach() {
        AppUtils.hideSoftKeyboard(getActivity(), reviewTitleEditText);
        AppUtils.hideSoftKeyboard(getActivity(), reviewEditText);
        super.onDetach();
    }

    /**
     * Shows a cancelable loading dialog (cancelling it closes the activity) and then fetches the
     * listing by id. On success it stores the listing and fills the screen; on failure it picks
     * the not-found dialog or the general one with its retry button.
     */
    private void downloadListing(String bizId) {
        showLoadingDialog();
        YMAListingRequest request = new YMAListingRequest(bizId);
        request.start(YellApplication.getApiGateway(), new YMAResponseHandler<YMAListingResponse>() {
            @Override
            public void handleResponse(YMAListingResponse response) {
                // Closes the loading dialog before the form becomes usable.
                dismissAllDialogs();
                listing = response.getListing();
                populateUXWithListing(listing);
            }

            @Override
            public void handleError(HttpUrlResponse httpUrlResponse, YMAError error) {
                if (error == YMAError.NOT_FOUND) {
                    showNotFoundErrorDialog();
                } else {
                    showGeneralErrorDialog();
                }
            }
        });
    }

    /**
     * Shows the name and address only when they are non-blank, and otherwise hides their views. It
     * refills the inputs from any draft saved under the listing's stable id, attaches the post
     * button handler and then applies the app font to the whole inflated view.
     */
    private void populateUXWithListing(YMAListing listing) {
        TextView businessNameTextView = (TextView) view.findViewById(R.id.review_biz_name);
        if (StringUtils.isNotBlank(listing.getCompanyName())) {
            businessNameTextView.setText(listing.getCompanyName());
        } else {
            businessNameTextView.setVisibility(View.GONE);
        }

        TextView businessAddressTextView = (TextView) view.findViewById(R.id.review_biz_address);
        if (listing.getAddress() != null && StringUtils.isNotBlank(listing.getAddress().getAddressString())) {
            businessAddressTextView.setText(listing.getAddress().getAddressString());
        } else {
            businessAddressTextView.setVisibility(View.GONE);
        }

        //Restore any previously saved input for this listing
        SavedReview savedReview = SavedReviewsModel.getInstance().getReview(listing.getStableId());
        if (savedReview != null) {
            // Blank draft fields are skipped so the hints stay visible, while the draft rating is
            // always applied.
            if (StringUtils.isNotBlank(savedReview.getTitle())) {
                reviewTitleEditText.setText(savedReview.getTitle());
            }
            if (StringUtils.isNotBlank(savedReview.getContent())) {
                reviewEditText.setText(savedReview.getContent());
            }
            ratingButton.setRating(savedReview.getRating(), MAX_RATING);
        }

        Button postButton = (Button) view.findViewById(R.id.review_post_button);
        postButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.writeReviewScreenOnClickSend();
                postReview();
            }
        });
        YellApplication.getApplication().setFontRecursive(view);
    }

    /**
     * The input is saved before validation, so the draft survives even when a check fails. The
     * checks run in order and the first failure stops the rest: for example, a two-character title
     * fails the three-character minimum and shows TITLE_TOO_SHORT without checking the body or
     * rating. Only when everything passes does it send the review, or start login first if the
     * user is not authenticated.
     */
    public void postReview() {
        //Notify model that settings have changed
        YellApplication.getSettingsModel().notifySettingsChanged();

        AppUtils.hideSoftKeyboard(getActivity(), reviewTitleEditText);
        AppUtils.hideSoftKeyboard(getActivity(), reviewEditText);
        createAndSaveReviewFromInput();
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.createNoConnectionDialog(getActivity()).show();
        } else if (reviewTitleEditText.getText().length() < REVIEW_TITLE_MINIMUM) {
            showToast(ReviewError.TITLE_TOO_SHORT);
        } else if (reviewEditText.getText().length() < REVIEW_BODY_MINIMUM) {
            showToast(ReviewError.BODY_TOO_SHORT);
        } else if (ratingButton.getRating() == 0.0f) {
            showToast(ReviewError.NO_RATING);
        } else if (YellApplication.getAuthenticationModel().isAuthenticated()) {
            sendReview();
        } else {
            Intent intent = new Intent(getActivity(), AuthLoginActivity.class);
            startActivityForResult(intent, ACTIVITY_REQUEST_AUTHENTICATION);
        }
    }
    /**
     * Starts the same login flow as postReview; it is used when fetching an access token yields no
     * token or an error.
     */
    private void needLogin() {
        Intent intent = new Intent(getActivity(), AuthLoginActivity.class);
        startActivityForResult(intent, ACTIVITY_REQUEST_AUTHENTICATION);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 sends the review straight away. Result code 3 only sets flags, the first
        // of which stops the next onResume from logging the screen-shown event. Any other result
        // leaves the form as it was.
        if (requestCode == ACTIVITY_REQUEST_AUTHENTICATION) {
            if (resultCode == 2) {
                sendReview();
            } else if (resultCode == 3) {
                suppressWriteReviewAnalytics = true;
                analyticsLogFacebookResponse = true;
                postReview = true;
            }
        }
    }

    private void showToast(ReviewError reviewError) {
        // Cancels the previous toast so that quick repeated taps show only the latest message.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getActivity(), getErrorText(reviewError), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Each of the four enum values maps to a text; the two length errors insert their minimum into
     * the format string.
     */
    private CharSequence getErrorText(ReviewError reviewError) {
        CharSequence errorText = null;
        switch (reviewError) {
            case TITLE_TOO_SHORT:
                errorText = AppUtils.formatString(R.string.review_title_too_short, REVIEW_TITLE_MINIMUM);
                break;
            case BODY_TOO_SHORT:
                errorText = AppUtils.formatString(R.string.review_body_too_short, REVIEW_BODY_MINIMUM);
                break;
            case NO_RATING:
                errorText = getText(R.string.review_submit_no_rating);
                break;
            case FACEBOOK_LOGIN:
                errorText = getText(R.string.facebook_login_error);
                break;
        }
        return errorText;
    }

    /**
     * Does nothing when no listing is loaded. The posting dialog is shown right after the token
     * fetch begins, and the token callback then either posts the review or falls back to the login
     * screen.
     */
    private void sendReview() {
        if (listing != null) {

            AuthenticationModel authModel = YellApplication.getAuthenticationModel();
            authModel.fetchAccessToken(new AuthenticationModel.AccessTokenCallback() {
                public void response(String accessToken) {
                    if (accessToken == null) {
                        needLogin();
                    } else {
                        createReview(accessToken);
                    }
                }

                public void error(String error) {
                    needLogin();
                    Logger.error(TAG, "fetch access failed - " + error);
                }
            });

            AppUtils.hideSoftKeyboard(getActivity(), view);
            showPostingDialog();
        }
    }

    /**
     * Builds the write request from the current inputs and the logged user's username and hands it
     * to the reviews model. Both handlers act only while a listing is loaded, and both clear the
     * model's stored write request.
     */
    private void createReview(String accessToken) {
        String authorName = YellApplication.getAuthenticationModel().getLoggedUser().getUsername();
        YMAWriteReviewRequest writeReviewRequest = new YMAWriteReviewRequest(accessToken, listing.getStableId(),
                reviewTitleEditText.getText().toString(), reviewEditText.getText().toString(), (int)ratingButton.getRating(), authorName);
        YellApplication.getReviewsModel().startRequest(writeReviewRequest,
                new YMAResponseHandler<YMAWriteReviewResponse>() {

            public void handleResponse(YMAWriteReviewResponse response) {
                if (listing != null) {
                    YellApplication.getReviewsModel().setWriteReviewRequest(null);

                    analytics.apiPostReviewEnd(listing);

                    // Marks the upload done before the success dialog, so the onPause that runs
                    // when the activity finishes does not save the draft again.
                    successfullyUploaded = true;
                    // Removes the saved draft under the listing's trimmed stable id, so reopening
                    // the screen starts empty.
                    SavedReviewsModel.getInstance().deleteReview(listing.getStableId().trim());
                    showReviewSuccessfullyPostedDialog();
                }
            }

            public void handleError(HttpUrlResponse httpUrlResponse, YMAError error) {
                if (listing != null) {
                    YellApplication.getReviewsModel().setWriteReviewRequest(null);

                    analytics.apiPostReviewFail(httpUrlResponse, error);
                    // ASSASSIN_BLOCKING gets its own dialog; every other error becomes a message
                    // via toErrorMessageId and goes through showErrorDialog, which also stores it
                    // for recreation.
                    if (error == YMAError.ASSASSIN_BLOCKING){
                        showAssassinError();
                    }
                    else {
                        showErrorDialog(getString(toErrorMessageId(error)));
                    }
                }
            }
        });
    }

    /**
     * Saves the title, body and rating, keyed by the listing's stable id, to the saved-reviews
     * model; nothing is saved while the listing is still unknown.
     */
    private void createAndSaveReviewFromInput() {
        if (listing != null) {
            SavedReview review = new SavedReview(listing.getStableId(), reviewTitleEditText.getText().toString(),
                    reviewEditText.getText().toString(), ratingButton.getRating());
            SavedReviewsModel.getInstance().saveReview(review);
        }
    }

    private void showPostingDialog() {
        // The state is set before the dialog is shown, so onSaveInstanceState records POSTING
        // while the request is in flight.
        screenState = SCREEN_STATE_POSTING;
        dismissAllDialogs();

        postingProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.submitting_review),
                getString(R.string.results_list_please_wait));
        postingProgressDialog.setCancelable(true);

        // Cancelling returns the screen to NORMAL and cancels the write request held by the
        // reviews model, if there is one.
        postingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                screenState = SCREEN_STATE_NORMAL;
                YMAWriteReviewRequest writeReviewRequest = YellApplication.getReviewsModel().getWriteReviewRequest();
                if (writeReviewRequest != null) {
                    writeReviewRequest.cancel();
                }
            }
        });
    }

    private void showReviewSuccessfullyPostedDialog() {
        // The dialog cannot be dismissed by back or outside touches; its OK button is the only way
        // out, and it closes the activity.
        screenState = SCREEN_STATE_SUCCESS;
        dismissAllDialogs();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(listing.getCompanyName());
        dialogBuilder.setMessage(R.string.thankyou_review);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                screenState = SCREEN_STATE_NORMAL;
                dismissAllDialogs();
                getActivity().finish();
            }
        });
        responseAlert = dialogBuilder.create();
        responseAlert.show();
    }

    private void showErrorDialog(String errorMessage) {
        // Keeps the message so onSaveInstanceState can store it and onResume can show it again
        // after recreation; OK clears both the message and the state.
        screenState = SCREEN_STATE_ERROR;
        savedErrorMessage = errorMessage;
        dismissAllDialogs();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(errorMessage);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                screenState = SCREEN_STATE_NORMAL;
                savedErrorMessage = null;
                dismissAllDialogs();
            }
        });

        responseAlert = dialogBuilder.create();
        responseAlert.show();
    }

    /**
     * Every show method calls this first, so at most one of the four dialog fields is visible at a
     * time.
     */
    private void dismissAllDialogs() {
        ViewUtils.dismissDialogs(postingProgressDialog, responseAlert, loadingDialog, errorDialog);
    }

    /**
     * Cancelling the loading dialog closes the whole activity, because the form cannot work
     * without the listing.
     */
    private void showLoadingDialog() {
        dismissAllDialogs();
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.results_list_please_wait));
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });
        loadingDialog.show();
    }

    private void showNotFoundErrorDialog() {
        dismissAllDialogs();
        // The listing is not yet known when the download by id fails
        String companyName = listing != null ? listing.getCompanyName() : null;
        // Uses the message with the company name when one is known and non-blank, and the no-name
        // message otherwise; the name is passed in both cases.
        errorDialog = new AlertDialog.Builder(getActivity())
                .setMessage(AppUtils.formatString(StringUtils.isNotBlank(companyName) ?
                                R.string.error_details_404_not_found : R.string.error_details_404_not_found_no_name,
                        companyName))
                .setCancelable(false)
                .setNegativeButton(R.string.search_error_back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishActivity();
                    }
                })
                .create();
        errorDialog.show();
    }

    private void showGeneralErrorDialog() {
        dismissAllDialogs();
        // Shows nothing while the fragment is not resumed; the loading dialog is still dismissed
        // above, so the screen stays empty.
        if (isResumed()) {
            errorDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.error_fetching_more_details)
                    .setCancelable(false)
                    .setNegativeButton(R.string.search_error_back, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finishActivity();
                        }
                    })
                    .setPositiveButton(R.string.search_error_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismissAllDialogs();
                            // Retry starts the download again with the same id, which shows the
                            // loading dialog once more.
                            downloadListing(listingId);
                        }
                    })
                    .create();
            errorDialog.show();
        }
    }

    private void finishActivity() {
        dismissAllDialogs();
        getActivity().finish();
    }

    /**
     * Resets the state to NORMAL, so this dialog is not reopened after recreation. Its only button
     * opens a browser on an address that carries the device id and closes the activity.
     */
    private void showAssassinError() {
        screenState = SCREEN_STATE_NORMAL;
        dismissAllDialogs();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(R.string.assassin_title)
                .setMessage(R.string.assassin_description)
                .setCancelable(false)
                .setPositiveButton(R.string.assassin_more_info,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Uri uri = Uri.parse(AppUtils.formatString(
                                        "http://m.api.example/blocked.php?id={0}",
                                        YMAClient.getInstance().getApplicationData().getDeviceId()));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
        responseAlert = alertBuilder.create();
        responseAlert.show();
    }

    private int toErrorMessageId(YMAError error) {

        int errorMessageId;
        // Three errors have their own message; every other error, NOT_FOUND included, gets the
        // general submit error.
        switch (error) {
            case UNACCEPTABLE_CONTENT:
                errorMessageId = R.string.review_submit_bad_words_error;
                break;
            case AUTHENTICATION_FAILURE:
                errorMessageId = R.string.review_submit_authentication_error;
                break;
            case UNCONFIRMED_ACCOUNT:
                errorMessageId = R.string.review_submit_unconfirmed_error;
                break;
            default:
                errorMessageId = R.string.review_submit_general_error;
        }
        return errorMessageId;
    }

    private void hideKeyboard(){
        if (reviewTitleEditText != null){
            AppUtils.hideSoftKeyboard(getActivity(), reviewTitleEditText);
        }
        if (reviewEditText != null){
            AppUtils.hideSoftKeyboard(getActivity(), reviewEditText);
        }
    }

    /**
     * Validation and login errors that are shown as toasts through getErrorText.
     */
    enum ReviewError {
        TITLE_TOO_SHORT,
        NO_RATING,
        BODY_TOO_SHORT,
        FACEBOOK_LOGIN
    }
}
