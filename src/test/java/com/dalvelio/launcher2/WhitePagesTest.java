/*
 * Walks the white pages flow from Home. It finds the card carrying the white pages title, opens
 * the tabbed search screen, and searches from each of its three tabs: 0 by name, 1 by street and
 * number, 2 by phone. The name search also checks loading a second page and the person's page:
 * dialling, sharing, adding to contacts and expanding the static map. Tabs are looked up by the
 * tag FragmentPagerAdapter gives its pages, so a tab must be created before it is read.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J29: white pages searched by name, address or phone; the person's page. */
@RunWith(RobolectricTestRunner.class)
public class WhitePagesTest {

    /** Picks an item of the screen's toolbar menu, as the overflow menu does. */
    private static void menu(Activity activity, int item) {
        // Menu.performIdentifierAction returns false when no item with that id performed an
        // action, so the assertion catches a missing item.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0));
    }

    private static View tab(FragmentActivity wp, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:", pager id, ":", position. A page
        // not yet created has no fragment here, and getView would then fail.
        return wp.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_wp_pager + ":" + position).getView();
    }

    @Test
    public void peopleByNameAddressOrPhoneAndTheirPage() {
        HomeActivity home = AppRun.home();
        ArrayList<View> titles = new ArrayList<View>();
        // More than one view can carry the title text, so the search is narrowed to the one with
        // the menu title id.
        home.getWindow().getDecorView().findViewsWithText(titles, home.getString(R.string.home_white_pages_title), View.FIND_VIEWS_WITH_TEXT);
        View card = titles.stream().filter(title -> title.getId() == R.id.home_menu_title).findFirst().get();
        // Climbs from the title up to the ViewPager's direct child, the whole card, which is the
        // view that gets clicked.
        while (!(card.getParent() instanceof ViewPager)) {
            card = (View) card.getParent();
        }
        card.performClick();
        FragmentActivity wp = (FragmentActivity) AppRun.next(home);

        // By name: the first page, then the next one when the list is scrolled to its end
        ((TextView) tab(wp, 0).findViewById(R.id.name)).setText("Gomez");
        tab(wp, 0).findViewById(R.id.search_button).performClick();
        Activity byName = AppRun.next(wp);
        ListView list = Results.list(byName);
        assertEquals(10, Results.names(list).size());
        // Requesting the view for position 10, one past the ten loaded rows, starts the next page,
        // as scrolling to the end would.
        list.getAdapter().getView(10, null, list);
        AppRun.waitUntil(() -> Results.names(list).size() == 11);
        assertEquals("Gomez, Lucas", Results.names(list).get(10));

        // The person's page: call, share, add to contacts, static map that expands
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity bip = AppRun.next(byName);
        assertEquals("Gomez, Alberto", ((TextView) bip.findViewById(R.id.name)).getText().toString());
        bip.findViewById(R.id.bip_telephone_number).performClick();
        // Tapping the number starts a dial intent whose data is a tel: URI of it.
        assertEquals("tel:+541148620101", shadowOf(bip).getNextStartedActivity().getData().toString());
        AppRun.installShareTarget(bip);
        menu(bip, R.id.menu_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(bip).getNextStartedActivity();
        assertEquals("com.example.messages.Send", share.getComponent().getClassName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Gomez, Alberto"));
        menu(bip, R.id.add_to_contacts);
        Intent contact = shadowOf(bip).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("+541148620101", contact.getStringExtra("phone"));

        ImageView staticMap = (ImageView) bip.findViewById(R.id.map_static_image);
        // The map image loads asynchronously, so the test waits for both the picture and its click
        // listener before tapping.
        AppRun.waitUntil(() -> staticMap.getDrawable() != null && staticMap.hasOnClickListeners());
        staticMap.performClick();
        ImageView expand = (ImageView) bip.findViewById(R.id.map_expand_image);
        // Expanding swaps the expand icon for the up-arrow drawable.
        AppRun.waitUntil(() -> shadowOf(expand.getDrawable()).getCreatedFromResId() == R.drawable.ico_map_up);

        // By phone, and by street and number (nearest number first)
        ((ViewPager) wp.findViewById(R.id.home_wp_pager)).setCurrentItem(2);
        AppRun.waitUntil(() -> wp.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_wp_pager + ":2") != null);
        ((TextView) tab(wp, 2).findViewById(R.id.phone)).setText("+541148125566");
        tab(wp, 2).findViewById(R.id.search_button).performClick();
        assertEquals(List.of("Martinez, Sofia"), Results.names(Results.list(AppRun.next(wp))));
        ((TextView) tab(wp, 1).findViewById(R.id.street)).setText("Santa Fe");
        ((TextView) tab(wp, 1).findViewById(R.id.number)).setText("3000");
        tab(wp, 1).findViewById(R.id.search_button).performClick();
        // The street search returns two people, in the order the list shows them.
        assertEquals(List.of("Garcia, Juan Carlos", "Martinez, Sofia"), Results.names(Results.list(AppRun.next(wp))));
    }
}
