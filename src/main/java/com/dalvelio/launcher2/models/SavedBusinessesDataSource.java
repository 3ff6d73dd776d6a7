/*
 * Keeps a user's favourite and history businesses in one SQLite table, one row per saved entry,
 * tagged by type. Simple listing fields go in their own columns, and each list field (links,
 * emails, phones, categories, media, deals, review) goes in as JSON text. Saving goes through
 * saveBusiness: it removes any row with the same type and stable ID, makes room in a full history,
 * then inserts a row built by toContentValues. Reading goes through readSavedList, which turns
 * each row back into a listing with readListing and the jsonTo* decoders. The Column enum defines
 * both the table schema and the keys used to read and write, and each ToJson/jsonTo* pair must use
 * the same JSON keys.
 */
package com.dalvelio.launcher2.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.CalendarUtils;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.JsonUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.datamodel.PaymentMethod;
import com.dalvelio.ymaclient.datamodel.ReviewInfo;
import com.dalvelio.ymaclient.datamodel.YMAAddress;
import com.dalvelio.ymaclient.datamodel.YMACategory;
import com.dalvelio.ymaclient.datamodel.YMADeal;
import com.dalvelio.ymaclient.datamodel.YMADeal.DealType;
import com.dalvelio.ymaclient.datamodel.YMAEmailAddress;
import com.dalvelio.ymaclient.datamodel.YMAImage;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.YMAListingUserTracking;
import com.dalvelio.ymaclient.datamodel.YMAMedia;
import com.dalvelio.ymaclient.datamodel.YMAPhoneNumber;
import com.dalvelio.ymaclient.datamodel.YMAReview;
import com.dalvelio.ymaclient.datamodel.YMAUrlLink;
import com.dalvelio.ymaclient.datamodel.YMAUrlLink.UrlType;
import com.dalvelio.ymaclient.datamodel.YMAVideo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own DatabaseHelper, but every helper opens the same named database file,
 * so separate instances see the same rows.
 */
public class SavedBusinessesDataSource {

	private static final String TAG = SavedBusinessesDataSource.class.getName();

	/**
	 * Changing this name makes the helper create a new, empty database in a different file; rows
	 * in the old file are no longer read.
	 */
	private static final String DATABASE_NAME = "saved_biz2.db";
	private static final String DATABASE_TABLE = "savedbusinesses";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade migrates
	 * only from version 1 in place, so any new version needs its own branch there.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * saveBusiness evicts the oldest history row only when the count equals this value exactly, so
	 * each new entry keeps history at 50.
	 */
	private static final int MAX_HISTORY_ENTRIES = 50;
	/**
	 * Only addFavourite enforces this limit, through canAddFavourite; saveBusiness and addAll with
	 * FAVOURITE insert whatever the count.
	 */
	private static final int MAX_FAVOURITE_ENTRIES = 25;

	/**
	 * Column names and their types
	 */
	enum Column {
		/** System time when the row was inserted */
		DATE("Dt", "INTEGER"),
		/** Saved entry type code (see SavedBusinessType) */
		TYPE("Type", "INTEGER"),
		/** Stable ID of the listing */
		STABLE_ID("StableId", "TEXT"),
		/** ID of the listing */
		LISTING_ID("ListingId", "TEXT"),
		/** Name of the listing */
		NAME("Name", "TEXT"),
		/** Telephone number of the listing */
		TEL_NUM("TelNum", "TEXT"),
		/** First line of the listing address */
		ADDRESS_1("Address1", "TEXT"),
		/** Second line of the listing address */
		ADDRESS_2("Address2", "TEXT"),
		/** Locality part of the listing address */
		LOCALITY("Locality", "TEXT"),
		/** Town part of the listing address */
		TOWN("PostTown", "TEXT"),
		/** Region part of the listing address */
		REGION("County", "TEXT"),
		/** Postcode part of the listing address */
		POSTCODE("Postcode", "TEXT"),
		/** Country part of the listing address */
		COUNTRY("Country", "TEXT"),
		/** id of listing category */
		CATEGORY_ID("CategoryID", "TEXT"),
		/** name of listing category */
		CATEGORY_NAME("CategoryName", "TEXT"),
		/** display name of listing category */
		CATEGORY_DISPLAY_NAME("CategoryDisplayName", "TEXT"),
		/** Total count of listing ratings (includes those without reviews) */
		RATING_COUNT("RatingCount", "INTEGER"),
		/** Total count of listing reviews (only includes those with reviews) */
		REVIEW_COUNT("ReviewCount", "INTEGER"),
		/** Average rating for the listing */
		AVERAGE_RATING("AverageRating", "FLOAT"),
		/** Indicates whether reviews should be suppressed */
		REVIEWS_SUPPRESSED("ReviewsSuppressed", "INTEGER"),
		/** Json-encoded review details */
		REVIEW("Review", "TEXT"),
		/** Indicates whether there is data coverage for the listing */
		COVERAGE("Coverage", "INTEGER"),
		/** User tracking prop15 */
		TRACKING_PROP_15("TrackingProp15", "TEXT"),
		/** User tracking prop16 */
		TRACKING_PROP_16("TrackingProp16", "TEXT"),
		/** User tracking prop17 */
		TRACKING_PROP_17("TrackingProp17", "TEXT"),
		/** User tracking prop18 */
		TRACKING_PROP_18("TrackingProp18", "TEXT"),
		/** User tracking prop19 */
		TRACKING_PROP_19("TrackingProp19", "TEXT"),
		/** User tracking prop21 */
		TRACKING_PROP_21("TrackingProp21", "TEXT"),
		/** User tracking prop42 */
		TRACKING_PROP_42("TrackingProp42", "TEXT"),
		/** Longitude of the listing location, if known */
		LONGITUDE("Longitude", "DOUBLE"),
		/** Latitude of the listing location, if known */
		LATITUDE("Latitude", "DOUBLE"),
		/** Flag indicating if longitude and latitude are known */
		HAS_LOCATION("HasLocation", "INTEGER"),
		/** Flag indicating if the business has a logo */
		HAS_LOGO("HasLogo", "INTEGER"),
		/** Flag indicating if the logo is resizable */
		LOGO_RESIZEABLE("LogoResizeable", "INTEGER"),
		/** Url link to the business logo */
		LOGO_URL_LINK("LogoUrlLink", "TEXT"),
		/** Use of the business logo */
		LOGO_USAGE("LogoUsage", "TEXT"),
		/** Order of relevance of the business logo */
		LOGO_ORDER("LogoOrder", "INTEGER"),
		/** Json-encoded list of web links for the business */
		WEB_LINKS_LIST("WebLinksList", "TEXT"),
		/** Json-encoded list of email addresses for the business */
		EMAIL_ADDRESSES_LIST("EmailAddressesList", "TEXT"),
		/** Json-encoded list of phone numbers for the business */
		PHONE_NUMBERS_LIST("PhoneNumbersList", "TEXT"),
		/** URL to use for sharing */
		SHARE_URL("ShareUrl", "TEXT"),
		/** Bullet points */
		BULLETS("Bullets", "TEXT"),
		/** Free texts */
		FREE_TEXTS("FreeTexts", "TEXT"),
		/** Business functions for the business */
		BUSINESS_FUNCTIONS("BusinessFunctions", "TEXT"),
		/** Call to action for the business */
		CALL_TO_ACTION("CallToAction", "TEXT"),
		/** Description of the business */
		DESCRIPTION("Description", "TEXT"),
		/** Json-encoded list of categories for the business */
		CATEGORIES_LIST("CategoriesList", "TEXT"),
		/** Json-encoded list of media for the business */
		MEDIA_ARRAY("MediaArray", "TEXT"),
		/** Json-encoded list of deals for the business */
		DEALS("Deals", "TEXT");

		/**
		 * key is the SQL column name used in every query, and sqlType is read only by
		 * buildColumnDefinitions. A constant added here appears only in newly created tables, so
		 * existing databases need a version bump and an ALTER step in onUpgrade before reads can
		 * find the column.
		 */
		private final String key;
		private final String sqlType;

		private Column(String key, String sqlType) {
			this.key = key;
			this.sqlType = sqlType;
		}

		public String getKey() {
			return key;
		}

	}

	/**
	 * Both kinds share the table and differ only in the TYPE column, so one listing can be stored
	 * twice, once as a favourite and once as history.
	 */
	public enum SavedBusinessType {
		FAVOURITE(0), HISTORY(1);

		/**
		 * This number is written to every row; changing it for an existing constant leaves old
		 * rows unmatched by every type query.
		 */
		private final int dbValue;

		private SavedBusinessType(int i) {
			dbValue = i;
		}

		public int getDbValue() {
			return dbValue;
		}
	};

	DatabaseHelper dbHelper;

	/**
	 * Building the helper does not open the database; SQLiteOpenHelper opens or creates it on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	public SavedBusinessesDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Counts FAVOURITE rows and allows another while fewer than 25 exist. Because getSavedCount
	 * returns 0 on a query error, a failed count still allows the add.
	 */
	boolean canAddFavourite() {
		return getSavedCount(SavedBusinessType.FAVOURITE) < MAX_FAVOURITE_ENTRIES;
	}

	/**
	 * Reports whether a row exists with this listing's stable ID and the given type. The type
	 * value is written into the SQL as a number, and the ID is passed as a bound argument.
	 */
	public boolean isSavedAsType(YMAListing business, SavedBusinessType type) {
		String id = business.getStableId();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.query(DATABASE_TABLE, new String[] { Column.STABLE_ID.getKey() }, Column.STABLE_ID.getKey()
					+ " = ? AND " + Column.TYPE.getKey() + " = " + type.getDbValue(), new String[] { String.valueOf(id) }, null, null, null);
			try {
				// Any non-zero row count means saved, so duplicate rows still give true.
				return cursor.getCount() != 0;
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			// A query error is logged and reported as not saved.
			Logger.error(TAG, "isFavourite failed", e);
			return false;
		}
	}

	/**
	 * Public check for callers; saveBusiness itself does not consult it and evicts the oldest
	 * entry instead.
	 */
	public boolean canAddHistory() {
		return getSavedCount(SavedBusinessType.HISTORY) < MAX_HISTORY_ENTRIES;
	}

	/**
	 * Saves the entries in list order, each with its own timestamp, so under BY_TIME the last
	 * entry usually sorts first; entries written in the same millisecond have no defined order.
	 * Favourite entries skip the 25-entry limit here.
	 */
	public void addAll(SavedBusinessType type, List<YMAListing> entries) {
		for (final YMAListing business : entries) {
			saveBusiness(type, business);
		}
	}

	/**
	 * The result reflects only the limit check, not saveBusiness's own return value. With 25
	 * favourites, re-adding one that is already saved is refused even though saveBusiness would
	 * only replace it.
	 */
	public boolean addFavourite(YMAListing business) {
		boolean result = false;
		if (canAddFavourite()) {
			saveBusiness(SavedBusinessType.FAVOURITE, business);
			result = true;
		}
		return result;
	}

	/**
	 * There is no limit check here; saveBusiness evicts the oldest history entry when history is
	 * full.
	 */
	public void addHistory(YMAListing business) {
		saveBusiness(SavedBusinessType.HISTORY, business);
	}

	public void removeFavourite(YMAListing business) {
		removeBusiness(SavedBusinessType.FAVOURITE, business);
	}

	public void removeHistory(YMAListing business) {
		removeBusiness(SavedBusinessType.HISTORY, business);
	}

	/**
	 * Finds the ROWIDs of rows matching type and stable ID and deletes only the first, so one call
	 * removes one copy. saveBusiness relies on this to drop the previous copy before inserting a
	 * fresh one.
	 */
	public void removeBusiness(SavedBusinessType type, YMAListing business) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Cursor cursor = db.query(DATABASE_TABLE, new String[] { "ROWID" }, Column.TYPE.getKey() + "=" + type.getDbValue() + " AND "
					+ Column.STABLE_ID.getKey() + "=?", new String[] { String.valueOf(business.getStableId()) }, null, null, null);
			try {
				// When nothing matches, the call does nothing.
				if (cursor.moveToFirst()) {
					// delete first matching row
					db.delete(DATABASE_TABLE, "ROWID=" + cursor.getLong(0), null);
				}
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			// Errors are logged and not rethrown, so callers cannot tell whether a row was
			// removed.
			Logger.error(TAG, "removeBusiness failed", e);
		}
	}

	/**
	 * Uses a count(*) query. Unlike the other readers it has no catch, so database errors reach
	 * the caller.
	 */
	public boolean hasBusinessesOfType(SavedBusinessType type) {
		boolean hasFavourites = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from " + DATABASE_TABLE + " where " + Column.TYPE.getKey() + " = " + type.getDbValue(),
				null);
		try {
			if (!cursor.moveToFirst()) {
				return hasFavourites;
			}
			// Any positive count means at least one row of the type exists.
			hasFavourites = cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
		return hasFavourites;
	}

	/**
	 * Reads every history ROWID, then deletes the rows one at a time while walking the cursor.
	 * There is no transaction or catch, so an error part way through leaves the remaining rows and
	 * reaches the caller. Favourite rows are never touched.
	 */
	public void clearHistory() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { "ROWID" },
				Column.TYPE.getKey() + "=" + SavedBusinessType.HISTORY.getDbValue(), null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					db.delete(DATABASE_TABLE, "ROWID=" + cursor.getLong(0), null);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Add a favourite or history entry
	 * 
	 * @param type
	 *            favourite or history
	 * @param business
	 *            Business details
	 */
	public boolean saveBusiness(SavedBusinessType type, YMAListing business) {
		// Removing first makes a save act as move-to-front: the new row gets a fresh DATE and
		// sorts first under BY_TIME. It also means the count below is taken after the old copy is
		// gone, so re-saving an entry already in a full history does not evict another.
		removeBusiness(type, business);
		// removeBusiness sits outside this try because it catches its own runtime errors.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			if (type == SavedBusinessType.HISTORY) {
				int count = getSavedCount(SavedBusinessType.HISTORY);
				// Worked case: with 50 history rows, saving a new listing finds a count of 50,
				// removes the oldest (down to 49), then inserts (back to 50). A count above 50
				// does not match and evicts nothing.
				if (count == MAX_HISTORY_ENTRIES) {
					// BY_TIME sorts by DATE descending, so lastElement is the oldest row. If that
					// read fails and returns an empty vector, lastElement throws
					// NoSuchElementException; the catch below logs it and nothing is inserted.
					Vector<YMAListing> favourites = readSavedList(type, HistoryFavouritesSortOrder.BY_TIME);
					removeBusiness(SavedBusinessType.HISTORY, favourites.lastElement());
				}
			}
			// result becomes true once insert returns without throwing; its row-ID return value is
			// not read.
			db.insert(DATABASE_TABLE, null, toContentValues(type, business));
			result = true;
		} catch (RuntimeException e) {
			Logger.error(TAG, "saveBusiness failed", e);
		}
		return result;
	}

	/**
	 * Builds one row. A missing sub-object leaves its columns unset, so they are stored as NULL,
	 * and a list is written only when it is non-empty, so null and empty lists both read back as
	 * empty.
	 */
	private ContentValues toContentValues(SavedBusinessType type, YMAListing listing) {
		final ContentValues ret = new ContentValues();
		// The wall-clock insert time is the key for BY_TIME ordering and history eviction.
		ret.put(Column.DATE.getKey(), Long.valueOf(System.currentTimeMillis()));
		ret.put(Column.TYPE.getKey(), Integer.valueOf(type.getDbValue()));
		ret.put(Column.STABLE_ID.getKey(), listing.getStableId());
		ret.put(Column.LISTING_ID.getKey(), listing.getListingId());
		ret.put(Column.NAME.getKey(), listing.getCompanyName());
		ret.put(Column.TEL_NUM.getKey(), listing.getTelephoneNumber());
		// Without an address the seven address columns stay NULL, and readAddress still builds an
		// address object, with null fields.
		if (null != listing.getAddress()) {
			final YMAAddress address = listing.getAddress();
			ret.put(Column.ADDRESS_1.getKey(), address.getAddress1());
			ret.put(Column.ADDRESS_2.getKey(), address.getAddress2());
			ret.put(Column.LOCALITY.getKey(), address.getLocality());
			ret.put(Column.TOWN.getKey(), address.getTown());
			ret.put(Column.REGION.getKey(), address.getRegion());
			ret.put(Column.POSTCODE.getKey(), address.getPostCode());
			ret.put(Column.COUNTRY.getKey(), address.getCountry());
		}
		// Holds only the primary category; the full list goes to CATEGORIES_LIST further down.
		if (null != listing.getCategory()) {
			ret.put(Column.CATEGORY_ID.getKey(), listing.getCategory().getId());
			ret.put(Column.CATEGORY_NAME.getKey(), listing.getCategory().getName());
			ret.put(Column.CATEGORY_DISPLAY_NAME.getKey(), listing.getCategory().getDisplayName());
		}
		// Without review info these columns stay NULL, which the cursor getters read back as 0,
		// 0.0 and false.
		if (null != listing.getReviewInfo()) {
			ret.put(Column.RATING_COUNT.getKey(), Integer.valueOf(listing.getReviewInfo().getRatingCount()));
			ret.put(Column.REVIEW_COUNT.getKey(), Integer.valueOf(listing.getReviewInfo().getReviewCount()));
			ret.put(Column.AVERAGE_RATING.getKey(), Float.valueOf(listing.getReviewInfo().getAverageRating()));
			// Booleans are stored as 1 or 0 because getBooleanColumn treats only the value 1 as
			// true.
			ret.put(Column.REVIEWS_SUPPRESSED.getKey(), Integer.valueOf(listing.getReviewInfo().isReviewsSuppressed() ? 1 : 0));
			if (null != listing.getReviewInfo().getReview()) {
				final String reviewJson = reviewToJson(listing.getReviewInfo().getReview());
				ret.put(Column.REVIEW.getKey(), reviewJson);
			}
		}
		ret.put(Column.COVERAGE.getKey(), Integer.valueOf(listing.hasCoverage() ? 1 : 0));
		final YMAListingUserTracking userTracking = listing.getListingUserTracking();
		if (userTracking != null) {
			ret.put(Column.TRACKING_PROP_15.getKey(), userTracking.getProp15());
			ret.put(Column.TRACKING_PROP_16.getKey(), userTracking.getProp16());
			ret.put(Column.TRACKING_PROP_17.getKey(), userTracking.getProp17());
			ret.put(Column.TRACKING_PROP_18.getKey(), userTracking.getProp18());
			ret.put(Column.TRACKING_PROP_19.getKey(), userTracking.getProp19());
			ret.put(Column.TRACKING_PROP_21.getKey(), userTracking.getProp21());
			ret.put(Column.TRACKING_PROP_42.getKey(), userTracking.getProp42());
		}
		boolean hasLocation = false;
		final Location location = listing.getLocation();
		// Coordinates are written only for a valid location. The HAS_LOCATION flag lets
		// readLocation return Location.INVALID, not a location at 0,0 built from NULL columns.
		if ((location != null) && location.isValid()) {
			ret.put(Column.LATITUDE.getKey(), Double.valueOf(location.getLatitude()));
			ret.put(Column.LONGITUDE.getKey(), Double.valueOf(location.getLongitude()));
			hasLocation = true;
		}
		ret.put(Column.HAS_LOCATION.getKey(), Integer.valueOf(hasLocation ? 1 : 0));
		boolean hasLogo = false;
		final YMAMedia logoMedia = listing.getLogo();
		// A logo is stored only when it is an image with a URL. Videos and images without a URL
		// give HAS_LOGO 0, and readLogo then returns null. The logo's display string is not
		// stored.
		if ((logoMedia != null) && (logoMedia instanceof YMAImage)) {
			final YMAImage logo = (YMAImage) logoMedia;
			if (logo.getUrl() != null) {
				ret.put(Column.LOGO_RESIZEABLE.getKey(), Integer.valueOf(logo.isResizable() ? 1 : 0));
				ret.put(Column.LOGO_URL_LINK.getKey(), logo.getUrl().getUrlString());
				ret.put(Column.LOGO_USAGE.getKey(), logo.getUsage());
				hasLogo = true;
			}
		}
		ret.put(Column.HAS_LOGO.getKey(), Integer.valueOf(hasLogo ? 1 : 0));
		// Each list is written as JSON only when it has items. The matching jsonTo* decoder turns
		// a blank or NULL column into an empty collection.
		if (CollectionUtils.isNotEmpty(listing.getWebLinks())) {
			final String webLinksJson = webLinksToJson(listing.getWebLinks());
			ret.put(Column.WEB_LINKS_LIST.getKey(), webLinksJson);
		}
		if (CollectionUtils.isNotEmpty(listing.getEmailAddresses())) {
			final String emailAddresses = emailAddressesToJson(listing.getEmailAddresses());
			ret.put(Column.EMAIL_ADDRESSES_LIST.getKey(), emailAddresses);
		}
		if (CollectionUtils.isNotEmpty(listing.getTelephoneNumbers())) {
			final String phoneNumbers = phoneNumbersToJson(listing.getTelephoneNumbers());
			ret.put(Column.PHONE_NUMBERS_LIST.getKey(), phoneNumbers);
		}
		ret.put(Column.SHARE_URL.getKey(), listing.getShareUrl());
		if (CollectionUtils.isNotEmpty(listing.getBullets())) {
			final String bullets = stringListToJson(listing.getBullets());
			ret.put(Column.BULLETS.getKey(), bullets);
		}
		if (CollectionUtils.isNotEmpty(listing.getFreetexts())) {
			final String freetexts = stringListToJson(listing.getFreetexts());
			ret.put(Column.FREE_TEXTS.getKey(), freetexts);
		}
		if (CollectionUtils.isNotEmpty(listing.getBusinessFunctions())) {
			final String businessFunctions = stringListToJson(listing.getBusinessFunctions());
			ret.put(Column.BUSINESS_FUNCTIONS.getKey(), businessFunctions);
		}
		ret.put(Column.CALL_TO_ACTION.getKey(), listing.getCallToAction());
		ret.put(Column.DESCRIPTION.getKey(), listing.getDescription());
		// This is the listing's full category list, separate from the single category in the
		// CATEGORY_* columns.
		if (CollectionUtils.isNotEmpty(listing.getCategories())) {
			final String categories = categoriesToJson(listing.getCategories());
			ret.put(Column.CATEGORIES_LIST.getKey(), categories);
		}
		if (CollectionUtils.isNotEmpty(listing.getMedia())) {
			final String media = mediaToJson(listing.getMedia());
			ret.put(Column.MEDIA_ARRAY.getKey(), media);
		}
		if (CollectionUtils.isNotEmpty(listing.getDeals())) {
			final String deals = dealsToJson(listing.getDeals());
			ret.put(Column.DEALS.getKey(), deals);
		}

		return ret;
	}

	/**
	 * Convert review to json, with the creation timestamp stored as a formatted date-time string
	 */
	String reviewToJson(YMAReview review) {
		// Each field becomes one key of a flat object. jsonToReview reads the same keys back, so
		// both methods must change together.
		final JSONObject obj = new JSONObject();

		final String listingId = review.getListingId();
		final String reviewId = review.getReviewId();
		final String uId = review.getUserId();
		final Calendar creationTimestamp = review.getCreationTimeStamp();
		final String title = review.getTitle();
		final String content = review.getContent();
		final float rating = review.getRating();
		final String userName = review.getUserName();
		try {
			obj.put("review_listing_id", listingId);
			obj.put("review_review_id", reviewId);
			obj.put("review_user_id", uId);
			// jsonToReview reads the timestamp back with JsonUtils.optCalendar, so this string
			// format and that parser must agree.
			obj.put("review_creation_timestamp", CalendarUtils.toDateTimeString(creationTimestamp));
			obj.put("review_title", title);
			obj.put("review_content", content);
			// The float is widened to a double, and JSONObject.put throws JSONException for NaN or
			// infinite values.
			obj.put("review_rating", rating);
			obj.put("review_user_name", userName);
		} catch (JSONException e) {
			// On a JSON error the fields already put are kept, and the partial object is still
			// stored.
			Logger.warn(TAG, "failed to create json to store review in shortlist database", e);
		}
		// JSONObject.put with a null value removes the key, so a null field is absent here, and
		// optString on read gives an empty string for it.
		return obj.toString();
	}

	/**
	 * Returns null for a blank column or unparsable JSON. A missing key reads back as an empty
	 * string or, for the rating, 0.
	 */
	YMAReview jsonToReview(String reviewInfo) {
		YMAReview ret = null;
		if (!StringUtils.isBlank(reviewInfo)) {
			try {
				final JSONObject json = new JSONObject(reviewInfo);
				final String listingId = json.optString("review_listing_id");
				final String reviewId = json.optString("review_review_id");
				final String uId = json.optString("review_user_id");
				final Calendar creationTimestamp = JsonUtils.optCalendar(json, "review_creation_timestamp");
				final String title = json.optString("review_title");
				final String content = json.optString("review_content");
				final float rating = (float) json.optDouble("review_rating", 0);
				final String userName = json.optString("review_user_name");
				ret = new YMAReview(listingId, reviewId, uId, creationTimestamp, title, content, rating, userName);
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to create review from saved business database", e);
			}
		}
		return ret;
	}

	/**
	 * Produces a JSON array of the strings in list order; jsonToStringList reverses it.
	 */
	String stringListToJson(List<String> infoStrings) {
		final JSONArray array = new JSONArray();
		for (final String info : infoStrings) {
			array.put(info);
		}
		return array.toString();
	}

	/**
	 * A blank input gives an immutable empty list. Otherwise items are copied until the first
	 * error, so malformed JSON keeps the items read before the failure, or none if parsing the
	 * array fails.
	 */
	List<String> jsonToStringList(String infoStringsJson) {
		List<String> ret;
		if (StringUtils.isBlank(infoStringsJson)) {
			ret = Collections.emptyList();
		} else {
			ret = new ArrayList<String>();
			try {
				final JSONArray array = new JSONArray(infoStringsJson);
				for (int i = 0; i < array.length(); i++) {
					final String jsonInfoStr = array.getString(i);
					ret.add(jsonInfoStr);
				}
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to create json info string from saved business database", e);
			}
		}
		return ret;
	}

	/**
	 * Each number becomes an object with a prefix and a number. A null prefix drops its key, which
	 * jsonToPhoneNumbers reads back as null.
	 */
	String phoneNumbersToJson(List<YMAPhoneNumber> phoneNumbers) {
		final JSONArray array = new JSONArray();

		for (final YMAPhoneNumber phoneNumber : phoneNumbers) {
			final JSONObject obj = new JSONObject();
			try {
				obj.put("phone_number_prefix", phoneNumber.getPrefix());
				obj.put("phone_number", phoneNumber.getNumber());
				array.put(obj);
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to create json to store phone number in shortlist database", e);
			}
		}
		return array.toString();
	}

	/**
	 * getJSONObject throws when an element is not an object, which ends the loop and keeps only
	 * the numbers already added.
	 */
	List<YMAPhoneNumber> jsonToPhoneNumbers(String storedPhoneNumbers) {
		List<YMAPhoneNumber> ret;
		if (StringUtils.isBlank(storedPhoneNumbers)) {
			ret = Collections.emptyList();
		} else {
			ret = new ArrayList<YMAPhoneNumber>();
			try {
				final JSONArray array = new JSONArray(storedPhoneNumbers);
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);
					// Entries with a blank number are skipped. A missing prefix reads back as
					// null.
					if (!StringUtils.isBlank(item.optString("phone_number"))) {
						String prefix = item.optString("phone_number_prefix", null);
						String number = item.optString("phone_number");
						ret.add(new YMAPhoneNumber(prefix, number));
					}
				}
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to create json array of phone numbers from saved business database", e);
			}
		}
		return ret;
	}

	/**
	 * Each address becomes an object holding the address and its display form.
	 */
	String emailAddressesToJson(List<YMAEmailAddress> emailAddresses) {
		final JSONArray array = new JSONArray();

		for (final YMAEmailAddress address : emailAddresses) {
			final JSONObject obj = new JSONObject();
			try {
				obj.put("email_address", address.getAddress());
				obj.put("email_address_display_name", address.getDisplayAddress());
				array.put(obj);
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to create json to store email address in shortlist database", e);
			}
		}
		return array.toString();
	}

	/**
	 * Entries with a blank address are skipped. A missing display name reads back as an empty
	 * string, and a non-object element ends parsing with the earlier addresses kept.
	 */
	List<YMAEmailAddress> jsonToEmailAddresses(String storedEmailAddresses) {
		List<YMAEmailAddress> ret;
		if (StringUtils.isBlank(storedEmailAddresses)) {
			ret = Collections.emptyList();
		} else {
			ret = new ArrayList<YMAEmailAddress>();
			try {
				final JSONArray array = new JSONArray(storedEmailAddresses);
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);
					if (!StringUtils.isBlank(item.optString("email_address"))) {
						String address = item.getString("email_address");
						String displayAddress = item.optString("email_address_display_name");
						ret.add(new YMAEmailAddress(address, displayAddress));
					}
				}
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to get email address json object from array", e);
			}
		}
		return ret;
	}

	/**
	 * Only the URL and display string are stored, not the link's type.
	 */
	String webLinksToJson(List<YMAUrlLink> webLinks) {
		final JSONArray array = new JSONArray();

		for (final YMAUrlLink web : webLinks) {
			final JSONObject obj = new JSONObject();
			try {
				obj.put("web_link_url", web.getUrlString());
				obj.put("web_link_display_name", web.getDisplayString());
				array.put(obj);
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to create json to store url link in shortlist database", e);
			}
		}
		return array.toString();
	}

	/**
	 * Every decoded link goes under UrlType.WEBLINK in a one-entry map. A blank input gives an
	 * empty map. If parsing fails, the map still holds whatever was read, so a bad array gives
	 * WEBLINK mapped to an empty list.
	 */
	Map<UrlType, List<YMAUrlLink>> jsonToWebLinks(String storedWebLinks) {
		Map<UrlType, List<YMAUrlLink>> ret;
		if (StringUtils.isBlank(storedWebLinks)) {
			ret = Collections.emptyMap();
		} else {
			final List<YMAUrlLink> webLinks = new ArrayList<YMAUrlLink>();
			try {
				final JSONArray array = new JSONArray(storedWebLinks);
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);
					if (!StringUtils.isBlank(item.optString("web_link_url"))) {
						String url = item.getString("web_link_url");
						String displayName = item.optString("web_link_display_name");
						webLinks.add(new YMAUrlLink(url, displayName));
					}
				}
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to get web link json object from array", e);
			}
			ret = Collections.singletonMap(UrlType.WEBLINK, webLinks);
		}
		return ret;
	}

	/**
	 * Stores id, name and display name for each category.
	 */
	String categoriesToJson(List<YMACategory> categories) {
		final JSONArray array = new JSONArray();

		for (final YMACategory category : categories) {
			final JSONObject obj = new JSONObject();
			try {
				obj.put("category_id", category.getId());
				obj.put("category_name", category.getName());
				obj.put("category_display_name", category.getDisplayName());
				array.put(obj);
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to create json to store category in shortlist database", e);
			}
		}
		return array.toString();
	}

	/**
	 * Unlike the other decoders this one skips nothing: every element becomes a category, missing
	 * fields become empty strings, and the last three constructor arguments are always empty
	 * strings.
	 */
	List<YMACategory> jsonToCategories(String storedCategories) {
		List<YMACategory> ret;
		if (StringUtils.isBlank(storedCategories)) {
			ret = Collections.emptyList();
		} else {
			ret = new ArrayList<YMACategory>();
			try {
				final JSONArray array = new JSONArray(storedCategories);
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);
					String id = item.optString("category_id");
					String name = item.optString("category_name");
					String displayName = item.optString("category_display_name");
					ret.add(new YMACategory(id, name, displayName, "", "", ""));
				}
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to get category json object from array", e);
			}
		}
		return ret;
	}

	/**
	 * Only YMAImage and YMAVideo items are written; any other media type is dropped. The
	 * media_type tag decides which branch jsonToMedia takes.
	 */
	String mediaToJson(List<YMAMedia> mediaList) {
		final JSONArray array = new JSONArray();

		for (final YMAMedia media : mediaList) {
			if (media instanceof YMAImage) {
				final YMAImage image = (YMAImage) media;

				final JSONObject obj = new JSONObject();
				try {
					final YMAUrlLink url = image.getUrl();
					final JSONObject imgUrl = new JSONObject();
					imgUrl.put("web_link_url", url.getUrlString());
					imgUrl.put("web_link_display_name", url.getDisplayString());
					obj.put("media_type", "media_type_image");

					obj.put("image_resizeable", image.isResizable());
					obj.put("image_url_link", imgUrl);
					obj.put("image_usage", image.getUsage());

					array.put(obj);
				} catch (JSONException e) {
					Logger.warn(TAG, "failed to create json to store image in shortlist database", e);
				}
			} else if (media instanceof YMAVideo) {
				final YMAVideo video = (YMAVideo) media;

				final JSONObject obj = new JSONObject();
				try {
					final YMAUrlLink url = video.getUrl();
					final JSONObject vidUrl = new JSONObject();
					vidUrl.put("web_link_url", url.getUrlString());
					vidUrl.put("web_link_display_name", url.getDisplayString());

					// The video thumbnail goes under image_url_link, the same key an image uses
					// for its own URL.
					final YMAUrlLink thumbnail = video.getThumbnail();
					final JSONObject imgUrl = new JSONObject();
					imgUrl.put("web_link_url", thumbnail.getUrlString());
					imgUrl.put("web_link_display_name", thumbnail.getDisplayString());

					obj.put("media_type", "media_type_video");

					obj.put("video_url_link", vidUrl);
					obj.put("image_url_link", imgUrl);

					array.put(obj);
				} catch (JSONException e) {
					Logger.warn(TAG, "failed to create json to store video in shortlist database", e);
				}
			}

		}
		return array.toString();
	}

	/**
	 * Items with an unknown media_type are ignored. The getX calls require their keys, so a
	 * missing one throws JSONException, ends the loop and keeps the items already built.
	 */
	List<YMAMedia> jsonToMedia(String storedMedia) {
		List<YMAMedia> ret;
		if (StringUtils.isBlank(storedMedia)) {
			ret = Collections.emptyList();
		} else {
			ret = new ArrayList<YMAMedia>();
			try {
				final JSONArray array = new JSONArray(storedMedia);
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);

					if ("media_type_image".equals(item.optString("media_type"))) {
						final JSONObject imageUrlObj = item.getJSONObject("image_url_link");
						final YMAUrlLink imageUrl = new YMAUrlLink(imageUrlObj.getString("web_link_url"), imageUrlObj
								.optString("web_link_display_name"));

						// getBoolean requires the key; mediaToJson always writes it for images.
						final boolean resizeable = item.getBoolean("image_resizeable");
						final String usage = item.optString("image_usage");
						ret.add(new YMAImage(resizeable, imageUrl, usage));

					} else if ("media_type_video".equals(item.optString("media_type"))) {
						final JSONObject imageUrlObj = item.getJSONObject("image_url_link");
						final YMAUrlLink imageUrl = new YMAUrlLink(imageUrlObj.getString("web_link_url"), imageUrlObj
								.optString("web_link_display_name"));

						final JSONObject videoUrlObj = item.getJSONObject("video_url_link");
						final YMAUrlLink videoUrl = new YMAUrlLink(videoUrlObj.getString("web_link_url"), videoUrlObj
								.optString("web_link_display_name"));

						final Map<String, YMAImage> videoThumbnails = Collections.singletonMap("VIDEOLARGE", new YMAImage(false, imageUrl,
								""));

						// The video is rebuilt with a single link, under the key getUrl reads.
						final Map<String, YMAUrlLink> videoLinks = Collections.singletonMap(YMAVideo.VIDEOLARGE, videoUrl);
						final YMAVideo video = new YMAVideo(videoLinks);

						ret.add(video);
					}

				}
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to get media json object from array", e);
			}
		}
		return ret;
	}

	/**
	 * Start and end dates are stored as epoch milliseconds, and the deal type by its enum constant
	 * name.
	 */
	String dealsToJson(List<YMADeal> deals) {
		final JSONArray array = new JSONArray();

		for (final YMADeal deal : deals) {
			final JSONObject obj = new JSONObject();
			try {
				obj.put("deal_id", deal.getid());
				obj.put("deal_title", deal.getTitle());
				obj.put("deal_description", deal.getDescription());
				obj.put("deal_display_code", deal.getDisplayCode());
				obj.put("deal_issuing_criteria_url", deal.getIssuingCriteriaUrl());
				obj.put("deal_external_image_url", deal.getExternalImageUrl());
				obj.put("deal_start_date", deal.getStartDate().getTimeInMillis());
				obj.put("deal_end_date", deal.getEndDate().getTimeInMillis());
				obj.put("deal_redeem_url", deal.getRedeemUrl());
				// Because the type is read back with DealType.valueOf, renaming or removing a
				// constant makes older rows throw IllegalArgumentException. jsonToDeals does not
				// catch it; readSavedList's catch stops the read at that row.
				obj.put("deal_type", deal.getType().name());
				array.put(obj);
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to create json to store deal in shortlist database ", e);
			}
		}
		return array.toString();
	}

	/**
	 * Missing or zero dates become null Calendars; for example a stored start of 0 gives a null
	 * start. The ID, redeem URL and type are required, so a deal lacking any of them ends parsing
	 * with the earlier deals kept.
	 */
	List<YMADeal> jsonToDeals(String storedDeal) {
		List<YMADeal> ret;
		if (StringUtils.isBlank(storedDeal)) {
			ret = Collections.emptyList();
		} else {
			ret = new ArrayList<YMADeal>();
			try {
				final JSONArray array = new JSONArray(storedDeal);
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);
					String id = item.getString("deal_id");
					String title = item.optString("deal_title");
					String description = item.optString("deal_description");
					String displayCode = item.optString("deal_display_code");
					String terms = item.optString("deal_issuing_criteria_url");
					String imageUrl = item.optString("deal_external_image_url");
					long begin_date = item.optLong("deal_start_date");
					Calendar start = null;
					if (begin_date != 0L) {
						start = Calendar.getInstance();
						start.setTimeInMillis(begin_date);
					}
					long end_date = item.optLong("deal_end_date");
					Calendar end = null;
					if (end_date != 0L) {
						end = Calendar.getInstance();
						end.setTimeInMillis(end_date);
					}
					String redeem = item.getString("deal_redeem_url");
					DealType type = DealType.valueOf(item.getString("deal_type"));
					ret.add(new YMADeal(id, title, description, displayCode, terms, imageUrl, start, end, redeem, type));
				}
			} catch (JSONException e) {
				Logger.warn(TAG, "failed to get deal json object from array", e);
			}
		}
		return ret;
	}

	/**
	 * The cursor's row count over one column gives the count. Errors are logged and counted as 0,
	 * which makes canAddFavourite and canAddHistory return true.
	 */
	private int getSavedCount(SavedBusinessType type) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.query(DATABASE_TABLE, new String[] { Column.TYPE.getKey() }, Column.TYPE.getKey() + "=" + type.getDbValue(),
					null, null, null, null);
			try {
				return cursor.getCount();
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			Logger.error(TAG, "getSavedCount failed", e);
			return 0;
		}
	}

	/**
	 * getColumnIndex returns -1 for a column the table lacks, and reading at -1 throws. This is
	 * why Column and the table schema must stay in step.
	 */
	private String getStringColumn(Cursor cursor, Column column) {
		return cursor.getString(cursor.getColumnIndex(column.getKey()));
	}

	private int getIntColumn(Cursor cursor, Column column) {
		return cursor.getInt(cursor.getColumnIndex(column.getKey()));
	}

	private float getFloatColumn(Cursor cursor, Column column) {
		return cursor.getFloat(cursor.getColumnIndex(column.getKey()));
	}

	private double getDoubleColumn(Cursor cursor, Column column) {
		return cursor.getDouble(cursor.getColumnIndex(column.getKey()));
	}

	/**
	 * Only the stored value 1 is true; 0 and NULL, which the cursor reads as 0, are false.
	 */
	private boolean getBooleanColumn(Cursor cursor, Column column) {
		return cursor.getInt(cursor.getColumnIndex(column.getKey())) == 1;
	}

	/**
	 * Sizes the vector from a separate count query, then reads every row of the type. On an error
	 * it returns the listings read so far instead of failing.
	 */
	public Vector<YMAListing> readSavedList(SavedBusinessType type, HistoryFavouritesSortOrder sortBy) {
		int count = getSavedCount(type);
		final Vector<YMAListing> favourites = new Vector<YMAListing>(count);

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.query(DATABASE_TABLE, new String[] { "*" }, Column.TYPE.getKey() + "=" + type.getDbValue(),
					null, null, null, sortBy == HistoryFavouritesSortOrder.BY_TIME ? Column.DATE.getKey() + " DESC" : Column.NAME.getKey());
			try {
				if (cursor.moveToFirst()) {
					do {
						YMAListing listing = readListing(cursor);
						if (listing != null)
							favourites.add(listing);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			Logger.error(TAG, "readSavedList failed", e);
		}
		return favourites;
	}

	/**
	 * Always returns an address object, even when every column is NULL.
	 */
	private YMAAddress readAddress(Cursor cursor) {
		return new YMAAddress(getStringColumn(cursor, Column.ADDRESS_1), getStringColumn(cursor, Column.ADDRESS_2),
				getStringColumn(cursor, Column.TOWN), getStringColumn(cursor, Column.LOCALITY), getStringColumn(cursor, Column.REGION),
				getStringColumn(cursor, Column.POSTCODE), getStringColumn(cursor, Column.COUNTRY));
	}

	private YMACategory readCategory(Cursor cursor) {
		return new YMACategory(getStringColumn(cursor, Column.CATEGORY_ID), getStringColumn(cursor, Column.CATEGORY_NAME),
				getStringColumn(cursor, Column.CATEGORY_DISPLAY_NAME), "", "", "");
	}

	/**
	 * Takes the listing ID from LISTING_ID, followed by the seven stored tracking props.
	 */
	private YMAListingUserTracking readUserTracking(Cursor cursor) {
		return new YMAListingUserTracking(getStringColumn(cursor, Column.LISTING_ID), getStringColumn(cursor, Column.TRACKING_PROP_15),
				getStringColumn(cursor, Column.TRACKING_PROP_16), getStringColumn(cursor, Column.TRACKING_PROP_17),
				getStringColumn(cursor, Column.TRACKING_PROP_18), getStringColumn(cursor, Column.TRACKING_PROP_19),
				getStringColumn(cursor, Column.TRACKING_PROP_21), getStringColumn(cursor, Column.TRACKING_PROP_42));
	}

	/**
	 * The HAS_LOCATION flag written by toContentValues decides whether the stored coordinates are
	 * used.
	 */
	private Location readLocation(Cursor cursor) {
		Location ret;
		if (getBooleanColumn(cursor, Column.HAS_LOCATION))
			ret = new Location(getDoubleColumn(cursor, Column.LATITUDE), getDoubleColumn(cursor, Column.LONGITUDE));
		else
			ret = Location.INVALID;
		return ret;
	}

	/**
	 * The display string was not saved, so the URL is used for both parts.
	 */
	private YMAUrlLink readLogoLink(Cursor cursor) {
		String link = getStringColumn(cursor, Column.LOGO_URL_LINK);
		return new YMAUrlLink(link, link);
	}

	/**
	 * Returns null when toContentValues found no image logo with a URL.
	 */
	private YMAImage readLogo(Cursor cursor) {
		YMAImage ret;
		if (getBooleanColumn(cursor, Column.HAS_LOGO))
			ret = new YMAImage(getBooleanColumn(cursor, Column.LOGO_RESIZEABLE), readLogoLink(cursor), getStringColumn(cursor,
					Column.LOGO_USAGE));
		else
			ret = null;
		return ret;
	}

	/**
	 * Always builds review info. The review itself is null when the REVIEW column is blank, and
	 * counts from NULL columns read as 0.
	 */
	private ReviewInfo readReviewInfo(Cursor cursor) {
		return new ReviewInfo(getBooleanColumn(cursor, Column.REVIEWS_SUPPRESSED), getFloatColumn(cursor, Column.AVERAGE_RATING),
				getIntColumn(cursor, Column.RATING_COUNT), getIntColumn(cursor, Column.REVIEW_COUNT), jsonToReview(getStringColumn(cursor,
						Column.REVIEW)));
	}

	/**
	 * Rebuilds the listing from one cursor row using the column helpers and JSON decoders. Payment
	 * methods are not stored, so an empty set is passed.
	 */
	private YMAListing readListing(Cursor cursor) {
		Set<PaymentMethod> paymentMethodsEmpty = Collections.emptySet();
		return new YMAListing(true, getStringColumn(cursor, Column.LISTING_ID), getStringColumn(cursor, Column.NAME),
				getStringColumn(cursor, Column.TEL_NUM), readCategory(cursor), readLocation(cursor), readAddress(cursor),
				getStringColumn(cursor, Column.STABLE_ID), getStringColumn(cursor, Column.SHARE_URL), getBooleanColumn(cursor, Column.COVERAGE),
				jsonToWebLinks(getStringColumn(cursor, Column.WEB_LINKS_LIST)), jsonToEmailAddresses(getStringColumn(cursor,
						Column.EMAIL_ADDRESSES_LIST)),
				jsonToPhoneNumbers(getStringColumn(cursor, Column.PHONE_NUMBERS_LIST)),
				jsonToCategories(getStringColumn(cursor, Column.CATEGORIES_LIST)), jsonToStringList(getStringColumn(cursor, Column.BULLETS)),
				jsonToStringList(getStringColumn(cursor, Column.FREE_TEXTS)), jsonToMedia(getStringColumn(cursor, Column.MEDIA_ARRAY)),
				readLogo(cursor), null, getStringColumn(cursor, Column.CALL_TO_ACTION), getStringColumn(cursor, Column.DESCRIPTION),
				jsonToStringList(getStringColumn(cursor, Column.BUSINESS_FUNCTIONS)), paymentMethodsEmpty,
				jsonToDeals(getStringColumn(cursor, Column.DEALS)), readUserTracking(cursor), readReviewInfo(cursor));
	}

	/**
	 * Creates the table from the Column enum and migrates it when DATABASE_VERSION rises.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Joins each column's key and type with commas; for example DATE and TYPE give "Dt
		 * INTEGER, Type INTEGER". Given one column it yields the definition that ALTER TABLE ADD
		 * COLUMN expects.
		 */
		private String buildColumnDefinitions(Column... columns) {
			StringBuffer buff = new StringBuffer();
			boolean firstColumn = true;
			for (Column column : columns) {
				if (!firstColumn) {
					buff.append(", ");
				}
				buff.append(column.getKey());
				buff.append(" ");
				buff.append(column.sqlType);
				firstColumn = false;
			}
			return buff.toString();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates every column in enum order; no primary key is declared, so rows are
			// addressed by SQLite's ROWID.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + buildColumnDefinitions(Column.values()) + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.info(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
			// Version 1 is migrated in place by adding the two columns it lacked. Any other older
			// version, including 2 once DATABASE_VERSION goes above 2, takes the drop-and-recreate
			// branch and loses saved rows.
			if (oldVersion == 1) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + buildColumnDefinitions(Column.TRACKING_PROP_21));
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + buildColumnDefinitions(Column.DEALS));
			} else {
				Logger.warn(TAG, "Upgrade not recognised - will recreate the table and loose all old data");
				// The drop must come before onCreate, or CREATE TABLE would fail because the table
				// already exists.
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}
	}
}
