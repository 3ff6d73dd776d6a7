/*
 * Reads the beacon_product rows for one beacon id and returns their product ids. Each row is one
 * beacon and product pair inserted by ProductDao.save.
 */
package com.midevik.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.midevik.sdk.db.DataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Links between beacons ("UUID-major-minor", compared ignoring case) and products, written by
 * ProductDao.save.
 */
public class BeaconProductDao {

    private Context context;

    public BeaconProductDao(Context context) {
        this.context = context;
    }

    public List<Integer> getProductsForBeacon(String beaconId) {
        List<Integer> productsIds = new ArrayList<Integer>();
        // A null beacon id gives an empty list without opening the database.
        if (beaconId == null) {
            return productsIds;
        }
        DataHelper dataHelper = new DataHelper(context);
        try {
            Cursor cursor = dataHelper.selectItemsBy("beacon_product", "beacon_id = ?", new String[] { beaconId });
            try {
                while (cursor.moveToNext()) {
                    // Rows are not deduplicated. A product saved twice with the same beacon has
                    // two link rows, so its id appears twice here.
                    productsIds.add(cursor.getInt(cursor.getColumnIndex("id_product")));
                }
            } finally {
                cursor.close();
            }
        } finally {
            dataHelper.close();
        }
        return productsIds;
    }
}
