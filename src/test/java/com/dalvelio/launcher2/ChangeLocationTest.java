/*
 * Walks the three ways to set the search location on ChangeLocationActivity, each time opened
 * fresh from Home's location view. Typing "mend" waits for a suggestion containing "Mend" and
 * picks the first, which finishes the screen and fixes the location to Mendoza. Next the current
 * location is chosen, then Mendoza is picked again from the recent list, where it stands first. A
 * final search checks that the results label names Mendoza.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.ChangeLocationActivity;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.models.LocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: the search location is a place typed with suggestions, the current location, or a recent place. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLocationTest {

    private static Activity open(HomeActivity home) {
        home.findViewById(R.id.location).performClick();
        Activity change = AppRun.next(home);
        assertTrue(change instanceof ChangeLocationActivity);
        return change;
    }

    @Test
    public void typedCurrentAndRecentPlaces() {
        HomeActivity home = AppRun.home();
        LocationModel location = YellApplication.getLocationModel();
        Activity change = open(home);
        change.findViewById(R.id.location_new_view).performClick();
        AutoCompleteTextView typed = change.findViewById(R.id.location_new_autocomplete);
        typed.setText("mend");
        AppRun.waitUntil(() -> typed.getAdapter().getCount() > 0 && typed.getAdapter().getItem(0).toString().contains("Mend"));
        // The listener is called directly with a null parent and view, so it must act on the
        // position alone.
        typed.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(change.isFinishing());
        assertEquals("Mendoza", location.getFixedSearchLocation());

        // Each open builds a new activity from the intent Home started last, so the earlier screen
        // is not reused.
        open(home).findViewById(R.id.location_current_layout).performClick();
        assertTrue(location.isCurrentLocation());

        ListView recent = open(home).findViewById(R.id.location_recent_list);
        // Mendoza stays first in the recent list even after the current location was chosen in
        // between.
        assertEquals("Mendoza", recent.getAdapter().getItem(0));
        shadowOf(recent).performItemClick(0);
        assertEquals("Mendoza", location.getFixedSearchLocation());

        Activity results = Results.search(home, "restaurants");
        Results.list(results);
        assertTrue(((TextView) results.findViewById(R.id.result_top_text_location)).getText().toString().contains("Mendoza"));
    }
}
