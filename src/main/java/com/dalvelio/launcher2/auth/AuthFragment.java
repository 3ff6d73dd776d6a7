package com.dalvelio.launcher2.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.fragment.YellFragment;
import com.dalvelio.launcher2.util.ViewUtils;

/**
 * Base fragment with the shared dialog and finish helpers of the auth flow
 */
public class AuthFragment extends YellFragment {

    /**
     * At most one loading and one alert dialog are tracked. Each show method dismisses the
     * previous ones before replacing the reference.
     */
    private Dialog loadingDialog;

    private Dialog alertDialog;

    /**
     * Displays loading dialog.
     *
     * @param title   title of dialog
     * @param message message of dialog
     */
    protected void showLoadingDialog(int title, int message) {

        // Dismiss any earlier loading dialog so repeated calls don't leave an untracked one on
        // screen.
        ViewUtils.dismissDialogs(loadingDialog);
        loadingDialog = ProgressDialog.show(getActivity(), getString(title), getString(message));
        loadingDialog.show();
    }

    /**
     * Dismisses the loading and alert dialogs
     */
    protected void dismissDialogs() {
        ViewUtils.dismissDialogs(loadingDialog, alertDialog);
    }

    /**
     * Display error dialog
     *
     * @param errorStrId the error message in the form of the string id
     */
    protected void showErrorDialog(int errorStrId) {
        showErrorDialog(getString(errorStrId));
    }

    /**
     * Display error dialog
     *
     * @param errorTitleStrId the error title in the form of the string id
     * @param errorStrId the error message in the form of the string id
     */
    protected void showErrorDialog(int errorTitleStrId, int errorStrId) {

        showErrorDialog(getString(errorTitleStrId), getString(errorStrId));
    }

    public interface AuthDialogClickCallback {

        void onPositiveClick();

        void onNegativeClick();
    }

    protected void showInfoDialog(int title, int info, final AuthDialogClickCallback callback) {

        // Clears both the loading and the alert dialog, so this dialog always replaces whatever
        // was showing.
        dismissDialogs();
        // Not cancelable: back and outside taps don't close it, so the callback always runs
        // through OK.
        alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(title)).setMessage(getString(info)).setCancelable(
                false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // The callback runs before the dialog is cancelled.
                callback.onPositiveClick();
                dialog.cancel();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Display error dialog
     *
     * @param errorStr the error message in the form a String
     */
    protected void showErrorDialog(String errorStr) {

        dismissDialogs();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        alertDialog = builder.setMessage(errorStr).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Display error dialog
     *
     * @param errorTitle   the error title in the form a String
     * @param errorMessage the error message in the form a String
     */
    protected void showErrorDialog(String errorTitle, String errorMessage) {

        dismissDialogs();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        alertDialog = builder.setTitle(errorTitle).setMessage(errorMessage).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Display the error dialog using the default message if the response error cannot be found
     *
     * @param response             the http response
     * @param defaultErrorStringId is the default error message id.
     */
    protected void showErrorDialog(HttpUrlResponse response, int defaultErrorStringId) {
        showErrorDialog(AuthUtils.getErrorMessage(response, defaultErrorStringId));
    }

    /**
     * Every finish variant dismisses the dialogs first, so none stays attached to the finishing
     * activity.
     */
    protected void finish(int result, Intent intent) {

        dismissDialogs();
        getActivity().setResult(result, intent);
        getActivity().finish();
    }

    protected void finish(int result) {

        dismissDialogs();
        getActivity().setResult(result);
        getActivity().finish();
    }

    protected void finish() {

        dismissDialogs();
        getActivity().finish();
    }

    /**
     * Also dismisses here, for when the fragment goes away without calling finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialogs();
    }
}
