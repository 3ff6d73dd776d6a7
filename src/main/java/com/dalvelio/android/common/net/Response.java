package com.dalvelio.android.common.net;

/**
 * Base class for the response from the web service called.
 */
public class Response {

}
