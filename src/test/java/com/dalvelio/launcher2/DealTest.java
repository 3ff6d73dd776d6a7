/*
 * Opens the deal on the first parrilla result and checks its screen, code, terms and two ways of
 * sharing, reusing BusinessPageTest's page setup. The code starts hidden and shows after the
 * redeem button is pressed. The terms arrive later, so the test waits for them. Share wraps an
 * ACTION_SEND in a chooser, while email share starts ACTION_SEND directly with a body built from
 * the deal and business fields.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.BipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: a business page's deal shows its details, reveals its code, loads its terms from the API, and is shared. */
@RunWith(RobolectricTestRunner.class)
public class DealTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dealShowsCodeAndTermsAndIsShared() {
        BipActivity bip = BusinessPageTest.openFirstResult("parrilla", "Buenos Aires");
        // Child 1 of the deals layout is clicked, and the assert holds only if that child has a
        // click listener.
        assertTrue(((ViewGroup) bip.findViewById(R.id.deals_layout)).getChildAt(1).performClick());
        Activity deal = AppRun.next(bip);
        assertEquals("Postre de regalo", text(deal, R.id.deal_title));
        assertEquals("Ongoing", text(deal, R.id.deal_available_text));
        assertEquals("Con cada plato principal, un postre de la casa sin cargo.", text(deal, R.id.deal_details_text));
        assertEquals("Show this code at La Parrilla de Don Julian to redeem the deal.", text(deal, R.id.deal_redeem_text));

        View code = deal.findViewById(R.id.deal_redeem_code);
        // isShown is false when the view or any ancestor is not visible.
        assertTrue(!code.isShown());
        assertTrue(deal.findViewById(R.id.deal_redeem_button).performClick());
        assertTrue(code.isShown());
        assertEquals("DULCE2X1", text(deal, R.id.deal_redeem_code));

        // The terms come from the API after the screen opens, hence the wait.
        AppRun.waitUntil(() -> text(deal, R.id.deal_terms_conditions_text).contains("No acumulable con otras promociones."));
        assertTrue(text(deal, R.id.deal_terms_conditions_text).contains("valida del 01/01/2024 al 31/12/2030"));

        assertTrue(shadowOf(deal).clickMenuItem(R.id.menu_deal_share));
        Intent chooser = shadowOf(deal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Deal at La Parrilla de Don Julian", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Postre de regalo at La Parrilla de Don Julian http://www.dalvelio.example/fichas/la-parrilla-de-don-julian_ar1001/",
                share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(shadowOf(deal).clickMenuItem(R.id.menu_deal_share_email));
        Intent email = shadowOf(deal).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end of the body are pinned. The start holds the title, availability,
        // code, a blank line, the name, the address and the first phone.
        assertTrue(body, body.startsWith("Postre de regalo\nOngoing\nCode: DULCE2X1\n\nLa Parrilla de Don Julian\nGuatemala 4691, Palermo, Buenos Aires, C1425\n011 4771-1234\n"));
        assertTrue(body, body.endsWith("Get the app: http://www.dalvelio.example/app\nSent from Business Finder"));
    }
}
