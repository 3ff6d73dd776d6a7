/*
 * Moves saved businesses from an older on-device SQLite database into SavedBusinessesDataSource,
 * then deletes that database. migrateData starts work only when the file exists. A MigrateTask
 * then runs off the calling thread, reads the favourite rows through DatabaseHelper and turns each
 * row's stored JSON into a YMAListing with ListingParser. It adds the listings in one batch and
 * removes the file. Rows are read by the fixed column positions held in the Column constants, and
 * fields the old data does not carry are filled with empty collections, empty strings or null.
 */
package com.dalvelio.launcher2.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.CalendarUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.models.SavedBusinessesDataSource;
import com.dalvelio.ymaclient.datamodel.PaymentMethod;
import com.dalvelio.ymaclient.datamodel.ReviewInfo;
import com.dalvelio.ymaclient.datamodel.YMAAddress;
import com.dalvelio.ymaclient.datamodel.YMACategory;
import com.dalvelio.ymaclient.datamodel.YMADeal;
import com.dalvelio.ymaclient.datamodel.YMAEmailAddress;
import com.dalvelio.ymaclient.datamodel.YMAImage;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAMedia;
import com.dalvelio.ymaclient.datamodel.YMAPhoneNumber;
import com.dalvelio.ymaclient.datamodel.YMAUrlLink;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedBusinessDataMigrator {

    private static final String TAG = SavedBusinessDataMigrator.class.getName();

    private static final String SAVED_BIZ_DATABASE_NAME = "saved_biz.db";
    /**
     * Version handed to SQLiteOpenHelper: a file with a lower user version goes through the empty
     * onUpgrade and is stamped with this version, while a higher one reaches the default
     * onDowngrade, which throws.
     */
    private static final int SAVED_BIZ_DATABASE_VERSION = 2;

    /**
     * Indices are zero-based cursor positions in the "*" projection, so they hold only while the
     * legacy table keeps its column order; only TYPE_COLUMN's name is used, in the where clause,
     * and the others are read by index alone.
     */
    private static final Column TYPE_COLUMN = new Column("Type", 1);
    private static final Column NAT_ID_COLUMN = new Column("NatId", 2);
    private static final Column NAME_COLUMN = new Column("Name", 4);
    private static final Column JSON_COLUMN = new Column("JSON", 14);

    private final SavedBusinessesDataSource dataSource;
    private final Context context;
    /**
     * One helper serves the whole migration; it is closed after the read, so the file is no longer
     * held open when it is deleted.
     */
    private final DatabaseHelper dbHelper;

    public SavedBusinessDataMigrator(Context context, SavedBusinessesDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        dbHelper = new DatabaseHelper(context);
    }

    public void migrateData() {
        // Checking for the file first matters because getReadableDatabase would otherwise create
        // an empty database, and the query would then fail on the missing table.
        File databaseFile = context.getDatabasePath(SAVED_BIZ_DATABASE_NAME);
        if (databaseFile != null && databaseFile.exists()) {
            Logger.info(TAG, "Found a database of old history and favourites");
            MigrateTask mt = new MigrateTask();
            // Each call builds a new task because an AsyncTask instance can be executed only once;
            // doInBackground then runs on a background thread.
            mt.execute();
        }
    }

    /**
     * Background job that imports and then removes the legacy database; it returns nothing and
     * overrides no progress or completion callbacks.
     */
    class MigrateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Only FAVOURITE rows are imported.
            importSavedBusinesses(SavedBusinessesDataSource.SavedBusinessType.FAVOURITE);
            // Runs whether or not the import succeeded, since importSavedBusinesses catches its
            // own SQLite and runtime failures.
            deleteLegacyDatabase(SAVED_BIZ_DATABASE_NAME);
            return null;
        }

        /**
         * Reads every row of the requested type, parses each row's JSON and hands the whole batch
         * to dataSource.addAll at once. A row whose JSON fails to parse is logged and skipped, so
         * one bad row does not stop the rest. A SQLiteException or other RuntimeException before
         * addAll means nothing is added.
         */
        private void importSavedBusinesses(
                SavedBusinessesDataSource.SavedBusinessType type) {

            List<YMAListing> l = new ArrayList<YMAListing>();
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Gives "Type=" followed by the type's database value; the value is written into
                // the clause directly, so selectionArgs stays null.
                String whereClause = TYPE_COLUMN.name + "=" + type.getDbValue();
                String[] selectionArgs = null;
                String groupBy = null;
                String having = null;
                String orderBy = null;
                // "*" returns every column, which the fixed Column indices depend on.
                Cursor c = db.query("savedbusinesses", new String[]{"*"},
                        whereClause, selectionArgs, groupBy, having, orderBy);
                try {
                    // An empty result leaves the list empty, and addAll still runs with it.
                    if (c.moveToFirst()) {
                        ListingParser listingParser = new ListingParser();
                        do {
                            String nationalId = c.getString(NAT_ID_COLUMN.index);
                            String name = c.getString(NAME_COLUMN.index);
                            Logger.info(TAG, "Found a previously saved business, name " +
                                    name + " nat id " + nationalId);

                            String listingJson = c.getString(JSON_COLUMN.index);
                            try {
                                // Name and national id come from their own columns rather than
                                // from the JSON.
                                l.add(listingParser.parseListing(nationalId, name, listingJson));
                            } catch (JSONException e) {
                                Logger.warn(TAG,
                                        "Could not parse previous listingJson, name " +
                                                name + " nat id " + nationalId);
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    // Cursor and helper are closed before addAll, so the legacy file is released
                    // even if the data source throws.
                    c.close();
                    dbHelper.close();
                }
                dataSource.addAll(type, l);
            } catch (SQLiteException e) {
                Logger.error(TAG, "Read previously saved data failed.", e);
            } catch (RuntimeException e) {
                Logger.error(TAG, "Read previously saved data failed.", e);
            } finally {
                // Runs on every path, including a failure while opening the database before the
                // inner try is reached.
                dbHelper.close();
            }
        }

        /**
         * Tries Context.deleteDatabase first, which also removes SQLite's companion files. Only if
         * that reports failure does it delete the main file directly, and it logs a warning when
         * that fails too.
         */
        private void deleteLegacyDatabase(String name) {
            //delete database file
            boolean success = context.deleteDatabase(name);
            if (!success) {
                File cacheFile = context.getDatabasePath(name);
                if (cacheFile != null) {
                    if (!cacheFile.delete()) {
                        Logger.warn(TAG, "Could not delete database file!");
                    }
                }
            }
        }

        /**
         * Stateless converter from one legacy JSON string to a YMAListing. Every helper reads with
         * opt accessors, so missing or mistyped keys yield defaults, and the only JSONException
         * source is parsing the string itself.
         */
        class ListingParser {

            /**
             * Brand flag, categories, phone numbers, media and deals come from the first advert
             * only; phone, location, address and review info come from the top level. Without an
             * advert these stay empty and the id ends with an empty unique part.
             */
            private YMAListing parseListing(String natId, String name, String json)
                    throws JSONException {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject adv = firstAdvert(jsonObject);
                String uniqueId = adv != null ? adv.optString("uniqueadvertid") : "";
                // For natId "123" and uniqueId "A9" this gives "uk_123_A9".
                String listingId = makeListingId(natId, uniqueId);
                Logger.info(TAG, "made listing id for  " + name + " listingId " + listingId);

                List<YMACategory> categories = Collections.emptyList();
                List<YMAPhoneNumber> phoneNumbers = Collections.emptyList();
                List<YMAMedia> media = Collections.emptyList();
                List<YMADeal> deals = Collections.emptyList();
                // The top-level tel_num becomes the primary phone number; the advert's telephone
                // list is kept separately in phoneNumbers.
                String phoneNumber = jsonObject.optString("tel_num");
                boolean ukBrand = false;
                Location location = parseLocation(jsonObject);
                YMAAddress postalAddress = parseAddress(jsonObject);
                ReviewInfo reviewInfo = parseReviewInfo(jsonObject);

                if (adv != null) {
                    ukBrand = adv.optBoolean("premium");
                    categories = parseCategories(adv);
                    phoneNumbers = parsePhoneNumbers(adv);
                    media = parseMedia(adv);
                    deals = parseDeals(adv);
                }
                // The first parsed category serves as the primary one; no categories gives null.
                YMACategory category = categories.isEmpty() ? null : categories.get(0);
                YMAMedia logo = pickLogoMedia(media);
                String placeTerms = "";
                String sponsorTerms = "";
                Map<YMAUrlLink.UrlType, List<YMAUrlLink>> urlLinks = Collections.emptyMap();
                List<YMAEmailAddress> emailAddresses = Collections.emptyList();
                Set<PaymentMethod> payments = Collections.emptySet();
                List<String> extendedCategories = Collections.emptyList();
                List<String> brands = Collections.emptyList();
                List<String> keywords = Collections.emptyList();
                String territory = null;
                // The nulls, empty strings and empty collections fill fields the legacy JSON does
                // not carry.
                return new YMAListing(true, listingId, name, phoneNumber, category,
                        location, postalAddress, natId, placeTerms, ukBrand, urlLinks,
                        emailAddresses, phoneNumbers, categories, extendedCategories, brands, media, logo,
                        null, sponsorTerms, "", keywords, payments, deals, null, reviewInfo);
            }

            /**
             * Reads the top-level "address" object; each missing part gets optString's
             * empty-string default, and a missing object gives null.
             */
            private YMAAddress parseAddress(JSONObject jsonObject) {
                JSONObject geo = jsonObject.optJSONObject("address");
                return geo == null ? null : new YMAAddress(
                        geo.optString("address1"),
                        geo.optString("address2"),
                        geo.optString("post_town"),
                        geo.optString("locality"),
                        geo.optString("county"),
                        geo.optString("post_code"),
                        geo.optString("country"));
            }

            private Location parseLocation(JSONObject jsonObject) {
                JSONObject geo = jsonObject.optJSONObject("location");
                // NaN marks a missing coordinate, so a location with only "lat" keeps NaN for
                // longitude rather than 0.
                return geo == null ? null : new Location(
                        geo.optDouble("lat", Double.NaN),
                        geo.optDouble("lon", Double.NaN));
            }

            private ReviewInfo parseReviewInfo(JSONObject jsonObject) {
                JSONObject flags = jsonObject.optJSONObject("flags");
                // Reviews count as suppressed only when a "flags" object exists and its
                // reviews_suppressed is true.
                boolean suppressReviews = flags != null ? flags.optBoolean("reviews_suppressed") : false;
                int ratingCount = jsonObject.optInt("ratingcount");
                // A missing average rating comes back from optDouble as NaN, which survives the
                // float cast; missing counts become 0.
                float rating = (float) jsonObject.optDouble("averagerating");
                int reviewCount = jsonObject.optInt("reviewcount");
                return new ReviewInfo(suppressReviews, rating, ratingCount, reviewCount, null);
            }

            /**
             * The whole value, zone included, is parsed with the given pattern.
             */
            private Calendar parseCalendar(String dateTime) {
                // A null input returns null without calling the parser.
                return dateTime != null ? CalendarUtils.parseDate(dateTime,
                        "yyyy-MM-dd'T'HH:mm:ssZ") : null;
            }

            /**
             * Walks deals.deal[]; a missing object or array yields an empty list, and entries that
             * are not objects are skipped.
             */
            private List<YMADeal> parseDeals(JSONObject jsonObject) {
                List<YMADeal> deals = new ArrayList<YMADeal>();

                JSONObject dns = jsonObject.optJSONObject("deals");
                if (dns == null) {
                    return deals;
                }

                JSONArray arr = dns.optJSONArray("deal");
                if (arr == null) {
                    return deals;
                }

                int length = arr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = arr.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    Calendar startDate = parseCalendar(object.optString("start"));
                    Calendar endDate = parseCalendar(object.optString("end"));
                    // Codes other than 15 and 16, including a missing type read as 0, give a null
                    // type.
                    YMADeal.DealType type = toDealType(object.optInt("type"));
                    deals.add(new YMADeal(
                            object.optString("id"),
                            object.optString("title"),
                            object.optString("description"),
                            object.optString("display_code"),
                            object.optString("issuing_criteria_url"),
                            object.optString("external_image_url"),
                            startDate,
                            endDate,
                            object.optString("redeem_url"),
                            type));
                }
                return deals;
            }

            private YMADeal.DealType toDealType(int typeCode) {
                YMADeal.DealType type = null;
                switch (typeCode) {
                    case 15:
                        type = YMADeal.DealType.ONLINE;
                        break;
                    case 16:
                        type = YMADeal.DealType.IN_STORE;
                        break;
                    default:
                        break;
                }
                return type;
            }

            /**
             * The logo is the first YMAImage whose usage equals "logo" ignoring case, so "Logo"
             * matches. Other media never count as the logo but can still be the first-item
             * fallback.
             */
            private YMAMedia pickLogoMedia(List<YMAMedia> mediaCollection) {
                // Return logo otherwise first of any media collection or null
                if (mediaCollection != null) {
                    for (YMAMedia media : mediaCollection) {
                        if (media instanceof YMAImage) {
                            YMAImage image = (YMAImage) media;
                            if (StringUtils.equalsIgnoreCase("logo", image.getUsage())) {
                                return media;
                            }
                        }
                    }
                    if (mediaCollection.size() > 0) {
                        return mediaCollection.get(0);
                    }
                }
                return null;
            }

            /**
             * Walks images.image[]; each object entry becomes a YMAImage, with a link only when
             * "weblink" is present as an object.
             */
            private List<YMAMedia> parseMedia(JSONObject jsonObject) {
                List<YMAMedia> mediaCollection = new ArrayList<YMAMedia>();
                JSONObject obj = jsonObject.optJSONObject("images");
                if (obj == null) {
                    return mediaCollection;
                }
                JSONArray jarray = obj.optJSONArray("image");
                if (jarray == null) {
                    return mediaCollection;
                }
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject imgObj = jarray.optJSONObject(i);
                    if (imgObj == null) {
                        continue;
                    }
                    YMAUrlLink link = null;
                    if (imgObj.has("weblink")) {
                        JSONObject linkObj = imgObj.optJSONObject("weblink");
                        if (linkObj != null) {
                            link = new YMAUrlLink(
                                    linkObj.optString("url"),
                                    linkObj.optString("display_url"));
                        }
                    }
                    mediaCollection.add(new YMAImage(imgObj.optBoolean("resizable"),
                            link, imgObj.optString("usage")));
                }
                // Returns a fresh copy of the list built above.
                return new ArrayList<YMAMedia>(mediaCollection);
            }

            /**
             * Walks telephone_numbers.telephone[], keeping prefix and number as separate strings;
             * missing containers give an empty list.
             */
            private List<YMAPhoneNumber> parsePhoneNumbers(JSONObject jsonObject) {
                List<YMAPhoneNumber> phoneNumbers = new ArrayList<YMAPhoneNumber>();
                JSONObject obj = jsonObject.optJSONObject("telephone_numbers");
                if (obj == null) {
                    return phoneNumbers;
                }
                JSONArray jarray = obj.optJSONArray("telephone");
                if (jarray == null) {
                    return phoneNumbers;
                }
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject phoneObj = jarray.optJSONObject(i);
                    if (phoneObj == null) {
                        continue;
                    }
                    phoneNumbers.add(new YMAPhoneNumber(
                            phoneObj.optString("prefix"),
                            phoneObj.optString("number")));
                }
                return phoneNumbers;
            }

            /**
             * Walks classifications.classification[]; a null advert, a missing container or an
             * entry that is not an object yields no category, and the count is kept as a string.
             */
            private List<YMACategory> parseCategories(JSONObject jsonObject) {
                List<YMACategory> categories = new ArrayList<YMACategory>();
                if (jsonObject == null) {
                    return categories;
                }
                JSONObject obj = jsonObject.optJSONObject("classifications");
                if (obj == null) {
                    return categories;
                }
                JSONArray jarray = obj.optJSONArray("classification");
                if (jarray == null) {
                    return categories;
                }
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject catObj = jarray.optJSONObject(i);
                    if (catObj == null) {
                        continue;
                    }
                    YMACategory category = new YMACategory(
                            catObj.optString("id"),
                            catObj.optString("name"),
                            catObj.optString("displayname"),
                            catObj.optString("param"),
                            catObj.optString("count"),
                            catObj.optString("type"));
                    categories.add(category);
                }
                return categories;
            }

            private String makeListingId(String nationalId, String uniqueId) {
                String countryCode = "uk";
                return countryCode + "_" + nationalId + "_" + uniqueId;
            }

            /**
             * Returns adverts.advert[0] when present, else null; optJSONObject also gives null
             * when that first entry is not an object.
             */
            private JSONObject firstAdvert(JSONObject jsonObject) {
                JSONObject adverts = jsonObject.optJSONObject("adverts");
                if (adverts != null) {
                    JSONArray advertsArray = adverts.optJSONArray("advert");
                    if (advertsArray != null && adverts.length() > 0) {
                        return advertsArray.optJSONObject(0);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Opens the existing legacy file only; onCreate and onUpgrade are empty, so no schema is
     * created or changed.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, SAVED_BIZ_DATABASE_NAME, null,
                    SAVED_BIZ_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

        }
    }

    /**
     * Pairs a legacy column name with its zero-based cursor index.
     */
    static class Column {
        private final String name;
        private final int index;

        public Column(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }
}
