/*
 * Shrinks the target view's height linearly from expandedHeight to collapsedHeight over the set
 * duration, while the listed views fade from transparent to opaque. Those views are made visible
 * at zero alpha as soon as the animation is built, not when it starts.
 */
package com.dalvelio.launcher2.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.List;

/**
 * Reverse of ExpandAnimation: shrinks the view from expandedHeight back to collapsedHeight while
 * the fade-out views, shown again at the start, fade back in.
 */
public class ShrinkAnimation extends Animation {
    private final View targetView;
    private final List<View> fadeoutViews;
    private final float collapsedHeight;
    private final int expandedHeight;

    public ShrinkAnimation(View view, List<View> fadeoutViews, float collapsedHeight, int expandedHeight, int duration) {
        this.targetView = view;
        this.fadeoutViews = fadeoutViews;
        this.collapsedHeight = collapsedHeight;
        this.expandedHeight = expandedHeight;
        setDuration(duration);
        // Runs at construction, so the views take layout space at once, though they stay invisible
        // until the first frame.
        for (View fadeoutView : fadeoutViews) {
            fadeoutView.setAlpha(0.0f);
            fadeoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, expanded 300 and collapsed 100 at time 0.5 gives 300 - 200 * 0.5 = 200; the
        // int cast drops any fraction.
        targetView.getLayoutParams().height = (int) (expandedHeight - (expandedHeight - collapsedHeight) * interpolatedTime);
        targetView.requestLayout();
        for (View view : fadeoutViews) {
            view.setAlpha(interpolatedTime);
        }
    }
}
