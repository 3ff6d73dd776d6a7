/*
 * Robolectric test of the refine screen. A helper opens it from the results menu and taps the
 * matching option in its list. It closes the screen if the tap did not, then feeds the screen's
 * result code and intent back to the results activity as the answer to the original request. The
 * test filters Mendoza restaurants by the Pizzerias category, then picks distance ordering and
 * checks that a new search comes back sorted nearest first from the test application's fixed
 * coordinates.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.RefineActivity;
import com.dalvelio.ymaclient.datamodel.YMAListing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: a category chosen on the refine screen filters the results; the ordering chosen there sorts the next ones. */
@RunWith(RobolectricTestRunner.class)
public class RefineTest {

    /** Opens refine from the results, taps the view with the given id (and text) in its list, and hands back its answer. */
    private static void refine(Activity results, int id, String text) {
        shadowOf(results).clickMenuItem(R.id.menu_refine);
        // Peeking leaves the request in the queue for the next line, and the intent is kept so the
        // result can be paired with it.
        Intent intent = shadowOf(results).peekNextStartedActivityForResult().intent;
        Activity refine = AppRun.next(results);
        assertEquals(RefineActivity.class, refine.getClass());
        ListView options = refine.findViewById(R.id.refine_list);
        // Rows are built straight from the adapter, one per option, and the first match is
        // clicked.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View option = options.getAdapter().getView(i, null, options);
            View target = option.findViewById(id);
            // With text given, the whole row is clicked, as a list item would be. Without text,
            // the view with the id itself, such as a button, is clicked.
            if (target != null && (text == null || text.equals(((TextView) target).getText().toString()))) {
                (text == null ? target : option).performClick();
                break;
            }
        }
        // Back closes the screen when the click did not finish it.
        if (!refine.isFinishing()) {
            refine.onBackPressed();
        }
        // Hands the refine screen's result code and intent to the results activity as the answer
        // to the kept request.
        shadowOf(results).receiveResult(intent, shadowOf(refine).getResultCode(), shadowOf(refine).getResultIntent());
    }

    /**
     * Straight-line metres from the test application's fixed point to the listing; distanceBetween
     * writes the distance into the array's first slot.
     */
    private static double distance(YMAListing listing) {
        float[] metres = new float[1];
        android.location.Location.distanceBetween(TestYellApplication.LATITUDE, TestYellApplication.LONGITUDE,
                listing.getLocation().getLatitude(), listing.getLocation().getLongitude(), metres);
        return metres[0];
    }

    @Test
    public void categoryFiltersAndOrderingChangeTheResults() {
        HomeActivity home = AppRun.home();
        // The location model must have found a location before the search place is fixed to
        // Mendoza.
        AppRun.waitUntil(() -> YellApplication.getLocationModel().isLocationFound());
        YellApplication.getLocationModel().setFixedLocationForSearch("Mendoza");
        Activity results = Results.search(home, "restaurants");
        ListView rows = Results.list(results);

        refine(results, R.id.refine_item_text, "Pizzerias");
        // Sets compare names without order, and only the two pizzerias may remain.
        AppRun.waitUntil(() -> Set.of("Pizzeria Cuyana", "Trattoria del Parque").equals(Set.copyOf(Results.names(rows))));

        refine(results, R.id.refine_distance_button, null);
        // The ordering applies to the next search, so a new search is run and its list awaited.
        Results.list(Results.search(home, "restaurants"));
        List<YMAListing> found = new ArrayList<YMAListing>(YellApplication.getSearchModel().getCurrentListings());
        List<YMAListing> nearestFirst = new ArrayList<YMAListing>(found);
        // List.sort is stable, so equal distances keep the found order and only a real misordering
        // fails the equality check.
        nearestFirst.sort(Comparator.comparingDouble(RefineTest::distance));
        // The first page holds ten listings.
        assertEquals(10, found.size());
        assertEquals(nearestFirst, found);
    }
}
