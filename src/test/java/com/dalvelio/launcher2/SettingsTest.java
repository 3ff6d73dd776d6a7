/*
 * Drives the Settings list by row position through small helpers. tap clicks a row and returns the
 * latest dialog, choose picks an item in that dialog's list, confirm presses its positive button
 * and runs what the main looper has queued, and summary renders a row to read its summary. Every
 * index depends on the row order, as do the counts of 21 rows with test mode on and 7 after it is
 * turned off. A separate test checks search timings kept per context.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.models.MetricsModel;
import com.dalvelio.launcher2.models.SettingsModel;
import com.dalvelio.launcher2.models.TypingSuggestionsModel;
import com.dalvelio.launcher2.util.ListingUtils;
import com.dalvelio.ymaclient.YMAClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J26: Settings, and in test mode ("(&qa&)" searched on Home) its debug entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set at the start of settingsAndTestModeEntries. None of the helpers work before that.
     */
    private ListView list;

    /**
     * For rows that toggle instead of opening a dialog, the returned dialog is just whichever was
     * shown last, and callers ignore it.
     */
    private AlertDialog tap(int row) {
        list.performItemClick(null, row, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int row, int item) {
        tap(row).getListView().performItemClick(null, item, 0);
    }

    private void confirm(int row) {
        tap(row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(int row) {
        // Builds a fresh row view from the adapter, so it works whether or not the row is on
        // screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.custom_preference_summary)).getText().toString();
    }

    /** The blocked-client switch lives on the process-wide client, which the next test shares. */
    @After
    public void unblock() {
        YMAClient.getInstance().setForceAssassainBlock(false);
    }

    /** Test mode's search timings: a group lacking a label reports -1 for it, not an earlier group's time. */
    @Test
    public void searchTimesAreKeptPerSearch() {
        MetricsModel metrics = YellApplication.getMetricsModel();
        // Clearing first keeps timings of earlier searches out of the list read below.
        metrics.clearTimerMetrics();
        metrics.setContext("1");
        metrics.registerTimerMetric(MetricsModel.SEARCH_QUEUE_TIME, 5);
        metrics.setContext("2");
        metrics.registerTimerMetric(MetricsModel.SEARCH_SERVE_TIME, 7);
        // Context "1" logs only a queue time and context "2" only a serve time. Entry 1, the
        // second search, therefore has no queue time and must give -1, not the 5 logged earlier.
        assertEquals(-1, metrics.getSearchTimerMetrics().get(1).getQueueTime());
    }

    @Test
    public void settingsAndTestModeEntries() {
        HomeActivity home = AppRun.home();
        // Searching this term from Home opens Settings with test mode on, which shows 21 rows.
        list = (ListView) Results.search(home, "(&qa&)").findViewById(android.R.id.list);
        SettingsModel model = YellApplication.getSettingsModel();
        assertEquals(21, list.getAdapter().getCount());

        choose(0, 2);
        assertEquals(SettingsModel.MapType.SATELLITE, model.getMapType());
        choose(1, 0);
        assertEquals(SettingsModel.DISTANCE_UNITS_IMPERIAL, model.getDistanceUnit());
        choose(2, 1);
        assertEquals(SettingsModel.ROUTE_WALKING, model.getRouteTravel());

        TypingSuggestionsModel suggestions = YellApplication.getTypingSuggestionsModel();
        // Seeds each store below so the clear rows have something to remove.
        suggestions.saveCustomTypingSuggestion(TypingSuggestionsModel.Type.WHAT, "zapateria");
        YellApplication.getRecentLocationProvider().addLocation("Rosario");
        YellApplication.getShortcutsModel().getShortcuts();
        YellApplication.getShortcutsModel().addShortcut("zapateria");
        YellApplication.getHistoryModel().addHistory(ListingUtils.getBlankSummaryListing("ar1001"));
        // Waits until the custom suggestion file exists and history is recorded, so the clears run
        // after those writes.
        AppRun.waitUntil(() -> home.getFileStreamPath("newCustomWhat.dat").exists() && YellApplication.getHistoryModel().hasHistory());
        // Rows 3 to 6 each clear one store once confirmed, in order: typed suggestions, recent
        // locations, shortcuts, history.
        confirm(3);
        assertFalse(suggestions.getUnmodifiableKeywordSuggestions().contains("zapateria"));
        confirm(4);
        assertTrue(YellApplication.getRecentLocationProvider().getRecentLocations().isEmpty());
        confirm(5);
        AppRun.waitUntil(() -> !YellApplication.getShortcutsModel().getShortcut(0).getLabel().equals("zapateria"));
        confirm(6);
        assertFalse(YellApplication.getHistoryModel().hasHistory());
        // With history empty, the clear-history row is disabled.
        assertFalse(list.getAdapter().isEnabled(6));

        // Test mode: environment, auth account, custom URLs, fake location, checkboxes (the status items: AppStatusTest)
        choose(10, 2);
        assertEquals("Local", YMAClient.getInstance().getEnvironment().getName());
        choose(11, 0);
        assertEquals("Production", model.getCurrentAuthAccount().getName());
        // Row 13's dialog refuses a URL that includes a protocol with a toast and stays open. A
        // URL without one is stored and the dialog closes.
        AlertDialog custom = tap(13);
        EditText yma = (EditText) custom.findViewById(R.id.customYmaEditText);
        yma.setText("http://elsewhere/yma");
        custom.findViewById(R.id.environmentDoneButton).performClick();
        assertEquals(home.getString(R.string.settings_debug_use_no_protocol), ShadowToast.getTextOfLatestToast());
        yma.setText("127.0.0.1:18080/yma2");
        custom.findViewById(R.id.environmentDoneButton).performClick();
        assertEquals("127.0.0.1:18080/yma2", model.getCustomEnvironment().getYmaBaseUrl());
        assertFalse(custom.isShowing());

        AlertDialog fake = tap(18);
        // A sign alone is not yet a number.
        ((EditText) fake.findViewById(R.id.fakeLatitudeEditText)).setText("-");
        ((EditText) fake.findViewById(R.id.fakeLongitudeEditText)).setText("-60.6393");
        // A latitude of only "-" counts as missing and gives the no-lat/lon toast.
        fake.findViewById(R.id.fakeLocationButton).performClick();
        assertEquals(home.getString(R.string.settings_debug_no_lat_lon), ShadowToast.getTextOfLatestToast());
        ((EditText) fake.findViewById(R.id.fakeLatitudeEditText)).setText("-32.9468");
        // The checkbox turns the fake location on and the button applies it. The model's latitude
        // then matches the text within 1e-5, and row 18's summary reads on.
        fake.findViewById(R.id.fakeLocationCheckBox).performClick();
        fake.findViewById(R.id.fakeLocationButton).performClick();
        assertEquals(-32.9468, YellApplication.getLocationModel().getLocation().getLatitude(), 1e-5);
        assertEquals(home.getString(R.string.settings_debug_on), summary(18));

        // Records the flags first, so the checks hold whichever way they started.
        boolean logging = model.isLoggingEnabled();
        boolean reviews = model.isReviewEnabled();
        // Rows 8, 9, 14 and 15 flip flags on tap. Afterwards review and logging are flipped,
        // analytics dev mode is off, and assassin test mode is on.
        tap(8);
        tap(9);
        tap(14);
        tap(15);
        assertNotEquals(reviews, model.isReviewEnabled());
        assertNotEquals(logging, model.isLoggingEnabled());
        assertFalse(model.isAnalyticsDevModeEnabled());
        assertTrue(model.isAssassinTestModeEnabled());

        // Row 7 turns test mode off, which removes its entries and leaves 7 rows.
        tap(7);
        assertFalse(model.isTestModeEnabled());
        assertEquals(7, list.getAdapter().getCount());
    }
}
