/*
 * Starts the app at MainActivity, builds Home from the intent it starts, and opens the shortcuts
 * panel with a simulated upward drag. In the open panel, a shortcut is added through the toolbar
 * dialog. Back then closes the panel, and a default shortcut runs a search. After Home is paused,
 * a new ShortcutsDataSource reads the stored shortcuts to check that the added one comes first.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.models.ShortcutsDataSource;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J8: the shortcuts panel opens with an upward swipe, takes a new shortcut, searches a tapped one, and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsPanelTest {

    /**
     * Every event sits at x=100. Advancing the main looper 20 ms after each one spaces the events
     * in time and runs whatever they queue.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void openAddTapAndKeep() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's timed work run so that it has started Home before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        HomeActivity home = controller.get();

        View panel = home.findViewById(R.id.invisible_view);
        // Starts 10 px above the bottom of the invisible view and moves up 120 px in two steps of
        // 60 before lifting.
        float y = panel.getHeight() - 10;
        touch(panel, MotionEvent.ACTION_DOWN, y);
        touch(panel, MotionEvent.ACTION_MOVE, y - 60);
        touch(panel, MotionEvent.ACTION_MOVE, y - 120);
        touch(panel, MotionEvent.ACTION_UP, y - 120);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The panel counts as open once the toolbar shows its add-shortcut item.
        AppRun.waitUntil(() -> toolbar.getMenu().findItem(R.id.menu_add_shortcut).isVisible());

        shadowOf(home).clickMenuItem(R.id.menu_add_shortcut);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("Locksmiths");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.gridView);
        // The new shortcut takes the grid's first cell.
        assertEquals("Locksmiths", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_element_text)).getText().toString());

        // Back closes the panel and gives the toolbar its title again.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.waitUntil(() -> !toolbar.getMenu().findItem(R.id.menu_add_shortcut).isVisible());
        assertEquals(home.getString(R.string.app_name_toolbar), toolbar.getTitle().toString());

        assertEquals("Pharmacies", ((TextView) grid.getChildAt(2).findViewById(R.id.grid_element_text)).getText().toString());
        // Cell 2 holds a default shortcut, and tapping it runs its search straight away.
        shadowOf(grid).performItemClick(2);
        assertEquals(List.of("Farmacia Colon"), Results.names(Results.list(AppRun.next(home))));

        // After pausing, the stored list is read through a separate data source. The wait allows
        // for a write that lands late.
        controller.pause();
        ShortcutsDataSource saved = new ShortcutsDataSource(home);
        AppRun.waitUntil(() -> "Locksmiths".equals(saved.getShortcuts().get(0).getLabel()));
    }
}
