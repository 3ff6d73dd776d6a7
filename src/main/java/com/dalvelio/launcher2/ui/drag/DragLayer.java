package com.dalvelio.launcher2.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * Container that feeds touches to the DragController and shows the dragged image above its
 * children. The grid is rebound when a drag starts and ends, so the adapter hides or shows the
 * dragged cell.
 */
public class DragLayer extends FrameLayout implements DragController.DragObserver {

    private DragController dragController;
    private GridView gridView;
    private View dragView;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
        dragController.setDragLayer(this);
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * Reordering is left to the other observers.
     */
    @Override
    public boolean onDragOver(Object dragSourceListenerTag, int from, Object dragTargetListenerTag, int to) {
        return false;
    }

    @Override
    public void onDragStart(DragSource dragSource, Object dragInfo, int dragAction) {
        dragView = dragController.getDragView();
        addView(dragView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refreshGrid();
    }

    @Override
    public void onDragEnd() {
        removeView(dragView);
        dragView = null;
        refreshGrid();
    }

    private void refreshGrid() {
        if (gridView != null) {
            gridView.invalidateViews();
        }
    }
}
