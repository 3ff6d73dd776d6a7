/*
 * Immutable pair of a place's display address and its Places reference token. toString returns the
 * address, so string conversion shows the address, not the token.
 */
package com.dalvelio.launcher2.api.google;

public class PlacesReference {

	private final String formattedAddress;
	private final String reference;
	
	public PlacesReference(String formattedAddress, String reference) {
		this.formattedAddress = formattedAddress;
		this.reference = reference;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public String getReference() {
		return reference;
	}
	
	@Override
	public String toString() {
		return formattedAddress;
	}

}
