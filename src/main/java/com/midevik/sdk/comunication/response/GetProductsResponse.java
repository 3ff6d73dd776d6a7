/*
 * Reply whose "data" array Jackson turns into Product objects, next to the inherited success flag.
 */
package com.midevik.sdk.comunication.response;

import com.midevik.sdk.model.Product;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetProductsResponse extends BaseResponse {

	@JsonProperty("data")
	private List<Product> data;

	public List<Product> getData() {
		return data;
	}

}
