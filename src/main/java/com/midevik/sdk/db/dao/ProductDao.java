/*
 * Callers set a current product with setProduct; save, updateTotalSendedToUserQuantity and
 * updateDaySendedToUserQuantity then work on that object and write through a DataHelper opened per
 * call. getProduct works on its own: it checks the beacon link, rebuilds the product from its
 * JSON, overlays the counter columns and applies the send limits. deleteAll clears both tables.
 * The counters are separate columns, so an update changes them without rewriting the JSON.
 */
package com.midevik.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.midevik.sdk.db.DataHelper;
import com.midevik.sdk.model.Product;
import com.midevik.sdk.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Products near the device. Each row keeps the product as JSON plus the send counters; save also
 * links the product to each beacon of its comma-separated beaconsIds. Works on a current product
 * (setProduct).
 */
public class ProductDao {

    private static final String PRODUCT = "product";
    private static final String BEACON_PRODUCT = "beacon_product";

    private Context context;
    private Product product;
    /**
     * Unknown properties are ignored, so stored JSON with fields Product does not declare still
     * reads back.
     */
    private ObjectMapper mapper;

    public ProductDao(Context context) {
        this.context = context;
        mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Must be called before save or either update method. Those methods dereference product, so a
     * null one throws NullPointerException.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    public void deleteAll() {
        DataHelper dataHelper = new DataHelper(context);
        try {
            dataHelper.deleteAll(BEACON_PRODUCT);
            dataHelper.deleteAll(PRODUCT);
        } finally {
            dataHelper.close();
        }
    }

    /**
     * Inserts every time, with no check for an existing row. If the JSON cannot be written, it
     * logs and returns before anything is stored, links included.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put("id_product", product.getId());
        try {
            values.put("json", mapper.writeValueAsString(product));
        } catch (IOException e) {
            Log.e(context, "midevik-services", "ProductDao -- save error [" + e.getMessage() + "]");
            return;
        }
        // Null counters are stored as 0 through valueOf; last_sended is stored as it is, null
        // included.
        values.put("total_sended", valueOf(product.getTotalSendedToUserQuantity()));
        values.put("day_sended", valueOf(product.getDaySendedToUserQuantity()));
        values.put("last_sended", product.getLastNotificationSendedTime());

        DataHelper dataHelper = new DataHelper(context);
        try {
            dataHelper.insert(PRODUCT, values);
            if (product.getBeaconsIds() != null) {
                // Example: "A, B,,C " splits into "A", " B", "" and "C ". After trimming, links
                // are stored for A, B and C, and the empty piece is skipped.
                for (String beaconId : product.getBeaconsIds().split(",")) {
                    if (beaconId.trim().length() > 0) {
                        ContentValues link = new ContentValues();
                        link.put("beacon_id", beaconId.trim());
                        link.put("id_product", product.getId());
                        dataHelper.insert(BEACON_PRODUCT, link);
                    }
                }
            }
        } finally {
            dataHelper.close();
        }
    }

    /**
     * The product linked to the beacon, with its counters; null when there is none or when it
     * reached its limits: limitForUser sends in total, frequencyToShow sends today (0 = no limit).
     */
    public Product getProduct(String beaconId, int productId) {
        DataHelper dataHelper = new DataHelper(context);
        try {
            Cursor link = dataHelper.selectItemsBy(BEACON_PRODUCT, "beacon_id = ? AND id_product = ?",
                    new String[] { beaconId, String.valueOf(productId) });
            // The link cursor is closed before the product query. Without a link the method
            // returns null even when the product row exists.
            boolean linked = link.moveToFirst();
            link.close();
            if (!linked) {
                return null;
            }

            // Only the first matching row is read when save stored the product more than once.
            Cursor cursor = dataHelper.selectItemsBy(PRODUCT, "id_product = ?", new String[] { String.valueOf(productId) });
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                Product found;
                try {
                    found = mapper.readValue(cursor.getString(cursor.getColumnIndex("json")), Product.class);
                } catch (IOException e) {
                    Log.e(context, "midevik-services", "ProductDao -- getProduct error [" + e.getMessage() + "]");
                    return null;
                }
                // The counter columns replace the counters in the JSON. The JSON holds the values
                // from save time, and the updates write only the columns.
                found.setTotalSendedToUserQuantity(cursor.getInt(cursor.getColumnIndex("total_sended")));
                found.setLastNotificationSendedTime(cursor.getString(cursor.getColumnIndex("last_sended")));
                // The day count starts again after a day change. For example, day_sended 3 with
                // the last send yesterday reads as 0.
                found.setDaySendedToUserQuantity(isToday(found.getLastNotificationSendedTime())
                        ? cursor.getInt(cursor.getColumnIndex("day_sended")) : 0);

                // For example, with limitForUser 5 and total_sended 5 the product is withheld. A
                // null or 0 limit never withholds.
                if (valueOf(found.getLimitForUser()) > 0 && found.getTotalSendedToUserQuantity() >= found.getLimitForUser()) {
                    return null;
                }
                // For example, with frequencyToShow 2 and two sends today the product is withheld
                // until the date changes.
                if (valueOf(found.getFrequencyToShow()) > 0 && found.getDaySendedToUserQuantity() >= found.getFrequencyToShow()) {
                    return null;
                }
                return found;
            } finally {
                cursor.close();
            }
        } finally {
            dataHelper.close();
        }
    }

    public void updateTotalSendedToUserQuantity() {
        // A null total counts as 0, so the first send stores 1 in both the object and the
        // total_sended column.
        product.setTotalSendedToUserQuantity(valueOf(product.getTotalSendedToUserQuantity()) + 1);
        update(Arrays.asList("total_sended"), Arrays.asList(String.valueOf(product.getTotalSendedToUserQuantity())));
    }

    /**
     * Counts one more send today (starting again on a new day) and stores now, in milliseconds,
     * as the last send.
     */
    public void updateDaySendedToUserQuantity() {
        // For example, with 2 sends counted and the last one today, the count becomes 3. If the
        // last send was yesterday or never, it becomes 1.
        int today = isToday(product.getLastNotificationSendedTime()) ? valueOf(product.getDaySendedToUserQuantity()) : 0;
        product.setDaySendedToUserQuantity(today + 1);
        product.setLastNotificationSendedTime(String.valueOf(System.currentTimeMillis()));
        update(Arrays.asList("day_sended", "last_sended"),
                Arrays.asList(String.valueOf(product.getDaySendedToUserQuantity()), product.getLastNotificationSendedTime()));
    }

    /**
     * Updates the product row matched by the current product's id. The Arrays.asList lists are
     * copied into ArrayLists for editItem.
     */
    private void update(List<String> columns, List<String> values) {
        DataHelper dataHelper = new DataHelper(context);
        try {
            dataHelper.editItem(PRODUCT, "id_product", String.valueOf(product.getId()),
                    new ArrayList<String>(columns), new ArrayList<String>(values));
        } finally {
            dataHelper.close();
        }
    }

    /**
     * Null counters and limits count as 0.
     */
    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }

    // A time in milliseconds on today's date; anything else (also "0") is not.
    private static boolean isToday(String millis) {
        try {
            Calendar then = Calendar.getInstance();
            // A null or non-numeric value throws NumberFormatException in parseLong and counts as
            // not today. Both Calendars use the device's default time zone.
            then.setTimeInMillis(Long.parseLong(millis));
            Calendar now = Calendar.getInstance();
            // The year check is needed because the same day of year in another year would
            // otherwise match.
            return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
