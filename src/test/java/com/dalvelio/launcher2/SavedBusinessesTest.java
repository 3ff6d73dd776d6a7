/*
 * Covers favourites and handing a business to other apps. The first test saves two businesses from
 * their pages, toggling one off and on again. It then opens History & Favourites from the
 * navigation drawer and checks the order, re-sorting, deleting through the contextual action bar,
 * and opening a saved entry. The favourites screen lists what the business pages added earlier in
 * the same test. The second test checks the intents that the share, contacts and calendar menu
 * items start.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.BipActivity;
import com.dalvelio.launcher2.activities.HistoryFavouritesActivity;
import com.dalvelio.launcher2.activities.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J16 favourites on the business page and the History & Favourites screen; J17 share, contacts, calendar. */
@RunWith(RobolectricTestRunner.class)
public class SavedBusinessesTest {

    /**
     * The add and remove items replace each other. The helper waits until the clicked item hides
     * itself, so a later call with the other item finds that item shown.
     */
    private static void favourite(BipActivity bip, int item, int toast) {
        assertTrue(shadowOf(bip).getOptionsMenu().findItem(item).isVisible());
        shadowOf(bip).clickMenuItem(item);
        assertEquals(bip.getString(toast), ShadowToast.getTextOfLatestToast());
        AppRun.waitUntil(() -> !shadowOf(bip).getOptionsMenu().findItem(item).isVisible());
    }

    @Test
    public void favouritesAreAddedListedSortedDeletedAndOpened() {
        HomeActivity home = AppRun.home();
        // Fixes the place used for the two restaurant searches instead of the device's position.
        YellApplication.getLocationModel().setFixedLocationForSearch("Buenos Aires");
        BipActivity first = Results.business(home, "restaurant", "La Parrilla de Don Julian");
        favourite(first, R.id.menu_add_favourites, R.string.bip_favourite_added_success);
        BipActivity second = Results.business(home, "restaurant", "Pizzeria Los Inmortales del Sur");
        favourite(second, R.id.menu_add_favourites, R.string.bip_favourite_added_success);
        // Removing and adding again checks the toggle both ways and leaves the second business
        // saved.
        favourite(second, R.id.menu_rem_favourites, R.string.bip_favourite_removed_success);
        favourite(second, R.id.menu_add_favourites, R.string.bip_favourite_added_success);

        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        // The drawer item only records the started intent, so the screen is built from it here.
        // The controller is kept so the test can pause and resume the screen.
        ActivityController<HistoryFavouritesActivity> screen = Robolectric.buildActivity(HistoryFavouritesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        HistoryFavouritesActivity saved = screen.get();
        AppRun.waitUntil(() -> Results.names(favourites(saved)).size() == 2);
        // The most recently added favourite is listed first.
        assertEquals(List.of("Pizzeria Los Inmortales del Sur", "La Parrilla de Don Julian"), Results.names(favourites(saved)));

        // Each resume and each sort rebuild the tab, which keeps its one list.
        screen.pause().resume().pause().resume();
        shadowOf(saved).clickMenuItem(R.id.menu_refine);
        // Picks the sort dialog's second option, which the wait below shows puts the older
        // favourite first.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AppRun.waitUntil(() -> Results.names(favourites(saved)).equals(List.of("La Parrilla de Don Julian", "Pizzeria Los Inmortales del Sur")));

        ListView sorted = favourites(saved);
        // A selection closed without deleting is forgotten.
        sorted.setItemChecked(0, true);
        ((ActionMode) ReflectionHelpers.getField(sorted, "mChoiceActionMode")).finish();
        sorted.setItemChecked(1, true);
        // The contextual action bar the checked row opened
        ActionMode bar = ReflectionHelpers.getField(sorted, "mChoiceActionMode");
        // Delete removes only the checked row, the second business, leaving one favourite.
        bar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        AppRun.waitUntil(() -> Results.names(favourites(saved)).equals(List.of("La Parrilla de Don Julian")));

        shadowOf(favourites(saved)).performItemClick(0);
        // Opening the remaining favourite leads to its page, where the visible remove item shows
        // it is still saved.
        BipActivity opened = (BipActivity) AppRun.next(saved);
        AppRun.waitUntil(() -> "La Parrilla de Don Julian".equals(((TextView) opened.findViewById(R.id.name)).getText().toString()));
        assertTrue(shadowOf(opened).getOptionsMenu().findItem(R.id.menu_rem_favourites).isVisible());
    }

    /** The one list in the Favourites tab (the pager's first page). */
    private static ListView favourites(HistoryFavouritesActivity saved) {
        // The Favourites page is the first fragment the manager holds. Requiring one child in the
        // frame catches a rebuild that added a list instead of replacing it.
        ViewGroup frame = (ViewGroup) saved.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.biz_list_frame);
        assertEquals(1, frame.getChildCount());
        return (ListView) frame.getChildAt(0).findViewById(R.id.biz_list);
    }

    @Test
    public void shareContactsAndCalendarHandTheBusinessToTheSystem() {
        BipActivity bip = Results.business(AppRun.home(), "parrilla", "Parrilla El Fogon Cordobes");
        // Gives the share chooser an entry to pick, whose component name is checked below.
        AppRun.installShareTarget(bip);

        shadowOf(bip).clickMenuItem(R.id.menu_share);
        // Picking the first entry of the share dialog starts the send intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(bip).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.messages.Send", share.getComponent().getClassName());
        // The shared text carries the business name, a newline and the address of its page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Parrilla El Fogon Cordobes\nhttp://www.dalvelio.example/fichas/parrilla-el-fogon-cordobes_ar1007/"));

        shadowOf(bip).clickMenuItem(R.id.add_to_contacts);
        Intent contact = shadowOf(bip).getNextStartedActivity();
        // Contacts receive the name and phone as plain string extras named "name" and "phone".
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Parrilla El Fogon Cordobes", contact.getStringExtra("name"));
        assertEquals("0351 422-7788", contact.getStringExtra("phone"));

        shadowOf(bip).clickMenuItem(R.id.add_to_calendar);
        // The calendar intent is an edit of the event item type, titled with the business name,
        // and its location names the business's city.
        Intent event = shadowOf(bip).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Parrilla El Fogon Cordobes", event.getStringExtra("title"));
        assertTrue(event.getStringExtra("eventLocation").contains("Cordoba"));
    }
}
