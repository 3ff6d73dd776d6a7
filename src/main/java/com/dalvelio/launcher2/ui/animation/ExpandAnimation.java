package com.dalvelio.launcher2.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AutoCompleteTextView;

import com.dalvelio.launcher2.util.AppUtils;

import java.util.List;

/**
 * Grows the view from collapsedHeight to expandedHeight while the fade-out views fade away. At
 * the end the fade-out views are gone, and the text view gets the focus and the soft keyboard.
 */
public class ExpandAnimation extends Animation {
    private final Context context;
    private final View targetView;
    private final List<View> fadeoutViews;
    private final float collapsedHeight;
    private final int expandedHeight;
    private final AutoCompleteTextView textView;
    private boolean finished;

    public ExpandAnimation(Context context, View view, List<View> fadeoutViews, float collapsedHeight,
                           int expandedHeight, int duration, AutoCompleteTextView textView) {
        this.context = context;
        this.targetView = view;
        this.fadeoutViews = fadeoutViews;
        this.collapsedHeight = collapsedHeight;
        this.expandedHeight = expandedHeight;
        this.textView = textView;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        targetView.getLayoutParams().height = (int) (collapsedHeight + (expandedHeight - collapsedHeight) * interpolatedTime);
        targetView.requestLayout();
        for (View view : fadeoutViews) {
            view.setAlpha(1.0f - interpolatedTime);
        }
        // The last frame can be applied more than once; the end work runs only the first time.
        if (interpolatedTime >= 1.0f && !finished) {
            finished = true;
            for (View view : fadeoutViews) {
                view.setVisibility(View.GONE);
            }
            textView.requestFocus();
            AppUtils.showSoftKeyboard(context, textView);
        }
    }
}
