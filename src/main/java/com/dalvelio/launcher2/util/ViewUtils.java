package com.dalvelio.launcher2.util;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class ViewUtils {


    /**
     * Api refuses to call a method it doesn't know is present. If the jelly bean method version is
     * called by a cupcake API a VerifyError is thrown. Create a helper class accessed via a call
     * to check API version!
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class Api16Helper {
        /**
         * Kept in a nested class so the API 16 call is only reached on JELLY_BEAN and later.
         */
        private static void setBackground2(View view, Drawable background) {
            view.setBackground(background);
        }
    }
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable background) {

        // Older releases only have the deprecated call.
        if (AppUtils.hasJellyBean()) {
            Api16Helper.setBackground2(view, background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    public static void ellipsiseTextView(TextView tv) {
        //Available height in which the text must fit
        float availableHeight = tv.getHeight() - tv.getPaddingTop() - tv.getPaddingBottom();

        //Height of one text line in this textview based on its current style
        float mLineHeight = tv.getLineHeight();

        //Number of lines that can actually be displayed
        int maxLines = (int) (Math.floor(availableHeight) / mLineHeight);

        //Really crude approximation of where to place the ellipses...expects no styling of the text in view (bold, italic etc.)
        if (tv.getLineCount() > maxLines) {
            int endOfLastLine = tv.getLayout().getLineEnd(maxLines);
            int charactersToCut = 5; // just to be on the safe side
            // Leaves the text unchanged when fewer than 5 characters are available to cut.
            // Otherwise the end index would go negative.
            if (endOfLastLine < charactersToCut) {
                return;
            }
            String ellipsedText = new StringBuilder().append(tv.getText().subSequence(0, endOfLastLine - charactersToCut)).append("\u2026").toString();
            tv.setText(ellipsedText);
        }
    }

    /**
     * Null views are skipped, so views that may not be present can be passed in.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setVisibility(int visibility, List<View> views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setVisibility(View view, int id, int visibility) {
        View item = view.findViewById(id);
        if (item != null) {
            item.setVisibility(visibility);
        }

    }

    public static void dismissDialogs(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public static void setHtml(View parent, int id, String html) {
        TextView tv = (TextView) parent.findViewById(id);
        if (tv != null) {
            tv.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Helper to reduce structural clutter. Null safe.
     */
    public static TextView setText(View parent, int viewId, int resId) {
        // Returns the view, which is null when no view has that id.
        TextView view = ((TextView) parent.findViewById(viewId));
        if (view != null) {
            view.setText(resId);
        }
        return view;
    }

    /**
     * Helper to reduce structural clutter. Null safe.
     */
    public static TextView setText(View parent, int viewId, String text) {
        TextView view = ((TextView) parent.findViewById(viewId));
        if (view != null) {
            view.setText(text);
        }
        return view;
    }

    public static TextView appendText(View parent, int viewId, String text) {
        TextView view = ((TextView) parent.findViewById(viewId));
        if (view != null) {
            // Appends to the current text as plain text, dropping any styling.
            String existing = view.getText().toString();
            view.setText(existing + text);
        }
        return view;
    }

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }

    public static void setText(TextView textView, String text, int colour) {
        textView.setTextColor(colour);
        textView.setText(text);
    }

    /**
     * The view must exist and be a TextView, otherwise this throws.
     */
    public static String getText(View parent, int viewId) {
        return ((TextView) parent.findViewById(viewId)).getText().toString();
    }

    /**
     * Every element must be non-null.
     */
    public static void setTextColour(int colour, TextView... viewNames) {
        for (TextView tv : viewNames) {
            tv.setTextColor(colour);
        }
    }

    private ViewUtils() {
    }

}
