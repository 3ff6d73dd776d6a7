package com.dalvelio.launcher2.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Grid cell that can be dragged. The adapter sets the position each time it binds the cell.
 */
public class DragSourceLinearLayout extends LinearLayout implements DragSource {

    private int position = -1;

    public DragSourceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }
}
