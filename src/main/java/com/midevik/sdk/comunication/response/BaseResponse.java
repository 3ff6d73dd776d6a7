/*
 * Status fields that reply classes such as GetProductsResponse inherit; Jackson fills success and
 * errorMessage from the JSON keys of the same names.
 */
package com.midevik.sdk.comunication.response;

import org.codehaus.jackson.annotate.JsonProperty;

public class BaseResponse {

	@JsonProperty("success")
	private boolean success;

	@JsonProperty("errorMessage")
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setErrorMsessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
