/*
 * Robolectric tests drive the Home screen's navigation drawer. A helper fires a menu item by id
 * and returns the next activity the Home activity started, and the first test checks which screen
 * or external intent each item yields. The second test logs a user in through the shared
 * authentication model and waits for the login to finish. It then builds a fresh Home to check the
 * header email and the account entries, and finally logs out and waits until the shared model is
 * no longer authenticated.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.AboutActivity;
import com.dalvelio.launcher2.activities.FaqActivity;
import com.dalvelio.launcher2.activities.HistoryFavouritesActivity;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.activities.SettingsActivity;
import com.dalvelio.launcher2.auth.AuthLoginActivity;
import com.dalvelio.launcher2.auth.AuthUpdateActivity;
import com.dalvelio.launcher2.models.AuthenticationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: each drawer entry opens its screen or hands on its intent; the header shows who is logged in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Fires the item as if it were tapped, then pops the next started intent from the shadow, or
     * null when the item started nothing. Each call consumes one intent, so the checks must follow
     * the order in which the items are chosen.
     */
    private static Intent choose(HomeActivity home, int item) {
        NavigationView navigation = (NavigationView) home.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        HomeActivity home = AppRun.home();
        // Choosing Home while already on Home starts nothing, so the queue yields null.
        assertNull(choose(home, R.id.nav_home));
        Intent favourites = choose(home, R.id.nav_favourites);
        assertEquals(HistoryFavouritesActivity.class.getName(), favourites.getComponent().getClassName());
        // String.valueOf lets the check pass whether the extra holds an enum constant or a string
        // with that name.
        assertEquals("FAVOURITES", String.valueOf(favourites.getSerializableExtra("provider_type")));
        assertEquals(SettingsActivity.class.getName(), choose(home, R.id.nav_settings).getComponent().getClassName());
        assertEquals(FaqActivity.class.getName(), choose(home, R.id.nav_faq).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), choose(home, R.id.nav_about).getComponent().getClassName());
        assertEquals(AuthLoginActivity.class.getName(), choose(home, R.id.nav_login).getComponent().getClassName());
        Intent rate = choose(home, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a market: URI with ACTION_VIEW rather than a screen of the app.
        assertEquals("market", rate.getData().getScheme());
        Intent share = choose(home, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps the real send intent in a chooser, so the text to share is read from the
        // wrapped intent's EXTRA_TEXT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.dalvelio.example/app"));
    }

    @Test
    public void headerShowsTheLoggedInUserUntilLogout() {
        HomeActivity home = AppRun.home();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        // Before login, the account entry is hidden.
        assertFalse(menu.findItem(R.id.nav_my_account).isVisible());
        AuthenticationModel accounts = YellApplication.getAuthenticationModel();
        accounts.login("lucia", "Secreta123", success -> { });
        // Login answers asynchronously to an ignored callback, so the test polls until both the
        // flag and the user object are set.
        AppRun.waitUntil(() -> accounts.isAuthenticated() && accounts.getLoggedUser() != null);

        // A new Home is built so that its drawer header and menu are filled from the state after
        // login.
        home = AppRun.home();
        NavigationView navigation = (NavigationView) home.findViewById(R.id.navigation_view);
        assertEquals("lucia@correo.example",
                ((TextView) navigation.getHeaderView(0).findViewById(R.id.txtViewEmail)).getText().toString());
        assertTrue(navigation.getMenu().findItem(R.id.nav_my_account).isVisible());
        assertFalse(navigation.getMenu().findItem(R.id.nav_login).isVisible());
        assertEquals(AuthUpdateActivity.class.getName(), choose(home, R.id.nav_my_account).getComponent().getClassName());

        // The returned intent is ignored, and the wait makes the test end with the shared model
        // logged out.
        choose(home, R.id.nav_logout);
        AppRun.waitUntil(() -> !accounts.isAuthenticated());
    }
}
