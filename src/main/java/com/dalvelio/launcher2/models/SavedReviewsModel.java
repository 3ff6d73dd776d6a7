/*
 * Stores reviews in a local SQLite table, keyed by a stable ID, through one process-wide instance
 * that owns the SQLiteOpenHelper. ReviewColumn holds the column names, their cursor positions and
 * their SQL types. The helper uses it to create the table, and the save and read methods use it to
 * map rows. Saving deletes any earlier row for the same ID before inserting. Reading returns the
 * first matching row, or null. Every database error is logged and swallowed, so callers never see
 * an exception from these methods.
 */
package com.dalvelio.launcher2.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.data.SavedReview;

public class SavedReviewsModel {

	private static SavedReviewsModel instance;
	
	private static String TAG = SavedReviewsModel.class.getName();
	
	private Context context;
	
	private SavedReviewsDbHelper dbHelper;
	
	/**
	 * Created on the first call and reused afterwards, so every caller shares one helper and
	 * therefore one database.
	 */
	public static SavedReviewsModel getInstance() {
		if (instance == null) {
			instance = new SavedReviewsModel();
		}
		
		return instance;
	}
	
	private SavedReviewsModel() {
		context = YellApplication.getAppContext();
		
		dbHelper = new SavedReviewsDbHelper(context);
	}
	
	public void saveReview(SavedReview review) {
		try {
			// Deleting first keeps at most one row per stable ID for saves made here, because the
			// table has no unique constraint on StableId. A second save of the same ID replaces
			// the first rather than adding a duplicate.
			deleteReview(review.getStableId());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			ContentValues cv = new ContentValues();
			
			cv.put(ReviewColumn.COLUMN_STABLE_ID.getColumnName(), review.getStableId());
			cv.put(ReviewColumn.COLUMN_CONTENT.getColumnName(), review.getContent());
			cv.put(ReviewColumn.COLUMN_TITLE.getColumnName(), review.getTitle());
			// Rating goes into the REAL column and is read back by getReview through getDouble,
			// then cast to float.
			cv.put(ReviewColumn.COLUMN_RATING.getColumnName(), Float.valueOf(review.getRating()));
			
			db.insert("savedreviews", null, cv);
		} catch (Exception ex) {
			Logger.error(TAG, "saveReview", ex);
		}
	}
	
	public void deleteReview(String stableId) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			String deleteSQL = "DELETE FROM savedreviews WHERE " +
							   ReviewColumn.COLUMN_STABLE_ID.getColumnName() + " = ?";
			
			// The stable ID is bound as a parameter rather than concatenated into the SQL text.
			db.execSQL(deleteSQL, new Object[] {stableId});
		} catch (Exception ex) {
			Logger.error(TAG, "deleteReview", ex);
		}
	}
	
	public SavedReview getReview(String stableId) {
		Cursor cursor = null;
		SavedReview savedReview = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			String whereSQL = ReviewColumn.COLUMN_STABLE_ID.getColumnName() + " = ?";
			
			String[] projection = new String[] {
				ReviewColumn.COLUMN_STABLE_ID.getColumnName(),
				ReviewColumn.COLUMN_CONTENT.getColumnName(),
				ReviewColumn.COLUMN_TITLE.getColumnName(),
				ReviewColumn.COLUMN_RATING.getColumnName()
			};
			
			// The projection order matches the ReviewColumn indices 0 to 3, and the getColumnIndex
			// calls below depend on that. Reordering either one breaks the row mapping.
			cursor = db.query("savedreviews", projection, whereSQL, new String[] {stableId}, null, null, null);
			
			if (cursor.moveToFirst()) {
				// Arguments go in as stable ID, title, content, rating, which is not the column
				// order.
				savedReview = new SavedReview(
						cursor.getString(ReviewColumn.COLUMN_STABLE_ID.getColumnIndex()),
						cursor.getString(ReviewColumn.COLUMN_TITLE.getColumnIndex()),
						cursor.getString(ReviewColumn.COLUMN_CONTENT.getColumnIndex()),
						(float)cursor.getDouble(ReviewColumn.COLUMN_RATING.getColumnIndex()));
			}
		} catch (Exception ex) {
			Logger.error(TAG, "getReview", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Null when no row matches or when the query threw.
		return savedReview;
	}
	
	enum ReviewColumn {
		COLUMN_STABLE_ID("StableId", 0),
		COLUMN_CONTENT("Content", 1),
		COLUMN_TITLE("Title", 2),
		COLUMN_RATING("Rating", 3);
		
		/**
		 * Filled by the static block, which runs after all four constants are initialised, so its
		 * getColumnName calls see real values.
		 */
		private static final String[] columnDefinitions;
		
		static {
			columnDefinitions = new String[] {COLUMN_STABLE_ID.getColumnName() + " TEXT",
											  COLUMN_CONTENT.getColumnName() + " TEXT",
											  COLUMN_TITLE.getColumnName() + " TEXT",
											  COLUMN_RATING.getColumnName() + " REAL"};
		}
		
		private final String columnName;
		private final int columnIndex;
		
		private ReviewColumn(final String columnName, final int columnIndex) {
			this.columnName = columnName;
			this.columnIndex = columnIndex;
		}

		public String getColumnName() {
			return columnName;
		}

		public int getColumnIndex() {
			return columnIndex;
		}
		
		public static String[] getColumnDefinitions() {
			return columnDefinitions;
		}
	}
	
	static class SavedReviewsDbHelper extends SQLiteOpenHelper {
	    SavedReviewsDbHelper(final Context context) {
	        // Raising the version number makes SQLiteOpenHelper call onUpgrade on databases
	        // created with an older version.
	        super(context, "saved_reviews.db", null, 2);
	    }

	    @Override
	    public void onCreate(final SQLiteDatabase db) {
	        // _id is the SQLite row key, and the four columns follow in ReviewColumn order, e.g.
	        // "StableId TEXT,  Content TEXT,  Title TEXT,  Rating REAL".
	        db.execSQL("CREATE TABLE savedreviews (_id INTEGER PRIMARY KEY, " + 
	        		   StringUtils.join(",  ", ReviewColumn.getColumnDefinitions()) + ")");
	    }

	    @Override
	    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	        Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to "
	                + newVersion + ", which will destroy all old data");
	        // Any version change drops every saved review, then onCreate rebuilds an empty table.
	        db.execSQL("DROP TABLE IF EXISTS savedreviews");
	        onCreate(db);
	    }
	}
}
