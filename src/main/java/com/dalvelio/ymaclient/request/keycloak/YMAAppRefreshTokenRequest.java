package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.android.common.security.AuthApiAccount;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.ymaclient.YMAClient;

import java.util.HashMap;

/**
 * Refreshes the app's own access token: the refresh_token grant of YMARefreshTokenRequest, sent
 * with the client_id and client_secret of the app's API account as YMAAuthAppRequest sends them.
 */
public class YMAAppRefreshTokenRequest extends YMARefreshTokenRequest {

	private final String refreshToken;

	private AuthApiAccount apiAccount = YMAClient.getInstance().getAuthAccount().getAuthApiAccount();

	public YMAAppRefreshTokenRequest(String refreshToken) {
		super(refreshToken);
		this.refreshToken = refreshToken;
	}

	@Override
	protected byte[] getPostContent() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("client_id", apiAccount.getClientId());
		params.put("client_secret", apiAccount.getClientSecret());
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", this.refreshToken);

		return StringUtils.toBytes(getUrlEnconded(params).toString());
	}
}
