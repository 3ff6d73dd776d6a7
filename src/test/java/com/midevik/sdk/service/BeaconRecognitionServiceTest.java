/*
 * Runs one end-to-end path of the beacon SDK inside the app on Robolectric. After the app's start
 * has registered a user id, the test stores a product linked to two beacon ids, queues one iBeacon
 * scan result on the shadow BLE scanner and starts the recognition service. It then waits for one
 * notification, checks that its title is the product's message and fires its content intent. It
 * opens the full-screen image activity that the intent starts, saves the image, and checks the
 * MediaStore insert and the stored open track. Each waitUntil polls for an outcome before the next
 * step uses it.
 */
package com.midevik.sdk.service;

import static com.dalvelio.launcher2.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dalvelio.launcher2.AppRun;
import com.midevik.sdk.R;
import com.midevik.sdk.activity.MidevikFullScreenImage;
import com.midevik.sdk.db.dao.BeaconActivityDao;
import com.midevik.sdk.db.dao.ProductDao;
import com.midevik.sdk.model.BeaconActivity;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.utils.UtilsMidevik;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

/** J33: a ranged beacon matched to a stored product is notified; the notification opens the promotion. */
@RunWith(RobolectricTestRunner.class)
public class BeaconRecognitionServiceTest {

    @Test
    public void rangedBeaconNotifiesItsProductWhoseImageOpensAndSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start registers the device with the middleware
        AppRun.home();
        // Registration counts as done once the stored user id is no longer "0".
        waitUntil(() -> !"0".equals(UtilsMidevik.getInstance(app).getLogedUserId()));
        Product cafe = new Product();
        cafe.setId(301);
        cafe.setProductType(5);
        cafe.setNotificationMessage("2x1 en cafe con medialunas hasta las 11");
        cafe.setImageUrl("/var/www/public_html/middlewarecache/products/cafe-2x1.png");
        // Beacon ids take the form UUID-major-minor; the second one, with minor 2, is the one
        // advertised below.
        cafe.setBeaconsIds("EB411901-8756-4A3C-917D-E6037B820EF2-100-1,EB411901-8756-4A3C-917D-E6037B820EF2-100-2");
        ProductDao products = new ProductDao(app);
        products.setProduct(cafe);
        products.save();

        // The beacon manager checks for the BLE feature and an enabled adapter before it scans.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager bluetooth = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        BluetoothLeScanner scanner = bluetooth.getAdapter().getBluetoothLeScanner();
        // In range when the scan starts: iBeacon (Apple data 02 15, UUID, major 100, minor 2, tx -59) heard at -61 dBm
        byte[] advertisement = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15, (byte) 0xEB, 0x41, 0x19, 0x01, (byte) 0x87, 0x56, 0x4A, 0x3C,
                (byte) 0x91, 0x7D, (byte) 0xE6, 0x03, 0x7B, (byte) 0x82, 0x0E, (byte) 0xF2, 0, 100, 0, 2, (byte) -59};
        shadowOf(scanner).addScanResult(new ScanResult(bluetooth.getAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advertisement), -61, System.nanoTime()));
        // Start id 1 with no flags triggers the service's start handling; the ranged beacon
        // reaches it later through the main looper.
        ServiceController<BeaconRecognitionService> service = Robolectric.buildService(BeaconRecognitionService.class).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, for the single product linked to the heard beacon.
        waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        // The service is destroyed once the notification exists, before its intent is sent.
        service.destroy();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(cafe.getNotificationMessage(), notification.extras.getString(Notification.EXTRA_TITLE));

        // Sending the intent only records a started activity on the shadow application, so the
        // activity is then built by hand from that intent.
        notification.contentIntent.send();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MidevikFullScreenImage.class.getName(), opened.getComponent().getClassName());
        MidevikFullScreenImage image = Robolectric.buildActivity(MidevikFullScreenImage.class, opened).setup().get();
        ImageView picture = image.findViewById(R.id.full_screen_image);
        // Save is clicked only once the view has a drawable loaded from the product's image URL.
        waitUntil(() -> picture.getDrawable() != null);
        image.findViewById(R.id.save).performClick();
        // The first insert recorded by the shadow resolver is the saved picture, and its display
        // name starts with promo-.
        ShadowContentResolver.InsertStatement saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertTrue(saved.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("promo-"));

        List<BeaconActivity> opens = new BeaconActivityDao(app).getBeaconActivityList();
        // The open track stores the beacon id in lower case, with the advertised minor 2 and
        // product id 301.
        assertEquals("eb411901-8756-4a3c-917d-e6037b820ef2-100-2", opens.get(0).getUuidBeacon());
        assertEquals(Long.valueOf(301), opens.get(0).getIdProduct());
    }
}
