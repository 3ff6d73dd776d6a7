/*
 * Opens the first result of a search and checks the business page built from its listing.
 * openFirstResult starts Home and fires a search intent. It turns the started intent into the
 * results screen, clicks row 0 once a row exists, and waits for the full page; DealTest reuses it.
 * texts flattens the visible text of a view tree, and click returns the intent a view's click
 * started. The test checks the listing fields, the history entry, the intents for call, route,
 * web, link and email, and the static map's open and close.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.BipActivity;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.models.SearchCriteria;
import com.dalvelio.launcher2.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J13: a business opened from a search's results shows its full listing and acts on it. */
@RunWith(RobolectricTestRunner.class)
public class BusinessPageTest {

    /** Home, a search for what in where, then the first result's page once its full listing is shown. */
    static BipActivity openFirstResult(String what, String where) {
        HomeActivity home = AppRun.home();
        home.startActivity(IntentUtils.newSearchIntent(home, what, where, SearchCriteria.SearchType.NORMAL));
        Activity list = AppRun.next(home);
        // R.id.name exists only once a result row has been bound, so the click below has a row to
        // hit.
        AppRun.waitUntil(() -> list.findViewById(R.id.name) != null);
        shadowOf((ListView) list.findViewById(R.id.biz_list)).performItemClick(0);
        BipActivity bip = (BipActivity) AppRun.next(list);
        // A shown email row and more than two texts in the details layout are taken as the sign
        // that the whole listing has been applied.
        AppRun.waitUntil(() -> bip.findViewById(R.id.email).isShown() && texts(bip.findViewById(R.id.details_layout)).size() > 2);
        return bip;
    }

    /** The texts shown in a view and its children. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Both INVISIBLE and GONE views are left out, but empty texts are kept.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The condition is rechecked on each pass and is false at once for a leaf or a hidden
        // group, so a hidden group's children are never visited.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static Intent click(Activity activity, View view) {
        // performClick is true only when the view has a click listener. The returned intent is
        // null if the click started nothing.
        assertTrue(view.performClick());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fullListingIsShownActedOnAndKeptInHistory() {
        BipActivity bip = openFirstResult("parrilla", "Buenos Aires");
        List<String> page = texts(bip.findViewById(R.id.main_layout));
        for (String shown : new String[] {"La Parrilla de Don Julian", "Tel.:", "011 4771-1234", "011 4771-5678", "Monday:", "Closed",
                "12:00 - 15:30, 20:00 - 00:30", "reservas@donjulian.example", "www.donjulian.example", "Facebook page",
                "Postre de regalo", "Reserva tu mesa", "• Terraza"}) {
            assertTrue(shown + " in " + page, page.contains(shown));
        }
        assertEquals("Guatemala 4691, Palermo, Buenos Aires, C1425", ((TextView) bip.findViewById(R.id.address)).getText().toString());
        // Three payment types are drawn as icons, while the remaining one is listed as text below.
        assertEquals(3, ((ViewGroup) bip.findViewById(R.id.paymentTypesFlowLayout)).getChildCount());
        assertEquals("Also accepted: Efectivo", ((TextView) bip.findViewById(R.id.textual_payment_types)).getText().toString());
        // The history entry is written in the background, so the test waits instead of asserting
        // at once.
        AppRun.waitUntil(() -> YellApplication.getHistoryModel().isHistory(YellApplication.getSingleListingRequestModel().getListing()));

        // Call offers both numbers; route, web site, link and email hand their intents to the system.
        bip.findViewById(R.id.call_button).performClick();
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the second item makes the dial intent carry the second number, 011 4771-5678.
        shadowOf(numbers).clickOnItem(1);
        assertEquals("tel:011 4771-5678", shadowOf(bip).getNextStartedActivity().getDataString());
        // daddr holds latitude and longitude with six decimals each, separated by a comma.
        assertEquals("-34.583200,-58.430100", click(bip, bip.findViewById(R.id.nav_button)).getData().getQueryParameter("daddr"));
        assertEquals("http://www.donjulian.example", click(bip, bip.findViewById(R.id.url)).getDataString());
        assertEquals("http://facebook.example/donjulian", click(bip, bip.findViewById(R.id.link)).getDataString());
        assertEquals("reservas@donjulian.example", click(bip, bip.findViewById(R.id.email)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The static map comes from the maps server; a tap on it opens the live map, Back closes it.
        ImageView staticMap = (ImageView) bip.findViewById(R.id.map_static_image);
        // The test waits for both the bitmap and the listener, since a tap before the listener is
        // set would do nothing.
        AppRun.waitUntil(() -> staticMap.getDrawable() instanceof BitmapDrawable && staticMap.hasOnClickListeners());
        ImageView expand = (ImageView) bip.findViewById(R.id.map_expand_image);
        staticMap.performClick();
        // The expand icon switching to ico_map_up marks the live map as open.
        AppRun.waitUntil(() -> shadowOf(expand.getDrawable()).getCreatedFromResId() == R.drawable.ico_map_up);
        assertEquals(View.INVISIBLE, staticMap.getVisibility());
        // Back is sent straight to onKeyDown. It must close the live map, not leave the page, as
        // the next wait shows.
        bip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.waitUntil(() -> staticMap.isShown());
    }
}
