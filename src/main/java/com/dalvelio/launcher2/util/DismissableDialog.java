package com.dalvelio.launcher2.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * The host activity must implement OnDismissListener; attaching to any other activity throws
 * ClassCastException.
 */
public class DismissableDialog extends DialogFragment {

    public interface OnDismissListener {
        void onDismissDialog();
    }

    // Use this instance of the interface to deliver action events
    protected OnDismissListener onDismissListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Use the host activity as the listener so we can send events to it
            this.onDismissListener = (OnDismissListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnDismissListener");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Runs after the framework's own dismiss handling. The listener comes from onAttach, so
        // the dialog must have been attached.
        onDismissListener.onDismissDialog();
    }
}
