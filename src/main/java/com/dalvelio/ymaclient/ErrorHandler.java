/*
 * Maps the exception carried by a failed response to a YMAError. A response with no exception, or
 * with any unlisted exception type, yields GENERIC.
 */
package com.dalvelio.ymaclient;

import com.dalvelio.android.common.net.HttpUrlResponse;

import java.io.IOException;

public class ErrorHandler {
    private final static String TAG = ErrorHandler.class.getName();

    public YMAError toYmaError(HttpUrlResponse response) {
        YMAError ymaError = YMAError.GENERIC;
        Exception e = response.getException();
        if (e instanceof SecurityException) {
            ymaError = YMAError.INITIALIZATION_FAILED;
        } else if (e instanceof IOException) {
            // Only an IOException whose message matches this text, ignoring case, counts as an
            // authentication failure. Any other IOException, including one with a null message, is
            // reported as a connection failure.
            if(e.getMessage()!=null&&e.getMessage().equalsIgnoreCase("Received authentication challenge is null")){
               ymaError=YMAError.AUTHENTICATION_FAILURE;
            }else{
               ymaError = YMAError.CANNOT_CONNECT_TO_HOST;
            }
        } else if (e instanceof IllegalArgumentException) {
            ymaError = YMAError.INITIALIZATION_FAILED;
        }
        return ymaError;
    }
}
