package com.dalvelio.launcher2.ui.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a drag of one grid cell. The DragLayer hands it the touch events; an image of the cell
 * follows the finger, observers hear when the drag starts, passes over another grid position and
 * ends, and a drop on the DeleteZone goes to its listener. Coordinates are the drag layer's.
 */
public class DragController {

    /**
     * Told about every drag. onDragOver returns true when it moved the dragged item to the new
     * position.
     */
    public interface DragObserver {
        boolean onDragOver(Object dragSourceListenerTag, int from, Object dragTargetListenerTag, int to);

        void onDragStart(DragSource dragSource, Object dragInfo, int dragAction);

        void onDragEnd();
    }

    private static final int SCROLL_DURATION = 200;
    private static final float DRAG_VIEW_ALPHA = 0.8f;
    private static final float DRAG_VIEW_OVER_DELETE_ALPHA = 0.4f;

    private final Context context;
    private final List<DragObserver> observers = new ArrayList<DragObserver>();
    private float scrollZone;
    private GridView gridView;
    private DragLayer dragLayer;
    private DeleteZone deleteZone;

    private boolean dragging;
    private Object dragInfo;
    private int draggedPosition = AdapterView.INVALID_POSITION;
    private ImageView dragView;
    private boolean overDeleteZone;
    // Last touch, and where the finger holds the dragged image.
    private float touchX;
    private float touchY;
    private float offsetX;
    private float offsetY;

    public DragController(Context context) {
        this.context = context;
    }

    /**
     * The grid position of the dragged item, which follows it as it is reordered, or -1 when
     * nothing is dragged.
     */
    public int getGridViewPositionBeingDragged() {
        return dragging ? draggedPosition : AdapterView.INVALID_POSITION;
    }

    public void addDragObserver(DragObserver observer) {
        observers.add(observer);
    }

    /**
     * Height in pixels of the bands at the top and bottom of the grid where a drag scrolls it.
     */
    public void setScrollZone(float scrollZone) {
        this.scrollZone = scrollZone;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    void setDeleteZone(DeleteZone deleteZone) {
        this.deleteZone = deleteZone;
    }

    View getDragView() {
        return dragView;
    }

    /**
     * Starts dragging v, held where the last touch fell on it. Needs the drag layer, which feeds
     * the touches; a drag already running is kept.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        if (dragging || dragLayer == null) {
            return;
        }
        Rect rect = rectInLayer(v);
        offsetX = touchX - rect.left;
        offsetY = touchY - rect.top;

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        dragView = new ImageView(context);
        dragView.setImageBitmap(bitmap);
        dragView.setAlpha(DRAG_VIEW_ALPHA);

        this.dragInfo = dragInfo;
        draggedPosition = source.getPosition();
        dragging = true;
        moveDragView();
        for (DragObserver observer : new ArrayList<DragObserver>(observers)) {
            observer.onDragStart(source, dragInfo, dragAction);
        }
    }

    /**
     * Called by the drag layer before its children see an event. Records the touch, and takes
     * over the gesture while dragging.
     */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragging) {
            touchX = ev.getX();
            touchY = ev.getY();
            return false;
        }
        return onTouchEvent(ev);
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        touchX = ev.getX();
        touchY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                moveDragView();
                if (overDeleteZone) {
                    deleteZone.onDrop(dragInfo, draggedPosition);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                moveDragView();
                break;
        }
        return true;
    }

    private void moveDragView() {
        dragView.setTranslationX(touchX - offsetX);
        dragView.setTranslationY(touchY - offsetY);

        setOverDeleteZone(deleteZone != null && deleteZone.isShown()
                && rectInLayer(deleteZone).contains((int) touchX, (int) touchY));
        if (!overDeleteZone && gridView != null) {
            dragOverGrid();
        }
    }

    /**
     * Over another cell, observers are asked to move the dragged item there. Near the top or
     * bottom edge the grid scrolls to show more cells.
     */
    private void dragOverGrid() {
        Rect grid = rectInLayer(gridView);
        int x = (int) touchX - grid.left;
        int y = (int) touchY - grid.top;

        int to = gridView.pointToPosition(x, y);
        if (to != AdapterView.INVALID_POSITION && to != draggedPosition) {
            int from = draggedPosition;
            // Set first, so an observer that refreshes the grid already hides the new slot.
            draggedPosition = to;
            View target = gridView.getChildAt(to - gridView.getFirstVisiblePosition());
            boolean moved = false;
            for (DragObserver observer : new ArrayList<DragObserver>(observers)) {
                moved |= observer.onDragOver(dragInfo, from, target, to);
            }
            if (!moved) {
                draggedPosition = from;
            }
        }

        if (y < scrollZone) {
            gridView.smoothScrollBy(-(int) scrollZone, SCROLL_DURATION);
        } else if (y > grid.height() - scrollZone) {
            gridView.smoothScrollBy((int) scrollZone, SCROLL_DURATION);
        }
    }

    private void setOverDeleteZone(boolean over) {
        overDeleteZone = over;
        if (deleteZone != null) {
            deleteZone.setSelected(over);
        }
        if (dragView != null) {
            dragView.setAlpha(over ? DRAG_VIEW_OVER_DELETE_ALPHA : DRAG_VIEW_ALPHA);
        }
    }

    private void endDrag() {
        setOverDeleteZone(false);
        dragging = false;
        draggedPosition = AdapterView.INVALID_POSITION;
        for (DragObserver observer : new ArrayList<DragObserver>(observers)) {
            observer.onDragEnd();
        }
        dragView = null;
        dragInfo = null;
    }

    private Rect rectInLayer(View view) {
        int[] layerLocation = new int[2];
        int[] viewLocation = new int[2];
        dragLayer.getLocationInWindow(layerLocation);
        view.getLocationInWindow(viewLocation);
        int left = viewLocation[0] - layerLocation[0];
        int top = viewLocation[1] - layerLocation[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
