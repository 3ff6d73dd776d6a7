/*
 * Checks searching from Home in two ways. In the first, a typed prefix brings a suggestion, and
 * picking it lists results near the device. In the second, every location provider is off, so the
 * search first opens a screen asking for a place and then lists results there.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.MissingLocationActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: a what typed on Home, helped by suggestions, lists the API's results near the search location. */
@RunWith(RobolectricTestRunner.class)
public class SearchFromHomeTest {

    @Test
    public void suggestedWhatListsResultsNearTheDevice() {
        HomeActivity home = AppRun.home();
        // Results depend on a position, so the test waits until the location model has found the
        // device.
        AppRun.waitUntil(() -> YellApplication.getLocationModel().isLocationFound());
        AutoCompleteTextView what = home.findViewById(R.id.search_auto_complete);
        what.setText("pharm");
        // The suggestion, with the typed part marked
        AppRun.waitUntil(() -> what.getAdapter().getCount() > 0 && what.getAdapter().getItem(0).toString().equals("<u><b>Pharm</b></u>acies"));
        // Calls the listener directly with position 0, picking the first suggestion without a
        // drawn dropdown.
        what.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(List.of("Farmacia Colon"), Results.names(Results.list(AppRun.next(home))));
    }

    @Test
    public void withoutALocationOneIsAskedFirst() {
        HomeActivity home = AppRun.home();
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With GPS and network both turned off, no position can be found, so the search opens
        // MissingLocationActivity instead of results.
        Activity missing = Results.search(home, "pharmacy");
        assertTrue(missing instanceof MissingLocationActivity);
        AutoCompleteTextView where = missing.findViewById(R.id.location_new_autocomplete);
        where.setText("Rosario");
        where.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(missing.isFinishing());
        assertEquals(List.of("Farmacia Central Rosario"), Results.names(Results.list(AppRun.next(missing))));
    }
}
