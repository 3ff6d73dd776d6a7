/*
 * Wraps a refreshed token: the constructor maps the JSON string into an AccessTokenResponse with
 * the inherited mapper. Any parse exception propagates to RefreshTokenCallback, which reports
 * BAD_RESPONSE_DATA.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.keycloak.AccessTokenResponse;

import java.io.IOException;

import org.json.JSONException;

/**
 * Response carrying a successful result of a token refresh operation.
 * 
 */
public class YMARefreshTokenResponse extends YMAResponse {

	private AccessTokenResponse accessTokenResponse;

	YMARefreshTokenResponse(String json) throws JSONException, IOException {
		accessTokenResponse = mapper.readValue(json, AccessTokenResponse.class);
	}

	public AccessTokenResponse getAccessTokenResponse() {
		return accessTokenResponse;
	}
}
