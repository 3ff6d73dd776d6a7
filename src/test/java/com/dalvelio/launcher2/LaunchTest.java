/*
 * Robolectric tests of app start. One builds Home and waits for its location label to name
 * Cordoba. The other presses Back on the splash activity and checks that it finishes without
 * starting any other screen.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the splash leads to Home, Back during the splash exits; J6: Home names the current location. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensHomeWhichNamesTheCurrentLocation() {
        HomeActivity home = AppRun.home();
        assertTrue(home.findViewById(R.id.home_fragment).isShown());
        TextView location = (TextView) home.findViewById(R.id.location);
        // The location resolves asynchronously, so the label is polled until it holds the place
        // name.
        AppRun.waitUntil(() -> location.getText().toString().contains("Cordoba"));
    }

    @Test
    public void backDuringSplashExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Advances the main looper's clock 600 ms so that any step the splash posted within that
        // time has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(main.isFinishing());
        // No screen may have been started, Home included.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
