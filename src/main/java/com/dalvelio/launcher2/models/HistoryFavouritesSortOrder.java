/*
 * Sort orders for the saved history and favourites lists, each with a stable int code for storage
 * and a string resource for its label.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;

import com.dalvelio.launcher2.R;

public enum HistoryFavouritesSortOrder {

	BY_TIME(0, R.string.sort_by_date),
	BY_NAME(1, R.string.sort_by_name);
	
	private final int value;
	private final int labelResId;
	
	private HistoryFavouritesSortOrder(int value, int labelResId){
		this.value = value;
		this.labelResId = labelResId;
	}
	
	public int toInt(){
		return this.value;
	}
	
	public String getLabel(final Context context){
		return context.getString(labelResId);
	}
		
	public static String[] getSortStringArray(final Context context){
		// Labels are in BY_TIME, BY_NAME order, so an index into this array equals that entry's
		// int code.
		final String[] strings = {BY_TIME.getLabel(context), BY_NAME.getLabel(context)};
		return strings;
	}
	
	public static HistoryFavouritesSortOrder fromInt(int in){
		for (HistoryFavouritesSortOrder sort : values()) {
			if (sort.value == in)
				return sort;
		}
		// Unknown codes are rejected and not mapped to a default.
		throw new IllegalArgumentException("Sort order value " + in + " not supported");
	}

}
