/*
 * Holds two base URLs; every task shown builds its endpoint from PROD_BASE_URL.
 */
package com.midevik.sdk.comunication;

public class ConstsService {
	public static final String BASE_URL = "http://203.0.113.10/middlewarecache/";
	public static final String PROD_BASE_URL = "http://203.0.113.10/middleware/apicommunication";
}
