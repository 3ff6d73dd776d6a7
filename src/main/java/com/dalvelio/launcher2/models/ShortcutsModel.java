/*
 * Holds the in-memory shortcut list shown to the user, applies edits to it, and tells a single
 * registered listener what kind of change happened. getShortcuts loads the list lazily from
 * ShortcutsDataSource. Adding, deleting, the contains check, syncing and the drag observer all use
 * the field directly, so getShortcuts must have run first. Edits stay in memory until
 * syncShortcuts writes a snapshot in the background, while clearCustomShortcuts resets storage to
 * the defaults and then replaces the list. Drag callbacks reorder items live and report the drag
 * to analytics when it ends.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.data.Shortcut;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.drag.DragController;
import com.dalvelio.launcher2.ui.drag.DragSource;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsModel {

    /**
     * New custom shortcuts go to the top of the list.
     */
    public static final int INSERT_POSITION = 0;

    private final ShortcutsDataSource dataSource;
    private final Analytics analytics;

    private Context context;
    private ShortcutsModelChangedListener listener;
    private List<Shortcut> shortcuts;
    /**
     * Both drag positions are -1 when no drag is recorded; onDragStart sets the source and
     * onDragOver the latest target.
     */
    private int dragSourcePosition;
    private int dragTargetPosition;

    public ShortcutsModel(ShortcutsDataSource dataSource, Analytics analytics) {
        this.dataSource = dataSource;
        this.analytics = analytics;
        this.context = YellApplication.getAppContext();
        this.dragSourcePosition = -1;
        this.dragTargetPosition = -1;
    }

    public void setShortcutsModelChangedListener(ShortcutsModelChangedListener listener) {
        this.listener  = listener;
    }

    /**
     * Clears the listener only when it is the one currently registered, so a listener that was
     * already replaced cannot remove its successor.
     */
    public void removeShortcutsModelChangedListener(ShortcutsModelChangedListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    private void notifyListener(ShortcutsModelChangedListener.ShortcutsModelChange change) {
        if (listener != null) {
            listener.onShortcutsModelChanged(change);
        }
    }

    // Restores the default shortcuts in the background, then reloads them from the data source
    public void clearCustomShortcuts() {
        new AsyncTask<Void, Void, List<Shortcut>>() {
            @Override
            protected List<Shortcut> doInBackground(Void... params) {
                dataSource.restoreDefaultShortcuts(context);
                return dataSource.getShortcuts();
            }

            @Override
            protected void onPostExecute(List<Shortcut> result) {
                // onPostExecute runs on the main thread, so the list is swapped there before the
                // CLEAR notification.
                shortcuts = result;
                notifyListener(ShortcutsModelChangedListener.ShortcutsModelChange.CLEAR);
            }
        }.execute();
    }

    public List<Shortcut> getShortcuts() {
        if (shortcuts == null) {
            shortcuts = dataSource.getShortcuts();
        }
        return shortcuts;
    }

    public Shortcut getShortcut(int position) {
        return getShortcuts().get(position);
    }

    public void syncShortcuts() {
        // Saves a copy of the list taken on the calling thread, so edits made while the background
        // write runs do not change what is stored. The whole table is replaced with that copy.
        new AsyncTask<List<Shortcut>, Void, Void>() {
            @Override
            protected Void doInBackground(List<Shortcut>... params) {
                List<Shortcut> shortcutsToSave = params[0];
                if (shortcutsToSave != null) {
                    dataSource.replaceShortcuts(shortcutsToSave);
                }
                return null;
            }
        }.execute(new ArrayList<Shortcut>(shortcuts));
    }

    /**
     * A label is accepted only when it is not blank and no existing shortcut has both a label and
     * a search term equal to the trimmed label, ignoring case. A default with label Pizza and
     * search term pizza delivery therefore does not block adding pizza.
     */
    public boolean canAddShortcut(String label) {
        return StringUtils.isNotBlank(label) && !containsShortcut(shortcuts, label.trim());
    }

    private boolean containsShortcut(List<Shortcut> shortcuts, String searchTerm) {
        boolean containsShortcut = false;
        for (Shortcut shortcut : shortcuts) {
            containsShortcut = shortcut.getLabel().equalsIgnoreCase(searchTerm) && shortcut.getSearchTerm().equalsIgnoreCase(searchTerm);
            if (containsShortcut) {
                break;
            }
        }
        return containsShortcut;
    }

    /**
     * Adds a custom shortcut whose label and search term are both the trimmed text and whose image
     * is empty. Nothing is stored until syncShortcuts runs.
     */
    public void addShortcut(String label) {
        if (!StringUtils.isBlank(label)) {
            if (canAddShortcut(label)) {
                Shortcut shortcut = new Shortcut(label.trim(), "", label.trim(), true);
                shortcuts.add(INSERT_POSITION, shortcut);
                analytics.shortcutScreenOnClickShortcutAdded(shortcut.getLabel(), INSERT_POSITION);
                notifyListener(ShortcutsModelChangedListener.ShortcutsModelChange.ADD);
            }
        }
    }

    /**
     * Out-of-range positions are ignored without notifying the listener.
     */
    public void deleteItem(int position) {
        if (CollectionUtils.isValidIndex(shortcuts, position)) {
            final Shortcut shortcut = shortcuts.get(position);
            shortcuts.remove(position);
            analytics.shortcutScreenOnClickShortcutRemoved(shortcut.getLabel(), position);
            notifyListener(ShortcutsModelChangedListener.ShortcutsModelChange.DELETE);
        }
    }

    public interface ShortcutsModelChangedListener {
        enum ShortcutsModelChange {
            ADD, DELETE, MOVE, CLEAR
        }

        void onShortcutsModelChanged(ShortcutsModelChange change);
    }

    public DragController.DragObserver getDragObserver() {
        return dragObserver;
    }

    private final DragController.DragObserver dragObserver = new DragController.DragObserver() {
        @Override
        public boolean onDragOver(Object dragSourceListenerTag, int from, Object dragTargetListenerTag, int to) {
            // Moves the dragged item by removing it and then reinserting it. For example, [A, B,
            // C] with from 0 and to 2 becomes [B, C] and then [B, C, A]. Returns false when there
            // is nothing to move.
            if (from != to && CollectionUtils.isValidIndex(shortcuts, from)) {
                Shortcut shortcut = shortcuts.remove(from);
                shortcuts.add(to, shortcut);
                dragTargetPosition = to;

                notifyListener(ShortcutsModelChangedListener.ShortcutsModelChange.MOVE);

                return true;
            }
            return false;
        }

        @Override
        public void onDragStart(DragSource dragSource, Object dragInfo, int dragAction) {
            // A null source records -1, and the target is reset so that a drag with no move is not
            // reported.
            dragSourcePosition = dragSource != null ? dragSource.getPosition() : -1;
            dragTargetPosition = -1;
        }

        @Override
        public void onDragEnd() {
            // Analytics fires only when a move left dragTargetPosition at a valid index; it
            // reports the label now at that index with the start and end positions. The listener
            // is told MOVE either way.
            if (CollectionUtils.isValidIndex(shortcuts, dragTargetPosition)) {
                Shortcut dropZone = shortcuts.get(dragTargetPosition);
                analytics.shortcutScreenOnClickShortcutDragged(dropZone.getLabel(), dragSourcePosition, dragTargetPosition);
            }
            notifyListener(ShortcutsModelChangedListener.ShortcutsModelChange.MOVE);
        }
    };
}
