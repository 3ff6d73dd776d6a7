package com.dalvelio.ymaclient;

/**
 * Callbacks the gateway invokes with the server's message and URL on deprecation or end-of-life.
 */
public interface YMAApplicationDeprecationHandler {
    void applicationIsDeprecated(final String message, final String url);
    void applicationIsEndOfLife(final String message, final String url);
}
