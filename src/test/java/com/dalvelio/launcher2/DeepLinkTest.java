/*
 * Feeds site links to DeepLinkActivity and follows the activity it starts. Search and category
 * links must open result lists with the given names, and a business link must open the page with
 * its name shown. A path that is neither, and the root, fall back to HomeActivity.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.DeepLinkActivity;
import com.dalvelio.launcher2.activities.HomeActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J28: links to the site open its searches, its business pages, or else Home. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static Activity follow(String link) {
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The activity is built from the last intent the link screen started. If it started none,
        // the null intent makes AppRun.next throw.
        return AppRun.next(deepLink);
    }

    @Test
    public void linksOpenSearchesBusinessesOrHome() {
        assertEquals(List.of("Farmacia Central Rosario"),
                Results.names(Results.list(follow("http://www.dalvelio.example/buscar/rosario/q/farmacia"))));
        // The names are compared as a set, so the order of the category results is not checked.
        assertEquals(Set.of("Pizzeria Los Inmortales del Sur", "Pizzeria La Farola de Palermo"),
                new HashSet<String>(Results.names(Results.list(follow("http://www.dalvelio.example/b/pizzerias/buenos-aires/c")))));
        Activity bip = follow("http://www.dalvelio.example/fichas/la-parrilla-de-don-julian_ar1001/");
        // The page name fills in after the listing loads, so the test waits rather than reading it
        // at once.
        AppRun.waitUntil(() -> ((TextView) bip.findViewById(R.id.name)).getText().toString().equals("La Parrilla de Don Julian"));
        assertEquals(HomeActivity.class, follow("http://www.dalvelio.example/ayuda").getClass());
        assertEquals(HomeActivity.class, follow("http://www.dalvelio.example/").getClass());
    }
}
