/*
 * Pairs a user id with whether that user's Bluetooth is currently on, with no setters after
 * construction.
 */
package com.midevik.sdk.comunication.request;

public class UserBluetoothStatusRequest {
	
	private String userId;
	private boolean bluetoothOn;
	
	public UserBluetoothStatusRequest(String userId, boolean bluetoothOn) {
		super();
		this.userId = userId;
		this.bluetoothOn = bluetoothOn;
	}
	
	public boolean getBluetoothOn() {
		return bluetoothOn;
	}

	public String getUserId() {
		return userId;
	}

}
