/*
 * Sort orders with the type string each carries; RELEVANCE carries an empty string.
 */
package com.dalvelio.ymaclient.datamodel;

public enum SearchOrdering {

	RELEVANCE(""), PROXIMITY("distance");

	private final String searchType;

	private SearchOrdering(String type) {
		searchType = type;
	}

	public String getSearchType() {
		return searchType;
	}

}
