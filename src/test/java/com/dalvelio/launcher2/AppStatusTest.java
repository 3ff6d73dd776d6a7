/*
 * Drives the App status item in SettingsActivity, reached by searching "(&qa&)" from Home, to
 * check the dialogs for two status answers. dialogFor picks a status from the item's list dialog.
 * It then pauses and resumes the settings screen so the status is checked again, and waits for a
 * dialog that differs from the latest one and is showing. The deprecated dialog must offer the
 * update-later button, which is clicked to close it before the end-of-life case. The end-of-life
 * dialog must hide its negative button entirely.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J3: the app-control answer "deprecated" or "endoflife" shows its dialog, reached through test mode's App status item. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusTest {

    /**
     * Both are positions in the settings list, so reordering its items changes which rows these
     * clicks hit.
     */
    private static final int NEXT_CHECK = 16, APP_STATUS = 17;

    /** Picks a status in the App status item; the status is checked when the screen is shown again. */
    private static AlertDialog dialogFor(ActivityController<SettingsActivity> settings, int status) {
        ListView list = (ListView) settings.get().findViewById(android.R.id.list);
        list.performItemClick(null, APP_STATUS, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, status, 0);
        // The picker dialog is still the latest one here, so it is remembered to tell the new
        // status dialog apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.pause().resume();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void deprecatedOffersUpdateOrLaterAndEndOfLifeOnlyUpdate() {
        HomeActivity home = AppRun.home();
        TextView search = (TextView) home.findViewById(R.id.search_auto_complete);
        search.setText("(&qa&)");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ((ListView) settings.get().findViewById(android.R.id.list)).performItemClick(null, NEXT_CHECK, 0);

        AlertDialog deprecated = dialogFor(settings, 1);
        // Only the first 21 characters are compared, the length of the expected text, so a shorter
        // message throws instead of failing the assert.
        assertEquals("Hay una version nueva", message(deprecated).substring(0, 21));
        assertEquals(home.getString(R.string.update_later), deprecated.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        deprecated.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal finish before the next pick, so the following dialogFor starts
        // from a closed dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog endOfLife = dialogFor(settings, 2);
        // Here 27 is exactly the length of the expected prefix.
        assertEquals("Esta version ya no funciona", message(endOfLife).substring(0, 27));
        // GONE rather than disabled, so end of life leaves update as the only way out.
        assertEquals(View.GONE, endOfLife.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
