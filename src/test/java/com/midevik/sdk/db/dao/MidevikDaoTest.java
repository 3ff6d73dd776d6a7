/*
 * Checks the SDK's database access objects on a Robolectric context. Products saved with a
 * comma-separated list of beacon ids become beacon-to-product links, and lookups by beacon honour
 * a total per-user send limit and a per-day limit. It also checks that beacon activity tracks are
 * handed out once and then cleared, and that they can be stored again.
 */
package com.midevik.sdk.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.midevik.sdk.model.BeaconActivity;
import com.midevik.sdk.model.Product;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's tables from assets/sql.xml: products by beacon and their send limits, tracks waiting for upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MidevikDaoTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Saves one product through a fresh ProductDao and returns that DAO, so the caller can look
     * products up and count sends on it.
     */
    private ProductDao save(int id, String beacons, Integer limitForUser, Integer frequencyToShow) {
        Product product = new Product();
        product.setId(id);
        product.setTitle("Promo " + id);
        product.setBeaconsIds(beacons);
        product.setLimitForUser(limitForUser);
        product.setFrequencyToShow(frequencyToShow);
        ProductDao dao = new ProductDao(context);
        dao.setProduct(product);
        dao.save();
        return dao;
    }

    @Test
    public void productsAreFoundByBeaconUntilTheirLimits() {
        // The ids have mixed case and a space after the comma, yet the lookups below in either
        // case find them, so matching ignores case and that spacing.
        ProductDao dao = save(7, "AAAA-1-2, aaaa-3-4", 2, 0);
        save(8, "aaaa-1-2", 0, 1);
        BeaconProductDao links = new BeaconProductDao(context);
        // Both products link to aaaa-1-2 and come back as 7 then 8.
        assertEquals(Arrays.asList(7, 8), links.getProductsForBeacon("aaaa-1-2"));
        assertEquals(Arrays.asList(7), links.getProductsForBeacon("AAAA-3-4"));
        assertTrue(links.getProductsForBeacon("bbbb-1-2").isEmpty());

        Product found = dao.getProduct("aaaa-1-2", 7);
        assertEquals("Promo 7", found.getTitle());
        // A product is only found through a beacon it is linked to.
        assertNull(dao.getProduct("bbbb-1-2", 7));

        // limitForUser counts every send, frequencyToShow the sends of today
        dao.setProduct(found);
        // Product 7 has a limit of 2: after one send it is still found, and after the second it is
        // not. Its frequency of 0 set no daily cap.
        dao.updateTotalSendedToUserQuantity();
        assertNotNull(dao.getProduct("aaaa-3-4", 7));
        dao.updateTotalSendedToUserQuantity();
        assertNull(dao.getProduct("aaaa-3-4", 7));

        // Product 8 has frequency 1, so one send today hides it; before that, its limitForUser of
        // 0 did not block it.
        dao.setProduct(dao.getProduct("aaaa-1-2", 8));
        dao.updateDaySendedToUserQuantity();
        assertNull(dao.getProduct("aaaa-1-2", 8));
    }

    @Test
    public void trackListsReturnWhatWasSavedOnce() {
        BeaconActivityDao dao = new BeaconActivityDao(context);
        dao.saveBeaconRecivedTrack("aaaa-1-2", "7");
        dao.saveBeaconRecivedTrack("aaaa-3-4", "8");
        dao.saveBeaconUserTrack("aaaa-1-2");

        // The two received tracks come back in save order, with product ids as Long; reading the
        // list again gives nothing, so reading removes them.
        List<BeaconActivity> received = dao.getBeaconReciveTrackList();
        assertEquals(2, received.size());
        assertEquals("aaaa-1-2", received.get(0).getUuidBeacon());
        assertEquals(Long.valueOf(8), received.get(1).getIdProduct());
        assertTrue(dao.getBeaconReciveTrackList().isEmpty());

        // User tracks are a separate list and carry an uptime; the general activity list stays
        // empty after both reads.
        List<BeaconActivity> seen = dao.getBeaconUserTrackList();
        assertEquals(1, seen.size());
        assertNotNull(seen.get(0).getUptime());
        assertTrue(dao.getBeaconActivityList().isEmpty());

        // A failed upload stores the lists again
        dao.saveBeaconOpenTrack(received);
        // Saving the two received tracks as open tracks puts them in the general activity list.
        assertEquals(2, dao.getBeaconActivityList().size());
    }
}
