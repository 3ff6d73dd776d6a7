/*
 * A single-layer drawable that tints its content with one of three colors resolved from resource
 * ids at construction: pressed wins over selected, and either wins over normal.
 */
package com.dalvelio.launcher2.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.dalvelio.launcher2.YellApplication;

public class StatefulDrawable extends LayerDrawable {

    private final int normalColor;
    private final int pressedColor;
    private final int selectedColor;

    public StatefulDrawable(Drawable drawable, int normalColourId, int pressedColourId, int selectedColourId) {
        super(new Drawable[] { drawable });
        this.normalColor = resolveColor(normalColourId);
        this.pressedColor = resolveColor(pressedColourId);
        this.selectedColor = resolveColor(selectedColourId);
    }

    private static int resolveColor(int colourId) {
        return YellApplication.getApplication().getResources().getColor(colourId);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        boolean selected = false;

        for (int state : states) {
            if (state == android.R.attr.state_pressed) pressed = true;
            else if (state == android.R.attr.state_selected) selected = true;
        }

        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables sharing the same resources.
        mutate();
        // SRC_IN keeps the image's alpha and replaces its color, so the shape stays and only its
        // color changes.
        if (pressed == true) setColorFilter(pressedColor, PorterDuff.Mode.SRC_IN);
        else if (selected == true) setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        else setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);

        invalidateSelf();

        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework pass state changes to onStateChange.
        return true;
    }
}
