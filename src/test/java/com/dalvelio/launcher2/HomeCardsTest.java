/*
 * Robolectric test of the Home screen's menu cards. It collects each card's view, keyed by the
 * HomeMenu value stored in the card fragment's arguments, then clicks the Nearby card and the
 * Hotels card. Nearby must start the Nearby activity. Hotels must open a results screen, fixed to
 * Buenos Aires, whose first row and title are checked.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.NearbyActivity;
import com.dalvelio.launcher2.fragment.HomeMenuFragment;
import com.dalvelio.launcher2.models.HomeMenu;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the Home cards open the Nearby map and multi-class searches. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Test
    public void cardsOpenTheNearbyMapAndTheirSearch() {
        HomeActivity home = AppRun.home();
        YellApplication.getLocationModel().setFixedLocationForSearch("Buenos Aires");
        // Cards are child fragments of the home fragment; keying them by their menu entry in an
        // EnumMap finds a card without depending on its position.
        Map<HomeMenu, View> cards = new EnumMap<HomeMenu, View>(HomeMenu.class);
        for (Fragment card : home.getSupportFragmentManager().findFragmentById(R.id.home_fragment).getChildFragmentManager().getFragments()) {
            cards.put((HomeMenu) card.getArguments().getSerializable(HomeMenuFragment.BUNDLE_KEY_HOME_MENU), card.getView());
        }

        cards.get(HomeMenu.NEARBY).performClick();
        // Nearby's intent is only inspected, not built into an activity.
        assertEquals(NearbyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Eat, Hotels and Transport each run their multi-class search (white pages: WhitePagesTest)
        cards.get(HomeMenu.HOTEL).performClick();
        AppCompatActivity results = (AppCompatActivity) AppRun.next(home);
        // Results.list waits until the first answer fills the list before the first name is read.
        assertEquals("Hotel Plaza Lavalle", Results.names(Results.list(results)).get(0));
        assertEquals("Hotels", results.getSupportActionBar().getTitle());
    }
}
