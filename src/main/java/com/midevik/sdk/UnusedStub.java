/*
 * A final class with a private constructor, so nothing can instantiate it.
 */
package com.midevik.sdk;

public final class UnusedStub {
    private UnusedStub() {}
}
