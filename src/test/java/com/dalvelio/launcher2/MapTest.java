/*
 * Robolectric tests of the map screens, run with native graphics so the map view really draws. A
 * Canvas subclass records each bitmap the map draws along with its top-left corner, and compares
 * those bitmaps with BadgeMaker's badges to read pin numbers and colours. Touches are sent as
 * down, move and up events. The first test opens a results map, taps the last-drawn pin, checks
 * its popup and the business page it opens, then loads the next page of pins. The second drives
 * Nearby by category and by dragging the map and refreshing.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.launcher2.activities.BipActivity;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.NearbyActivity;
import com.dalvelio.launcher2.models.ListingPointer;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.util.BadgeMaker;
import com.dalvelio.launcher2.util.IntentUtils;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J11: the map of a search's results; J12: Nearby searches by category and again at the map's centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /** The pins the map draws: image and top-left corner. */
    private static final class Pins extends Canvas {
        /**
         * Bitmaps in draw order; images and corners grow together, so the same index pairs a
         * bitmap with its corner.
         */
        final List<Bitmap> images = new ArrayList<Bitmap>();
        final List<float[]> corners = new ArrayList<float[]>();

        /**
         * Draws the whole view once into an offscreen bitmap of its size, so each new Pins is a
         * fresh snapshot. A view with zero width or height makes createBitmap throw.
         */
        Pins(View map) {
            super(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
            map.draw(this);
        }

        /**
         * Records this overload's bitmaps without calling super, so they are not painted. Bitmaps
         * drawn through other overloads go to Canvas as usual.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            images.add(bitmap);
            corners.add(new float[] {left, top});
        }

        /** The pins' labels, drawn from first to last in the given badge. */
        List<Integer> labels(BadgeMaker.BadgeMode mode) {
            // For each recorded bitmap, tries labels 1 up to the bitmap count and keeps each label
            // whose badge in the given mode is pixel-equal. A bitmap of another colour, or without
            // a number, adds nothing. With ten blue pins and PIN_BLUE, each bitmap adds its one
            // label, in draw order.
            List<Integer> labels = new ArrayList<Integer>();
            for (Bitmap image : images) {
                for (int label = 1; label <= images.size(); label++) {
                    if (image.sameAs(BadgeMaker.getBitmap(Integer.toString(label), mode))) {
                        labels.add(label);
                    }
                }
            }
            return labels;
        }
    }

    /**
     * The map view is the first child of the container with the map fragment id.
     */
    private static View mapView(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.map_fragment)).getChildAt(0);
    }

    /**
     * Sends down, a move 50 ms later and up 100 ms later, all sharing one down time. Equal start
     * and end points make a tap; different points make a drag.
     */
    private static void touch(View view, float x, float y, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Company names of the listings the shared search model holds at the moment of the call, in
     * its order.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (YMAListing listing : YellApplication.getSearchModel().getCurrentListings()) {
            names.add(listing.getCompanyName());
        }
        return names;
    }

    @Test
    public void numberedPinsPopupOpensBusinessAndMoreLoad() {
        HomeActivity home = AppRun.home();
        home.startActivity(IntentUtils.newSearchIntent(home, "restaurant", "Tucuman", SearchCriteria.SearchType.NORMAL));
        Activity list = AppRun.next(home);
        AppRun.waitUntil(() -> list.findViewById(R.id.name) != null);
        // The results list's map menu item opens the map of the same results.
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_map));
        Activity map = AppRun.next(list);
        View view = mapView(map);
        // Pins load asynchronously, so fresh snapshots are taken until ten bitmaps are drawn.
        AppRun.waitUntil(() -> new Pins(view).images.size() == 10);
        Pins pins = new Pins(view);
        List<Integer> labels = pins.labels(BadgeMaker.BadgeMode.PIN_BLUE);
        // A TreeSet sorts and drops duplicates, so this checks that labels 1 to 10 all appear,
        // whatever the draw order.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), new ArrayList<Integer>(new TreeSet<Integer>(labels)));

        // A tap on the top pin turns it green and shows its result's popup, which opens its page.
        int top = pins.images.size() - 1;
        // Taps the centre of the last-drawn bitmap, from its corner plus half its size; a 40 by 60
        // badge at (100, 200) is tapped at (120, 230).
        float x = pins.corners.get(top)[0] + pins.images.get(top).getWidth() / 2f, y = pins.corners.get(top)[1] + pins.images.get(top).getHeight() / 2f;
        touch(view, x, y, x, y);
        View popup = map.findViewById(R.id.map_popup);
        AppRun.waitUntil(popup::isShown);
        // A fresh snapshot must show exactly that label in green.
        assertEquals(List.of(labels.get(top)), new Pins(view).labels(BadgeMaker.BadgeMode.PIN_GREEN));
        // Labels count from 1 while listings index from 0, so label n is listing n - 1.
        String name = YellApplication.getSearchModel().getCurrentListings().get(labels.get(top) - 1).getCompanyName();
        assertEquals(name, ((TextView) popup.findViewById(R.id.name)).getText().toString());
        assertTrue(popup.performClick());
        Intent business = shadowOf(map).getNextStartedActivity();
        assertEquals(BipActivity.class.getName(), business.getComponent().getClassName());
        // The business page receives a ListingPointer whose listing is the tapped result.
        assertEquals(name, ((ListingPointer) business.getParcelableExtra("listing_pointer")).getListing().getCompanyName());

        View loadMore = map.findViewById(R.id.load_more_button);
        assertTrue(loadMore.isShown());
        loadMore.performClick();
        // The next page's labels continue the numbering, so label 11 shows that new results are
        // drawn.
        AppRun.waitUntil(() -> new Pins(view).labels(BadgeMaker.BadgeMode.PIN_BLUE).contains(11));
        // One pin per result: the first page's pins are not drawn twice.
        List<Integer> all = new Pins(view).labels(BadgeMaker.BadgeMode.PIN_BLUE);
        // Comparing the set's size with the list's size catches any label drawn twice.
        assertEquals(new TreeSet<Integer>(all).size(), all.size());
        assertTrue(!loadMore.isShown());
    }

    @Test
    public void nearbyCategoriesAndRefreshAtTheMapCentre() {
        HomeActivity home = AppRun.home();
        YellApplication.getLocationModel().setFixedLocationForSearch("Tucuman");
        home.startActivity(IntentUtils.newNeedLocationIntent(home, NearbyActivity.class, null));
        FragmentActivity nearby = (FragmentActivity) AppRun.next(home);
        View view = mapView(nearby);
        // Nearby's opening search shows four pins; the model holds their listings in the order
        // below.
        AppRun.waitUntil(() -> new Pins(view).images.size() == 4);
        assertEquals(List.of("Cafe de la Plaza Independencia", "Cafe Plaza Urquiza", "Cafe Tafi", "Cafe Yerba Buena"), names());

        nearby.findViewById(R.id.nearby_pharmacies).performClick();
        // Choosing pharmacies replaces the pins with that category's two results.
        AppRun.waitUntil(() -> new Pins(view).images.size() == 2);
        assertEquals(List.of("Farmacia San Martin", "Farmacia Belgrano"), names());

        // Dragging the map offers a refresh, which searches again around the map's new centre.
        View refresh = nearby.findViewById(R.id.refresh_button);
        assertTrue(!refresh.isShown());
        // Lets a second of queued and delayed main-thread work run before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A drag 160 pixels to the left at the same height moves the map.
        touch(view, 200, 200, 40, 200);
        AppRun.waitUntil(refresh::isShown);
        // The camera target after the drag is the centre that the refresh must search around.
        LatLng centre = ((SupportMapFragment) nearby.getSupportFragmentManager().findFragmentById(R.id.fragment_layout)
                .getChildFragmentManager().findFragmentById(R.id.map_fragment)).getMap().getCameraPosition().target;
        refresh.performClick();
        AppRun.waitUntil(() -> !refresh.isShown() && YellApplication.getSearchModel().getSearchResponse() != null);
        Location searched = YellApplication.getSearchModel().getSearchResponse().getMeta().getStartPointLocation();
        // The search's start point must match the centre to within 1e-4 degrees on each axis.
        assertEquals(centre.latitude, searched.getLatitude(), 1e-4);
        assertEquals(centre.longitude, searched.getLongitude(), 1e-4);
    }
}
