package com.dalvelio.launcher2.util;

/**
 * Keys for values passed in bundles.
 */
public final class BundleKeys {
    /**
     * Key for the provider type value in a bundle.
     */
    public static final String PROVIDER_TYPE          = "provider_type";

    private BundleKeys() {
    }
}
