/*
 * Jackson fills these private fields from a userinfo reply by their snake_case JSON keys and skips
 * any key not declared here. The nested address object goes into Address in the same way. There
 * are no setters, so the getters return whatever deserialization left, and a key missing from the
 * reply stays null.
 */
package com.dalvelio.ymaclient.datamodel.keycloak;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Userinfo endpoint reply for the bearer of a user token; other fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {

	@JsonProperty("sub")
	private String sub;

	@JsonProperty("preferred_username")
	private String preferredUsername;

	@JsonProperty("email")
	private String email;

	@JsonProperty("given_name")
	private String givenName;

	@JsonProperty("family_name")
	private String familyName;

	@JsonProperty("address")
	private Address address;

	public String getSub() {
		return sub;
	}

	public String getPreferredUsername() {
		return preferredUsername;
	}

	public String getEmail() {
		return email;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Only locality and postal_code of the address object are kept; a reply without an address
	 * leaves getAddress returning null.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Address {

		@JsonProperty("locality")
		private String locality;

		@JsonProperty("postal_code")
		private String postalCode;

		public String getLocality() {
			return locality;
		}

		public String getPostalCode() {
			return postalCode;
		}
	}
}
