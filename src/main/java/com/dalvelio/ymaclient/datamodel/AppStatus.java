/*
 * Update-status record with final fields, pairing an OK, DEPRECATED or ENDOFLIFE status with a
 * message and a URL.
 */
package com.dalvelio.ymaclient.datamodel;

public class AppStatus {

	public enum UpdateStatus {
		OK, DEPRECATED, ENDOFLIFE,
	}

	// Declare
	private final UpdateStatus updateStatus;
	private final String message;
	private final String url;

	public AppStatus(UpdateStatus updateStatus, String message, String url) {
		this.updateStatus = updateStatus;
		this.message = message;
		this.url = url;
	}

	/**
	 * @return the updateStatus
	 */
	public UpdateStatus getUpdateStatus() {
		return updateStatus;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the updateURL
	 */
	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		// Message and URL are omitted only when exactly empty, while null prints as "null", so
		// (OK, "", "") gives "AppStatus: OK".
		return "AppStatus: " + this.updateStatus + ("".equals(message) ? "" : ", message = " + message)
				+ ("".equals(url) ? "" : ", url = " + url);
	}
}
