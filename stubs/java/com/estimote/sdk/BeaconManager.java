// Stand-in for the Estimote SDK's BeaconManager: ranges iBeacon advertisements with Android's
// BluetoothLeScanner (Apple manufacturer data 0x004C, type 0x02 0x15: UUID, major, minor, tx
// power) and reports, on the main thread once per scan period, each ranged region's beacons seen
// in that period (the latest reading of each).
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private static final long SCAN_PERIOD_MS = 1000;
    private static final int APPLE_COMPANY_ID = 0x004C;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Region> rangedRegions = new ArrayList<Region>();
    // Beacons seen in the current scan period by "UUID-major-minor".
    private final Map<String, Beacon> seen = new LinkedHashMap<String, Beacon>();
    private RangingListener rangingListener;
    private boolean connected;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            addResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                addResult(result);
            }
        }
    };

    private final Runnable reportPeriod = new Runnable() {
        @Override
        public void run() {
            List<Beacon> beacons;
            synchronized (seen) {
                beacons = new ArrayList<Beacon>(seen.values());
                seen.clear();
            }
            for (Region region : new ArrayList<Region>(rangedRegions)) {
                List<Beacon> inRegion = new ArrayList<Beacon>();
                for (Beacon beacon : beacons) {
                    if (region.contains(beacon)) {
                        inRegion.add(beacon);
                    }
                }
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, inRegion);
                }
            }
            if (!rangedRegions.isEmpty()) {
                handler.postDelayed(this, SCAN_PERIOD_MS);
            }
        }
    };

    public BeaconManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public boolean hasBluetooth() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && adapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Ready at once; the callback runs on the main thread. */
    public void connect(final ServiceReadyCallback callback) {
        // The Estimote SDK binds its beacon service here and calls back once that is bound; this
        // stub binds nothing and only sets the flag and posts the callback.
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    /** Ranging needs connect again after this; stopRanging ends any scan. */
    public void disconnect() {
        connected = false;
    }

    public void startRanging(Region region) throws RemoteException {
        if (!connected) {
            throw new RemoteException("BeaconManager is not connected");
        }
        if (scanner == null) {
            BluetoothAdapter adapter = adapter();
            BluetoothLeScanner leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (leScanner == null) {
                throw new RemoteException("Bluetooth LE scanner unavailable");
            }
            try {
                leScanner.startScan(scanCallback);
            } catch (RuntimeException e) {
                throw new RemoteException("Cannot start scan: " + e.getMessage());
            }
            scanner = leScanner;
            handler.postDelayed(reportPeriod, SCAN_PERIOD_MS);
        }
        stopRangingRegion(region);
        rangedRegions.add(region);
    }

    public void stopRanging(Region region) throws RemoteException {
        stopRangingRegion(region);
        if (rangedRegions.isEmpty() && scanner != null) {
            handler.removeCallbacks(reportPeriod);
            BluetoothLeScanner leScanner = scanner;
            scanner = null;
            synchronized (seen) {
                seen.clear();
            }
            try {
                leScanner.stopScan(scanCallback);
            } catch (RuntimeException e) {
                throw new RemoteException("Cannot stop scan: " + e.getMessage());
            }
        }
    }

    private void stopRangingRegion(Region region) {
        for (int i = rangedRegions.size() - 1; i >= 0; i--) {
            if (rangedRegions.get(i) == region || rangedRegions.get(i).getIdentifier().equals(region.getIdentifier())) {
                rangedRegions.remove(i);
            }
        }
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    private void addResult(ScanResult result) {
        Beacon beacon = parse(result);
        if (beacon != null) {
            synchronized (seen) {
                seen.put(beacon.getProximityUUID() + "-" + beacon.getMajor() + "-" + beacon.getMinor(), beacon);
            }
        }
    }

    // Apple's data after the company id: 0x02 0x15, 16 bytes UUID, 2 major, 2 minor, 1 tx power.
    private static Beacon parse(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record != null ? record.getManufacturerSpecificData(APPLE_COMPANY_ID) : null;
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            if (i == 6 || i == 8 || i == 10 || i == 12) {
                uuid.append('-');
            }
            uuid.append(String.format(Locale.US, "%02x", data[i] & 0xFF));
        }
        int major = ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);
        int minor = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
        return new Beacon(uuid.toString(), major, minor, data[22], result.getRssi());
    }
}
