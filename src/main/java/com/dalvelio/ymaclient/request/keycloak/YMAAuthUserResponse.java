/*
 * Parses a token-endpoint JSON body into an AccessTokenResponse with the inherited mapper at
 * construction. A parse failure throws, and the request callbacks turn that into
 * BAD_RESPONSE_DATA.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.keycloak.AccessTokenResponse;

import java.io.IOException;

import org.json.JSONException;

public class YMAAuthUserResponse extends YMAResponse {

	private AccessTokenResponse accessTokenResponse;
	
	YMAAuthUserResponse(byte[] json) throws JSONException, IOException {

		accessTokenResponse = mapper.readValue(json, AccessTokenResponse.class);

	}

	public AccessTokenResponse getAccessTokenResponse() {
		return accessTokenResponse;
	}
}
