/*
 * Describes a listing search. It holds the query text, either a place string or a location, how
 * the results are shown, paged, filtered and ordered, and two flags. Instances come only from the
 * nested Builder, which fills in defaults and hands its fields to the private constructor, where
 * five fields are checked for null. To change a criteria, copy it into a new Builder, adjust it
 * and build again. It crosses Android component boundaries as a Parcelable, which writes and reads
 * the fields in one fixed order.
 */
package com.dalvelio.launcher2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.ymaclient.datamodel.SearchOrdering;
import com.dalvelio.ymaclient.datamodel.YMACategory;
import com.dalvelio.ymaclient.datamodel.YMAContentFilter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SearchCriteria implements Parcelable {
	public static final String WHAT_BUSINESSES_NEAR_ME = "";
	
	private final String what;
	private final String where;
	private final Location location;
	private final SearchType searchType;
	private final String whatDisplay;
	private final String whereDisplay;
	private final int pageSize;
	private final List<YMAContentFilter> contentFilters;
	private final List<YMACategory> categoryFilters;
	private final SearchOrdering searchOrdering;
	private final Boolean coverage;
	private final Boolean secondTime;


	/** Simply call the private constructor from the Builder. */
	private SearchCriteria(final Builder builder) {
		// Only what, where, searchType and the two display strings are checked; location, filters,
		// ordering and flags may be null. For example, new Builder("cafe", (String) null).build()
		// throws here, while the Location constructor sets where to "" and passes.
		if (builder.what == null || builder.where == null || builder.searchType == null ||
				builder.whatDisplay == null || builder.whereDisplay == null) {
			throw new IllegalArgumentException("Params cannot be null. Use empty string for string types. Params: " +
					"what:'" + builder.what +
					"', where:'" + builder.where +
					"', searchType:'" + builder.searchType +
					"', whatDisplay:'" + builder.whatDisplay +
					"', whereDisplay:'" + builder.whereDisplay +
					"'");
		}

		this.what = builder.what;
		this.where = builder.where;
		this.location = builder.location;
		this.searchType = builder.searchType;
		this.whatDisplay = builder.whatDisplay;
		this.whereDisplay = builder.whereDisplay;
		this.pageSize = builder.pageSize;
		// The lists are stored by reference, so the criteria shares them with the code that gave
		// them to the builder.
		this.contentFilters = builder.contentFilters;
		this.categoryFilters = builder.categoryFilters;
		this.searchOrdering = builder.searchOrdering;
		this.coverage = builder.coverage;
		this.secondTime = builder.secondTime;
	}

	/** 'What' param of the query */
	public String getWhat() {
		return what;
	}

	/** 'Where' param of the query. */
	public String getWhere() {
		return where;
	}

	/** Location of the search, or null if none. */
	public Location getLocation() {
		return location;
	}

	/** Get the search type for this search. */
	public SearchType getSearchType() {
		return searchType;
	}

	/** Flag indicating whether we should show the search related elements or not. */
	public boolean isShowSearch() {
		// With only NORMAL and MULTICLASS defined, this is true exactly for NORMAL.
		return searchType != SearchType.MULTICLASS;
	}

	/** Number of results to appear on the page. */
	public int getPageSize() {
		return pageSize;
	}

	/** Search content filters. 
	 * @return Will be empty list if no content filters */
	public List<YMAContentFilter> getContentFilters() {
		return contentFilters;
	}

	/** Category filters for this search. */
	public List<YMACategory> getCategoryFilters() {
		return categoryFilters;
	}

	/** Search ordering for this search */
	public SearchOrdering getSearchOrdering() {
		return searchOrdering;
	}

	/** Returns the What that is used to populate Search field. */
	public String getWhatDisplay() {
		return whatDisplay;
	}

	/** Returns the Where that is used to populate Search field. */
	public String getWhereDisplay() {
		return whereDisplay;
	}

	/** Override for better log display. */
	@Override
	public String toString() {
		return "SearchCriteria: " +
				"what='" + what + "', " +
				"where='" + where + "', " +
				"searchType='" + searchType + "', " +
				"whatDisplay='" + whatDisplay + "', " +
				"secondTime='" + secondTime + "', " +
				"coverage='" + coverage + "', " +
				"whereDisplay='" + whereDisplay + "', " +
				"contentFilters=" + contentFilters + ", " +
				"categoryFilter=" + categoryFilters;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof SearchCriteria) {
			SearchCriteria other = (SearchCriteria) obj;
			// Locations match when both are absent, or when this one is non-null and equal by
			// Location.equals.
			boolean sameLocation = location == null && other.location == null
					|| location != null && location.equals(other.location);
			// Filters are compared with CollectionUtils.containEqualObjects, and ordering by
			// reference. The display strings, page size and secondTime are ignored, so criteria
			// that differ only in these are equal. Coverage must be non-null on this side.
			result = what.equals(other.what)
					&& where.equals(other.where)
					&& searchType.equals(other.searchType)
					&& sameLocation
					&& coverage.equals(other.coverage)
					&& CollectionUtils.containEqualObjects(contentFilters, other.contentFilters)
					&& CollectionUtils.containEqualObjects(categoryFilters, other.categoryFilters)
					&& searchOrdering == other.searchOrdering;
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Criteria built from a 'where' string have no location
		String locationPart = location == null ? "" : "" + location.getLatitude() + location.getLongitude();
		// Example: what "cafe", where "Leeds", coverage false, NORMAL and no location hash the
		// string "cafeLeedsfalseNORMAL" followed by the ordering's string form, which is "null"
		// when absent. Filters never enter the hash.
		return (what + where + coverage + searchType + locationPart + searchOrdering).hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(what);
		dest.writeString(where);
		// This write order must match the reading constructor exactly, because a Parcel carries no
		// field names.
		dest.writeParcelable(location, flags);
		dest.writeSerializable(searchType);
		dest.writeString(whatDisplay);
		dest.writeString(whereDisplay);
		dest.writeInt(pageSize);
		// The cast needs the list implementation to be serializable. The builder's default
		// Collections.emptyList() is.
		dest.writeSerializable((Serializable) contentFilters);
		dest.writeSerializable((Serializable) categoryFilters);
		dest.writeSerializable(searchOrdering);
		// Both flags travel as "true" or "false" strings and are rebuilt with
		// Boolean.parseBoolean. booleanValue() here needs both to be non-null.
		dest.writeString(String.valueOf(coverage.booleanValue()));
		dest.writeString(String.valueOf(secondTime.booleanValue()));
	}

	public static final Parcelable.Creator<SearchCriteria> CREATOR
			= new Parcelable.Creator<SearchCriteria>() {
		public SearchCriteria createFromParcel(Parcel in) {
			return new SearchCriteria(in);
		}

		public SearchCriteria[] newArray(int size) {
			return new SearchCriteria[size];
		}
	};

	/**
	 * Reads in the order writeToParcel wrote, and skips the builder's null checks.
	 */
	private SearchCriteria(Parcel in) {
		what = in.readString();
		where = in.readString();
		location = in.readParcelable(Location.class.getClassLoader());
		searchType = (SearchType) in.readSerializable();
		whatDisplay = in.readString();
		whereDisplay = in.readString();
		pageSize = in.readInt();
		// Unchecked casts: each list comes back as whatever serializable list type was written.
		contentFilters = (List<YMAContentFilter>) in.readSerializable();
		categoryFilters = (List<YMACategory>) in.readSerializable();
		searchOrdering = (SearchOrdering) in.readSerializable();
		coverage = Boolean.parseBoolean(in.readString());
		secondTime = Boolean.parseBoolean(in.readString());
	}

	public Boolean isCoverage() {
		return coverage;
	}
	
	public Boolean isSecondTime() {
		return secondTime;
	}

	/**
	 * {@link SearchCriteria} builder.
	 * The only required fields to get passed for this Builder are 'What' & 'Where',
	 *
	 * All other fields have default values and individual setters.
	 */
	public static class Builder {
		private final String what;
		private final String where;
		private final Location location;
		private Boolean coverage;
		private Boolean secondTime;

		/**
		 * These defaults matter only for the two query constructors; the copy constructor
		 * overwrites every one of them.
		 */
		private SearchType searchType = SearchType.NORMAL;
		private String whatDisplay = "";
		private String whereDisplay = "";
		/**
		 * Stays -1 unless setPageSize is called.
		 */
		private int pageSize = -1;
		private List<YMAContentFilter> contentFilters = Collections.emptyList();
		private List<YMACategory> categoryFilters = Collections.emptyList();
		/**
		 * Runs for every new Builder, copies included, before the constructor body does. The
		 * settings model must therefore be reachable whenever a builder is created.
		 */
		private SearchOrdering searchOrdering = YellApplication.getSettingsModel().getSearchOrdering();

		/** Use the current {@link SearchCriteria} to set the searchCriteria object for this builder. */
		public Builder(SearchCriteria searchCriteria) {
			this.what = searchCriteria.what;
			this.where = searchCriteria.where;
			this.searchType = searchCriteria.searchType;
			this.whatDisplay = searchCriteria.whatDisplay;
			this.whereDisplay = searchCriteria.whereDisplay;
			this.pageSize = searchCriteria.pageSize;
			this.contentFilters = searchCriteria.contentFilters;
			this.categoryFilters = searchCriteria.categoryFilters;
			this.searchOrdering = searchCriteria.searchOrdering;
			this.location = searchCriteria.location;
			this.coverage = searchCriteria.coverage;
			this.secondTime = searchCriteria.secondTime;
		}

		/**
		 * Location query: where becomes the empty string and both flags start false, so build()
		 * passes the null checks on where.
		 */
		public Builder(String what, Location location) {
			this.what = what;
			this.where = "";
			this.location = location;
			this.coverage = false;
			this.secondTime = false;
		}

		/**
		 * Text-place query: location stays null and both flags start false.
		 */
		public Builder(String what, String where) {
			this.what = what;
			this.where = where;
			this.location = null;
			this.coverage = false;
			this.secondTime = false;
		}

		public Builder searchType(SearchType val) {
			this.searchType = val;
			return this;
		}

		public Builder setCoverage(Boolean coverage) {
			this.coverage = coverage;
			return this;
		}
		
		public Builder setSecondTime(Boolean secondTime) {
			this.secondTime = secondTime;
			return this;
		}

		public Builder whatDisplay(String whatDisplay) {
			this.whatDisplay = whatDisplay;
			return this;
		}

		public Builder whereDisplay(String whereDisplay) {
			this.whereDisplay = whereDisplay;
			return this;
		}

		public Builder setPageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}

		public Builder setContentFilters(List<YMAContentFilter> contentFilters) {
			this.contentFilters = contentFilters;
			return this;
		}

		public Builder setCategoryFilters(List<YMACategory> categoryFilter) {
			this.categoryFilters = categoryFilter;
			return this;
		}

		public Builder setSearchOrdering(SearchOrdering searchOrdering) {
			this.searchOrdering = searchOrdering;
			return this;
		}

		/**
		 * Throws IllegalArgumentException if what, where, searchType, whatDisplay or whereDisplay
		 * is null, including values set to null through the setters.
		 */
		public SearchCriteria build() {
			return new SearchCriteria(this);
		}
	}

	/** Type of search being made. */
	public static enum SearchType {
		NORMAL,
		MULTICLASS
	}
}
