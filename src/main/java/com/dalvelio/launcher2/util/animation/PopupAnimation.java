/*
 * Animates a view opening upward: its height grows from zero to the target while its top margin
 * shrinks by the same amount, so the bottom edge stays at the original margin plus the target
 * height.
 */
package com.dalvelio.launcher2.util.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

public class PopupAnimation extends Animation {
    private final int originalTopMargin;
    private final int targetHeight;
    private final View targetView;

    public PopupAnimation(View view, int targetHeight) {
        this.targetView = view;
        this.targetHeight = targetHeight;
        // The layout params must be MarginLayoutParams for this cast. The margin read here is the
        // base that every frame adds to.
        this.originalTopMargin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
        setDuration(500);
        setInterpolator(new OvershootInterpolator(2.0f));
        // The height is zeroed in the layout params when the animation is built, and that takes
        // effect on the next layout pass.
        view.getLayoutParams().height = 0;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight = (int) (((float) this.targetHeight) * interpolatedTime);
        // At time 0.25 with a target of 200, height is 50 and the margin is the original plus 150.
        // The overshoot drives time past 1, briefly making height exceed 200.
        int managedMinusTop = (int) (((float) this.targetHeight) * (1.0f - interpolatedTime));
        this.targetView.getLayoutParams().height = newHeight;
        ((ViewGroup.MarginLayoutParams) this.targetView.getLayoutParams()).topMargin = this.originalTopMargin + managedMinusTop;
        this.targetView.requestLayout();
    }
}
