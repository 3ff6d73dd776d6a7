/*
 * Turns a list of preference strings into one pipe-separated string, stored with the user id.
 */
package com.midevik.sdk.comunication.request;

import java.util.List;

public class UserPreferencesRequest {
	
	private String userId;
	
	private String preferences;
	
	public UserPreferencesRequest(String userId, List<String> preferences){
		this.userId = userId;
		// Each entry is appended with a trailing pipe, and the last pipe is cut off afterwards.
		// For example, ["a","b"] becomes "a|b|" and then "a|b". An empty list stays "", and a null
		// list throws when it is iterated.
		String aux = new String("");
		for (String pre: preferences) {
			aux = aux.concat(pre+"|");
		}
		this.preferences = aux.isEmpty() ? aux : aux.substring(0, aux.length()-1);
	}
	
	public String getPreferences() {
		return preferences;
	}

	public String getUserId() {
		return userId;
	}
	
}
