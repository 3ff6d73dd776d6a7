/*
 * Robolectric tests of the embedded midevik SDK inside the app. Before each test, the local server
 * is started and reset, Home is built, and the test waits until the SDK reports a user id other
 * than "0". One test checks the registered id, the SDK key, and the two services started in order.
 * The other sends a user's information and preferences through the SDK's async tasks and checks
 * both replies.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.midevik.sdk.comunication.UserInformationTask;
import com.midevik.sdk.comunication.UserPreferencesTask;
import com.midevik.sdk.comunication.request.UserInformationRequest;
import com.midevik.sdk.comunication.request.UserPreferencesRequest;
import com.midevik.sdk.comunication.response.LoginResponse;
import com.midevik.sdk.service.BeaconRecognitionService;
import com.midevik.sdk.service.ProductsService;
import com.midevik.sdk.utils.UtilsMidevik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The embedded midevik SDK as the app starts it (J31) and as a host sends its user's data (J34). */
@RunWith(RobolectricTestRunner.class)
public class MidevikTest {

    /**
     * Set afresh in setup before every test.
     */
    private Application app;
    private UtilsMidevik utils;

    @Before
    public void startAsANewDevice() {
        app = RuntimeEnvironment.getApplication();
        // Resetting before Home is built makes registration run against a fresh server, which the
        // test expects to hand out id "1".
        StandInServer.start().reset();
        utils = UtilsMidevik.getInstance(app);
        AppRun.home();
        // Registration finishes asynchronously, so setup polls until the stored id changes from
        // "0".
        AppRun.waitUntil(() -> !"0".equals(utils.getLogedUserId()));
    }

    @Test
    public void startRegistersTheDeviceAndStartsBothServices() {
        assertEquals("1", utils.getLogedUserId());
        assertEquals("YOUR_MIDEVIK_APP_ID", utils.getSDKMainKey());
        List<String> started = new ArrayList<>();
        // Drains the started-service queue in order; getNextStartedService returns null once the
        // queue is empty.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        // The products service must come before beacon recognition, and no other service may have
        // been started.
        assertEquals(Arrays.asList(ProductsService.class.getName(), BeaconRecognitionService.class.getName()), started);
    }

    @Test
    public void userInformationAndPreferencesAreSent() {
        // Each task's callback writes its reply into its own slot, so the wait below can tell when
        // both tasks have returned.
        LoginResponse[] replies = new LoginResponse[2];
        new UserInformationTask(app) {
            @Override
            public void onServiceReturned(LoginResponse response) {
                replies[0] = response;
            }
        }.execute(new UserInformationRequest("Lucia", "F", "1990-05-04", null, "lucia@correo.example", false));
        new UserPreferencesTask(app) {
            @Override
            public void onServiceReturned(LoginResponse response) {
                replies[1] = response;
            }
        }.execute(new UserPreferencesRequest(utils.getLogedUserId(), Arrays.asList("cafe", "pizza")));
        AppRun.waitUntil(() -> replies[0] != null && replies[1] != null);

        assertEquals("lucia@correo.example", replies[0].getData().getEmail());
        // The preferences reply carries the name given in the information request, so both
        // requests reached the same user.
        assertEquals("Lucia", replies[1].getData().getName());
        // The two tags come back joined by a pipe.
        assertEquals("cafe|pizza", replies[1].getData().getTags());
    }
}
