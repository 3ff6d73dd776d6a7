/*
 * Every save path builds BeaconActivity rows, wraps a single one in a list, and inserts the list
 * into one of four tables through a DataHelper that is opened and closed per call. Reads go
 * through readAndDelete, which copies every row of a table and then clears that table under the
 * same class-wide lock that inserts take. Because of this, a row written while an upload is
 * reading is not lost in the delete.
 */
package com.midevik.sdk.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import com.midevik.sdk.db.DataHelper;
import com.midevik.sdk.model.BeaconActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The four beacon activity lists waiting for upload: beacon_track, beacon_recive_track (notified
 * products), beacon_activity (opened products) and beacon_user_track (beacons seen). Reading a
 * list empties its table. Calls are serialized, since the upload runs on a timer thread.
 */
public class BeaconActivityDao {

    /**
     * All four tables share the columns uuid_beacon, id_product, date and uptime, and only the
     * table name differs between the public methods.
     */
    private static final String BEACON_TRACK = "beacon_track";
    private static final String BEACON_RECIVE_TRACK = "beacon_recive_track";
    private static final String BEACON_ACTIVITY = "beacon_activity";
    private static final String BEACON_USER_TRACK = "beacon_user_track";

    private Context context;

    public BeaconActivityDao(Context context) {
        this.context = context;
    }

    /**
     * Only the user track stores an uptime: the milliseconds since boot from
     * SystemClock.elapsedRealtime. The other single-row saves leave uptime null.
     */
    public void saveBeaconUserTrack(String beaconId) {
        BeaconActivity activity = newActivity(beaconId, null);
        activity.setUptime(String.valueOf(SystemClock.elapsedRealtime()));
        save(BEACON_USER_TRACK, activity);
    }

    public void saveBeaconRecivedTrack(String beaconId, String productId) {
        save(BEACON_RECIVE_TRACK, newActivity(beaconId, productId));
    }

    public void saveBeaconOpenTrack(String beaconId, String productId) {
        save(BEACON_ACTIVITY, newActivity(beaconId, productId));
    }

    /**
     * The list overloads insert each element as given and keep its own date and uptime instead of
     * stamping new ones.
     */
    public void saveBeaconTrack(List<BeaconActivity> list) {
        save(BEACON_TRACK, list);
    }

    public void saveBeaconRecivedTrack(List<BeaconActivity> list) {
        save(BEACON_RECIVE_TRACK, list);
    }

    public void saveBeaconOpenTrack(List<BeaconActivity> list) {
        save(BEACON_ACTIVITY, list);
    }

    public void saveBeaconUserTrack(List<BeaconActivity> list) {
        save(BEACON_USER_TRACK, list);
    }

    public List<BeaconActivity> getBeaconTrackList() {
        return readAndDelete(BEACON_TRACK);
    }

    public List<BeaconActivity> getBeaconReciveTrackList() {
        return readAndDelete(BEACON_RECIVE_TRACK);
    }

    public List<BeaconActivity> getBeaconActivityList() {
        return readAndDelete(BEACON_ACTIVITY);
    }

    public List<BeaconActivity> getBeaconUserTrackList() {
        return readAndDelete(BEACON_USER_TRACK);
    }

    @SuppressLint("SimpleDateFormat")
    private BeaconActivity newActivity(String beaconId, String productId) {
        BeaconActivity activity = new BeaconActivity();
        activity.setUuidBeacon(beaconId);
        try {
            // A null id or one that is not a number, such as "12a", is stored as a null product id
            // instead of throwing.
            activity.setIdProduct(productId == null ? null : Long.valueOf(productId));
        } catch (NumberFormatException e) {
            activity.setIdProduct(null);
        }
        // The date uses the device's local time, to the second. A new SimpleDateFormat is built on
        // each call, and that class is not thread-safe.
        activity.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return activity;
    }

    private void save(String table, BeaconActivity activity) {
        List<BeaconActivity> list = new ArrayList<BeaconActivity>();
        list.add(activity);
        save(table, list);
    }

    private void save(String table, List<BeaconActivity> list) {
        // A null or empty list returns before any database is opened.
        if (list == null || list.isEmpty()) {
            return;
        }
        // The lock is on the class object, so it spans every instance and thread. Without it, an
        // insert could land between readAndDelete's read and its deleteAll and be wiped without
        // ever being read.
        synchronized (BeaconActivityDao.class) {
            DataHelper dataHelper = new DataHelper(context);
            try {
                for (BeaconActivity activity : list) {
                    ContentValues values = new ContentValues();
                    values.put("uuid_beacon", activity.getUuidBeacon());
                    // ContentValues stores a null Long as SQL NULL, which readAndDelete turns back
                    // into a null id.
                    values.put("id_product", activity.getIdProduct());
                    values.put("date", activity.getDate());
                    values.put("uptime", activity.getUptime());
                    dataHelper.insert(table, values);
                }
            } finally {
                // The helper is closed even when an insert throws partway, and the rows inserted
                // before the failure stay.
                dataHelper.close();
            }
        }
    }

    /**
     * Returns a new list the caller owns. An empty table gives an empty list, and the delete then
     * removes nothing.
     */
    private List<BeaconActivity> readAndDelete(String table) {
        List<BeaconActivity> list = new ArrayList<BeaconActivity>();
        synchronized (BeaconActivityDao.class) {
            DataHelper dataHelper = new DataHelper(context);
            try {
                Cursor cursor = dataHelper.selectAll(table, "id");
                try {
                    while (cursor.moveToNext()) {
                        BeaconActivity activity = new BeaconActivity();
                        activity.setUuidBeacon(cursor.getString(cursor.getColumnIndex("uuid_beacon")));
                        int productColumn = cursor.getColumnIndex("id_product");
                        // The isNull check keeps a missing product id as null. Reading with
                        // getLong alone would not tell NULL apart from a stored number.
                        activity.setIdProduct(cursor.isNull(productColumn) ? null : cursor.getLong(productColumn));
                        activity.setDate(cursor.getString(cursor.getColumnIndex("date")));
                        activity.setUptime(cursor.getString(cursor.getColumnIndex("uptime")));
                        list.add(activity);
                    }
                } finally {
                    cursor.close();
                }
                // The delete runs only after the cursor is fully copied and closed, and still
                // inside the lock. If reading throws, the delete is skipped and the rows stay for
                // the next read.
                dataHelper.deleteAll(table);
            } finally {
                dataHelper.close();
            }
        }
        return list;
    }
}
