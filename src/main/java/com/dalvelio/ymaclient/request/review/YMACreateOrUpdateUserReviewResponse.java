/*
 * Success result given to callers after any 2xx reply to the user create-or-update request.
 */
package com.dalvelio.ymaclient.request.review;

import com.dalvelio.ymaclient.YMAResponse;

import java.io.IOException;

public class YMACreateOrUpdateUserReviewResponse extends YMAResponse {

	YMACreateOrUpdateUserReviewResponse(byte[] data) throws IOException {

	}
}
