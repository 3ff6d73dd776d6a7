/*
 * Holds one user's beacon activity for sending as a single request, split into four separately
 * named lists of BeaconActivity records. The lists are supplied at construction and can be swapped
 * later through the setters.
 */
package com.midevik.sdk.comunication.request;

import com.midevik.sdk.model.BeaconActivity;

import java.util.List;

public class BeaconTrackingActivityRequest {
	
	private String userId;
	
	private List<BeaconActivity> beaconTrack;
	
	private List<BeaconActivity> ibeaconReciveTrack;
	
	private List<BeaconActivity> beaconActivity;
	
	private List<BeaconActivity> beaconUserTrack;
	
	/**
	 * The list references are stored as passed, without copying, so later changes the caller makes
	 * to a list show through this request.
	 */
	public BeaconTrackingActivityRequest(String userId,
			List<BeaconActivity> beacon_track,
			List<BeaconActivity> ibeacon_recive_track,
			List<BeaconActivity> beacon_activity,
			List<BeaconActivity> beacon_user_track) {
		this.userId = userId;
		this.beaconTrack = beacon_track;
		this.ibeaconReciveTrack = ibeacon_recive_track;
		this.beaconActivity = beacon_activity;
		this.beaconUserTrack = beacon_user_track;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * The accessor names use underscore forms while the fields use camel case. Keep each getter
	 * and setter pair named alike, since a bean-style reader pairs them by name.
	 */
	public List<BeaconActivity> getBeacon_track() {
		return beaconTrack;
	}

	public void setBeacon_track(List<BeaconActivity> beacon_track) {
		this.beaconTrack = beacon_track;
	}

	public List<BeaconActivity> getIbeacon_recive_track() {
		return ibeaconReciveTrack;
	}

	public void setIbeacon_recive_track(List<BeaconActivity> ibeacon_recive_track) {
		this.ibeaconReciveTrack = ibeacon_recive_track;
	}

	public List<BeaconActivity> getBeacon_activity() {
		return beaconActivity;
	}

	public void setBeacon_activity(List<BeaconActivity> beacon_activity) {
		this.beaconActivity = beacon_activity;
	}

	public List<BeaconActivity> getBeacon_user_track() {
		return beaconUserTrack;
	}

	public void setBeacon_user_track(List<BeaconActivity> beacon_user_track) {
		this.beaconUserTrack = beacon_user_track;
	}	

}
