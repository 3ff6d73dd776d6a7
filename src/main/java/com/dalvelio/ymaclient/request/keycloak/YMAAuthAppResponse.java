/*
 * Holds an access-token model and returns it either as the object or, through the inherited
 * mapper's convertValue, as a String.
 */
package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.keycloak.AccessTokenResponse;

public class YMAAuthAppResponse extends YMAResponse {

	private AccessTokenResponse accessTokenResponse;

	public AccessTokenResponse getAccessTokenResponse() {
		return accessTokenResponse;
	}
	
	public String getAccessTokenAsString() {
		return mapper.convertValue(accessTokenResponse, String.class);
	}
}
