package com.dalvelio.launcher2.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Drop target that deletes the dragged item. Once it has a DragController it shows only while a
 * drag runs, and is selected while the dragged item is over it.
 */
public class DeleteZone extends ImageView {

    public interface DeleteListener {
        void onDeleteItem(Object toDelete, int position);
    }

    private DeleteListener deleteListener;

    private final DragController.DragObserver dragObserver = new DragController.DragObserver() {
        @Override
        public boolean onDragOver(Object dragSourceListenerTag, int from, Object dragTargetListenerTag, int to) {
            return false;
        }

        @Override
        public void onDragStart(DragSource dragSource, Object dragInfo, int dragAction) {
            setVisibility(VISIBLE);
        }

        @Override
        public void onDragEnd() {
            setVisibility(INVISIBLE);
        }
    };

    public DeleteZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        dragController.setDeleteZone(this);
        dragController.addDragObserver(dragObserver);
        setVisibility(INVISIBLE);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The item at position was dropped here.
     */
    void onDrop(Object dragInfo, int position) {
        if (deleteListener != null) {
            deleteListener.onDeleteItem(dragInfo, position);
        }
    }
}
