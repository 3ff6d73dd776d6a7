/*
 * Drives a full home activity in Robolectric, drags shortcut cells of the grid with synthetic
 * touch streams, and then checks the stored list. The test keeps its own copy of the stored
 * shortcuts and applies to it the same move and delete that it performs through the UI. It then
 * pauses the activity and polls the data source until the stored order matches the copy. The touch
 * helpers need dragLayer to be set to the fragment's view before any drag.
 */
package com.dalvelio.launcher2.models;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.data.Shortcut;
import com.dalvelio.launcher2.fragment.ShortcutsFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shortcuts dragged on the home screen's grid are reordered or deleted, and saved when it pauses. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsDragTest {

    /**
     * Root view of the shortcuts fragment. Touch coordinates are made relative to it and events
     * are dispatched to it.
     */
    private View dragLayer;

    // Touches go to the fragment's view, as HomeActivity replays them
    private void touch(int action, View at) {
        int[] layer = new int[2];
        int[] view = new int[2];
        dragLayer.getLocationInWindow(layer);
        at.getLocationInWindow(view);
        long now = SystemClock.uptimeMillis();
        // The touch point is the target's window position minus the layer's, plus 5 px, so it
        // lands just inside the target's top-left corner: a cell at (300,400) in a layer at
        // (0,100) gives (305,305).
        MotionEvent event = MotionEvent.obtain(now, now, action, view[0] - layer[0] + 5, view[1] - layer[1] + 5, 0);
        dragLayer.dispatchTouchEvent(event);
        // After a press the looper advances 1000 ms, which is past Android's default long-press
        // timeout of 500 ms; moves and releases advance only 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN ? 1000 : 50));
    }

    /**
     * Sends one press, a single move straight to the target and a release there, with no
     * intermediate moves.
     */
    private void drag(View from, View to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    @Test
    public void draggedShortcutsAreReorderedOrDeletedAndSaved() throws Exception {
        YellApplication.setAppInitialised();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShortcutsFragment shortcuts = (ShortcutsFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.shortcuts_fragment);
        shortcuts.setDragDisabled(false); // as the opened panel does
        dragLayer = shortcuts.getView();
        GridView grid = home.get().findViewById(R.id.gridView);
        // Idling runs the posted layout work, so the grid has children to look up.
        shadowOf(Looper.getMainLooper()).idle();
        ShortcutsDataSource dataSource = new ShortcutsDataSource(RuntimeEnvironment.getApplication());
        // The copy keeps expected independent of whatever list the data source returned.
        List<Shortcut> expected = new ArrayList<Shortcut>(dataSource.getShortcuts());

        drag(grid.getChildAt(0), grid.getChildAt(2));
        // Mirrors dropping the first cell on the third: [a,b,c,d] loses a to give [b,c,d], then
        // gets a at index 2 to give [b,c,a,d].
        expected.add(2, expected.remove(0));

        // Dropping on the delete zone opens a confirmation dialog, and its positive button
        // confirms the delete.
        drag(grid.getChildAt(1), home.get().findViewById(R.id.delete_zone_view));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 after the move, so [b,c,a,d] becomes [b,a,d].
        expected.remove(1);

        // Saving is tied to pause and may complete asynchronously, so the list is polled every 20
        // ms for up to 100 tries (about 2 s) before the final assertion.
        home.pause();
        for (int i = 0; i < 100 && !expected.equals(dataSource.getShortcuts()); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, dataSource.getShortcuts());
    }
}
