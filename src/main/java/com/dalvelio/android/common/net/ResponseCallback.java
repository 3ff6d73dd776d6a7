/*
 * Callback contract through which an HttpUrlResponse is delivered.
 */
package com.dalvelio.android.common.net;

public interface ResponseCallback {
    public void handleResponse(HttpUrlResponse response);
}
