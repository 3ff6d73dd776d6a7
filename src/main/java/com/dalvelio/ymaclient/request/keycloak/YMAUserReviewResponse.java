package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.datamodel.YMAReviewUser;
import com.dalvelio.ymaclient.datamodel.keycloak.UserInfo;

import java.io.IOException;

/**
 * Response carrying a successful result of user details request. The response
 * content holds the user details model.
 * 
 */
public class YMAUserReviewResponse extends YMAResponse {

	// The user details
	private YMAReviewUser reviewUser;

	/**
	 * Parses UserInfo, then builds the review user from it. If the mapper throws an IOException,
	 * no response object is created.
	 */
	public YMAUserReviewResponse(byte[] json) throws IOException {
		UserInfo userInfo = mapper.readValue(json, UserInfo.class);
		reviewUser = new YMAReviewUser.YMAReviewUserBuilder(userInfo).build();
	}

	public YMAReviewUser getReviewUser() {
		return reviewUser;
	}

}
