package com.dalvelio.ymaclient.datamodel.keycloak;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Token endpoint reply. expires_in is in seconds; other fields of the reply are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenResponse {

	@JsonProperty("access_token")
	private String token;

	@JsonProperty("expires_in")
	private Long expiresIn;

	@JsonProperty("refresh_token")
	private String refreshToken;

	public String getToken() {
		return token;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
