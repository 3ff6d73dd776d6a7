package com.dalvelio.launcher2.ui.drag;

/**
 * A view that can be dragged, knowing the adapter position it currently shows.
 */
public interface DragSource {

    void setPosition(int position);

    int getPosition();
}
