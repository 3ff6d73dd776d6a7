/*
 * Carries a latitude and longitude pair with a user id, for asking about products near that
 * location.
 */
package com.midevik.sdk.comunication.request;

public class ProdutsByLocationRequest {

	private double latitude;
	private double longitude;
	/**
	 * This is boxed, so it may be null, while both coordinates always hold a number.
	 */
	private Long userId;

	public ProdutsByLocationRequest(double latitude, double longitude,Long userId) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.userId = userId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Long getUserId() {
		return userId;
	}

}
