package com.dalvelio.ymaclient.request.review;

import com.dalvelio.ymaclient.YMAResponse;

/**
 * The response type returned by {@link YMAWriteReviewRequest}, holding the
 * "code" and "message" values of the JSON reply.
 */
public class YMAWriteReviewResponse extends YMAResponse {

    /**
     * Copied from the success body's "code" field; 0 when absent.
     */
    private final int statusCode;
    /**
     * Copied from the success body's "message" field.
     */
    private final String reasonCode;

    YMAWriteReviewResponse(int statusCode, String reasonCode) {
        this.statusCode = statusCode;
        this.reasonCode = reasonCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonCode() {
        return reasonCode;
    }
}
