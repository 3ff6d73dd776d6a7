package com.dalvelio.ymaclient.request.keycloak;

import com.dalvelio.ymaclient.YMAResponse;

/**
 * Returns the success indicator.
 * 
 */
public class YMAResetPasswordReviewResponse extends YMAResponse {

	
	// No data attached should a reset were requested
	YMAResetPasswordReviewResponse() {
	}
}
