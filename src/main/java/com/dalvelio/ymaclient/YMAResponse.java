/*
 * Gives each response its own Jackson ObjectMapper that ignores JSON properties the response class
 * does not declare, instead of failing on them.
 */
package com.dalvelio.ymaclient;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvelio.android.common.net.Response;

public abstract class YMAResponse extends Response {

	public ObjectMapper mapper;
	
	public YMAResponse(){
		mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

}
