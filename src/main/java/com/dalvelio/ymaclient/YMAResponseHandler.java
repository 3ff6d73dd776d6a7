/*
 * Callbacks receiving either a parsed response or the raw HTTP response with a YMAError.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.net.HttpUrlResponse;

public interface YMAResponseHandler<RESPONSE_TYPE extends YMAResponse> {

	public void handleResponse(RESPONSE_TYPE response);

	public void handleError(HttpUrlResponse httpUrlResponse, YMAError ymaError);

}
