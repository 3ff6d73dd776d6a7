/*
 * Robolectric tests of the search results list. Two helpers read a view's text, empty unless the
 * view is VISIBLE, and an alert dialog's message. The first test checks a row's rating, distance,
 * and call, directions and booking intents after more results are paged in. The second checks that
 * a plumber search in Buenos Aires lists a business with coverage of the city. The third makes the
 * API refuse requests, then checks that the error dialog's retry works and that a lost connection
 * shows a dialog whose negative button closes the screen.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J9: result rows with rating, distance and actions; next page on scroll; coverage retry; error and offline dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ResultsListTest {

    /**
     * Hidden or gone views read as empty, so the checks compare only what the user sees.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rowsActionsAndNextPage() {
        HomeActivity home = AppRun.home();
        YellApplication.getLocationModel().setFixedLocationForSearch("Mendoza");
        Activity results = Results.search(home, "restaurants");
        ListView rows = Results.list(results);
        assertEquals(10, Results.names(rows).size());
        // Selecting the last row scrolls to the end, which asks for the next page; ten rows grow
        // to twelve.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        AppRun.waitUntil(() -> Results.names(rows).size() == 12);

        View row = Results.row(rows, "Bistro Aristides");
        assertEquals("1 rating", text(row, R.id.ratings_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ratings).getVisibility());
        assertEquals("1.1 km", text(row, R.id.distance));
        row.findViewById(R.id.call_button).performClick();
        // The call button shows a list dialog, and item 1, the second entry, starts a tel: URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:0261 155-171717", shadowOf(results).getNextStartedActivity().getDataString());
        row.findViewById(R.id.nav_button).performClick();
        // Directions carry the destination as a daddr query of latitude,longitude with six
        // decimals.
        assertEquals("-32.893500,-68.856000", shadowOf(results).getNextStartedActivity().getData().getQueryParameter("daddr"));
        row.findViewById(R.id.booking_button).performClick();
        // The booking link ends with the app's configured booking id.
        assertEquals("http://reservas.example/reservar?local=aristides&aid=" + YellApplication.getConfig().getBookingId(),
                shadowOf(results).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmptyFirstPageIsAskedAgainWithCoverage() {
        HomeActivity home = AppRun.home();
        YellApplication.getLocationModel().setFixedLocationForSearch("Buenos Aires");
        ListView rows = Results.list(Results.search(home, "plumber"));
        assertEquals(List.of("Plomeria Hermanos Sosa"), Results.names(rows));
        // The coverage line is shown and names the city the search was fixed to.
        assertTrue(text(Results.row(rows, "Plomeria Hermanos Sosa"), R.id.coverage).contains("Buenos Aires"));
    }

    @Test
    public void errorsOfferRetryAndOfflineSaysSo() {
        HomeActivity home = AppRun.home();
        // The test-mode setting that has the API refuse every request
        YellApplication.getSettingsModel().setAssassinTestModeEnabled(true);
        // The finally turns refusal off even if a check fails, so later tests do not find the API
        // refusing requests.
        try {
            Activity results = Results.search(home, "restaurants");
            // The dialog appears only after the refused request returns, so the test polls for it.
            AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.search_error), message(error));
            // Refusal is turned off before Retry so the repeated search succeeds.
            YellApplication.getSettingsModel().setAssassinTestModeEnabled(false);
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(List.of("Parrilla El Fogon Cordobes"), Results.names(Results.list(results)));

            YellApplication.getSettingsModel().setAssassinTestModeEnabled(true);
            // With no active network, the app sees itself offline.
            shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Activity offline = Results.search(home, "hotels");
            // The earlier error dialog may still be the latest, so the wait also requires a
            // different dialog.
            AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog noConnection = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.no_connectivity), message(noConnection));
            // The negative button must finish the results screen.
            noConnection.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.waitUntil(offline::isFinishing);
        } finally {
            YellApplication.getSettingsModel().setAssassinTestModeEnabled(false);
        }
    }
}
