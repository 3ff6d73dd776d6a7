package com.dalvelio.launcher2.ui;

/**
 * Called on an item being selected.
 */
public interface SelectionHandler {

    /**
     * Called with the position of the item that was selected.
     */
    void handleSelection(int position);
}
