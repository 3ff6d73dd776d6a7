/*
 * Runs one HTTP call and returns its outcome as an HttpUrlResponse.
 */
package com.dalvelio.android.common.net;

public interface HttpRequester {
	HttpUrlResponse execute();
}
