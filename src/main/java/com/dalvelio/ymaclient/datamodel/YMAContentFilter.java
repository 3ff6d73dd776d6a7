/*
 * Fixed set of content filters, each with a string id and a lowercase name, with static lookups by
 * either one. The ids are the strings of distinct powers of two, from 1 through 16.
 */
package com.dalvelio.ymaclient.datamodel;

public enum YMAContentFilter implements YMAFilter {

	REVIEWS("1", "reviews"), WEBSITES("2", "websites"), VIDEOS("4", "videos"), PHOTOS("8", "photos"), DEALS("16",
			"deals");

	/**
	 * Linear search over all constants, throwing IllegalArgumentException for an unknown or null
	 * id: fromId("4") returns VIDEOS and fromId("3") throws.
	 */
	public static YMAContentFilter fromId(String id) {
		for (YMAContentFilter item : values()) {
			if (item.id.equals(id)) {
				return item;
			}
		}
		throw new IllegalArgumentException("Unknown id '" + id + "'");
	}

	/**
	 * Matches the lowercase name field, not Enum.name(), so fromName("videos") finds VIDEOS while
	 * fromName("VIDEOS") throws.
	 */
	public static YMAContentFilter fromName(String name) {
		for (YMAContentFilter item : values()) {
			if (item.name.equals(name)) {
				return item;
			}
		}
		throw new IllegalArgumentException("Unknown name '" + name + "'");
	}

	private final String id;
	private final String name;

	private YMAContentFilter(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public String getId() {
		return id;
	}

	/*****************************************************************************
	 * Inherited Methods
	 ****************************************************************************/
	@Override
	public String toString() {
		return "Name = " + this.name + ", Id = " + this.id;
	}

}
