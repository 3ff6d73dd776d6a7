package com.dalvelio.ymaclient.datamodel;

/**
 * Things that can filter searches/browses.
 */
public interface YMAFilter {

	public String getId();
	
	public String getDisplayName();

}
