package com.midevik.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dalvelio.launcher2.AppRun;
import com.midevik.sdk.db.dao.BeaconActivityDao;
import com.midevik.sdk.db.dao.BeaconProductDao;
import com.midevik.sdk.utils.UtilsMidevik;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;

/** J32: products near the device fetched and stored; beacon activity uploaded on the service's timer. */
@RunWith(RobolectricTestRunner.class)
public class ProductsServiceTest {

    private static final String CAFE_BEACON = "eb411901-8756-4a3c-917d-e6037b820ef2-100-1";

    @Test
    public void timerUploadsActivityThenStoresTheProductsNearTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        server.reset();
        // The app's start registers the device and starts the service, which the system runs
        AppRun.home();
        AppRun.waitUntil(() -> !"0".equals(UtilsMidevik.getInstance(app).getLogedUserId()));
        new BeaconActivityDao(app).saveBeaconUserTrack(CAFE_BEACON);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProductsService.class.getName(), started.getComponent().getClassName());
        ServiceController<ProductsService> service = Robolectric.buildService(ProductsService.class, started).create().startCommand(0, 1);
        // The device is in central Buenos Aires, next to the cafe's beacon (Rosario's pharmacy is far)
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-34.6085);
        location.setLongitude(-58.3800);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        // The service's timer first runs 30 s after its start
        BeaconProductDao links = new BeaconProductDao(app);
        AppRun.waitUntil(() -> !links.getProductsForBeacon(CAFE_BEACON).isEmpty(), 45);
        service.destroy();

        assertEquals(Arrays.asList(301), links.getProductsForBeacon(CAFE_BEACON));
        assertEquals(Collections.emptyList(), links.getProductsForBeacon("EB411901-8756-4A3C-917D-E6037B820EF2-300-1"));
        Map<String, Object> track = server.midevikTracks().get(0);
        assertEquals("beacon_user_track", track.get("kind"));
        assertEquals(CAFE_BEACON, track.get("uuidBeacon"));
    }
}
