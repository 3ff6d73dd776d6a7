/*
 * Request base for authenticated calls. It takes the AuthAccount from the YMAClient singleton
 * after the parent constructor has captured its own state. It forces https, drops the
 * applicationid parameter and replaces the parent's Authorization header with the account's. The
 * endpoint URLs join the account's auth URL and endpoint path by plain concatenation, adding no
 * separator.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.security.AuthAccount;

import java.util.Map;

public abstract class YMASecuredRequest< R extends YMAResponse > extends YMARequest<R> {

	public AuthAccount authAccount;
	
	public YMASecuredRequest() {
		authAccount = YMAClient.getInstance().getAuthAccount();
	}

	public String getTokenEndpointUrl() {
		return authAccount.getAuthUrl() + authAccount.getTokenEndpoint();
	}
	
	public String getLogoutEndpointUrl(){
		return authAccount.getAuthUrl() + authAccount.getLogoutEndpoint();
	}
	
	public String getUserInfoEndpointUrl(){
		return authAccount.getAuthUrl() + authAccount.getUserInfoEndpoint();
	}

	@Override
	protected boolean isSecuredConnection() {
		return true;
	}

	@Override
	protected boolean isApplicationIdSuppressed() {
		return true;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("Authorization", authAccount.toAuthHeader());
		return headers;
	}
}
