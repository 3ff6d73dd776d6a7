/*
 * Typed result of YMAReadUserReviewRequest; the YMAUserReviewResponse parent constructor does all
 * parsing of the reply bytes.
 */
package com.dalvelio.ymaclient.request.review;

import com.dalvelio.ymaclient.request.keycloak.YMAUserReviewResponse;

import java.io.IOException;

/**
 * The response type returned by {@link YMAReadUserReviewRequest}
 *
 */
public class YMAReadUserReviewResponse extends YMAUserReviewResponse {

    YMAReadUserReviewResponse(byte[] data) throws IOException {
        super(data);
    }

}
