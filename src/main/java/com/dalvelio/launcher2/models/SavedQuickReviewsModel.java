package com.dalvelio.launcher2.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.data.SavedQuickReview;

/**
 * SQLite store of quick reviews keyed by stable id. Writes keep one row per id by deleting before
 * inserting. Save and delete log their errors instead of throwing, so callers cannot see a
 * failure.
 */
public class SavedQuickReviewsModel {
    private static String logTag = SavedQuickReviewsModel.class.getName();

    DatabaseHelper dbHelper;

    /**
     * Columns in the database
     */
    enum Column {
        /**
         * Should always be the first column
         */
        COLUMN_STABLE_ID("StableId", 0),

        /**
         * The quick review rating
         */
        COLUMN_RATING("Rating", 1),

        /**
         * The saved quick review creation date
         */
        COLUMN_CREATION_DATE("creation_date", 2);

        /**
         * Column definitions used when creating the table.
         * The index of the array must match COLUMN_<NAME>#getColumnIndex
         */
        private static final String[] columnDefinitions = {
                COLUMN_STABLE_ID.getColumnName() + " TEXT",
                COLUMN_RATING.getColumnName() + " REAL",
                COLUMN_CREATION_DATE.getColumnName() + " INTEGER"
                };

        /**
         * The name of this column
         */
        private final String columnName;
        /**
         * The index, or ordinal, of this column in the table. The ordinal listedin this definition
         * must match the order of the column creation in {@link DatabaseHelper#onCreate(SQLiteDatabase)}
         */
        private final int columnIndex;

        Column(String columnName, int columnIndex) {
            this.columnName = columnName;
            this.columnIndex = columnIndex;
        }

        public String getColumnName() {
            return this.columnName;
        }

        /**
         * Used as a cursor index in getReview. This holds because that query projects the columns
         * in enum order; the table's leading _id column is not projected, so it shifts nothing.
         */
        public int getColumnIndex() {
            return this.columnIndex;
        }

        /**
         * Returns the shared array, not a copy; writing to it changes the next CREATE TABLE.
         */
        public static String[] getColumnDefinitions() {
            return columnDefinitions;
        }
    }

    public SavedQuickReviewsModel(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Saves the quick review, replacing any saved quick review with the same stableId
     * @param quickReview The quick review to save
     */
    public void saveQuickReview(SavedQuickReview quickReview) {
        try {
            // Delete and insert are separate statements. If the insert fails after the delete, the
            // previous review for this id is gone.
            deleteReview(quickReview.getStableId());
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Column.COLUMN_STABLE_ID.getColumnName(), quickReview.getStableId());
            values.put(Column.COLUMN_RATING.getColumnName(), quickReview.getRating());
            values.put(Column.COLUMN_CREATION_DATE.getColumnName(), quickReview.getCreationDate());

            db.insert("savedquickreviews", null, values);
        }
        catch (Exception e) {
            Logger.error(logTag, "SaveQuickReview", e);
        }
    }

    /**
     * Delete a quick review given its stableId
     */
    public void deleteReview(String stableId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // String.valueOf turns a null id into the text "null", which is then matched
            // literally.
            db.execSQL("DELETE FROM savedquickreviews WHERE " + Column.COLUMN_STABLE_ID.getColumnName() + " = ?",
                    new Object[] { String.valueOf(stableId) });
        }
        catch (Exception e) {
            Logger.error(logTag, "deleteQuickReview", e);
        }
    }

    /**
     * Return the quick review saved or null if there aren't any saved quick review with the given stableId
     */
    public SavedQuickReview getReview(String stableId) {
        SavedQuickReview result = null;
        // Opening the database and running the query happen outside the try, so their failures
        // propagate. Only errors while reading the cursor are logged, and then null is returned.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = Column.COLUMN_STABLE_ID.getColumnName() + " = ?";
        Cursor cursor = db.query("savedquickreviews", new String[] { Column.COLUMN_STABLE_ID.getColumnName(), Column.COLUMN_RATING.getColumnName(),
                Column.COLUMN_CREATION_DATE.getColumnName() },
                selection,
                new String[] { String.valueOf(stableId) }, null, null, null);
        try {
            // Quick review not found
            if(!cursor.moveToFirst()){
                return result;
            }

            // Rating is stored as REAL and narrowed back to float. With several rows for one id,
            // the first is used.
            result = new SavedQuickReview(cursor.getString(Column.COLUMN_STABLE_ID.getColumnIndex()),
                    (float)cursor.getDouble(Column.COLUMN_RATING.getColumnIndex()),
                    cursor.getLong(Column.COLUMN_CREATION_DATE.getColumnIndex()));
        }
        catch (Exception e) {
            Logger.error(logTag, "getQuickReview", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this runs onUpgrade, which deletes every saved review.
         */
        private static final int DATABASE_VERSION = 1;

        private static final String SAVED_QUICKREVIEWS_TABLE = "savedquickreviews";

        DatabaseHelper(Context context) {
            super(context, "saved_quick_reviews.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + SAVED_QUICKREVIEWS_TABLE + " (_id INTEGER PRIMARY KEY, "
                    + StringUtils.join(",  ", Column.getColumnDefinitions())
                    + ")"
            );

        }

        /**
         * Upgrades the database by dropping the table and creating it again
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.warn(SavedQuickReviewsModel.logTag,
                    "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // No migration: the table is rebuilt from the current Column definitions, so adding a
            // column needs a version bump and loses existing rows.
            db.execSQL("DROP TABLE IF EXISTS " + SAVED_QUICKREVIEWS_TABLE);

            onCreate(db);
        }
    }

}
