/*
 * Maps the "data" object of a login reply onto a User, with everything else coming from
 * BaseResponse.
 */
package com.midevik.sdk.comunication.response;

import com.midevik.sdk.model.User;

import org.codehaus.jackson.annotate.JsonProperty;

public class LoginResponse extends BaseResponse {

    @JsonProperty("data")
    private User user;

	public User getData() {
		return user;
	}

	public void setData(User data) {
		this.user = data;
	}

}
