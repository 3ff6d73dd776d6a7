/*
 * Process-wide holder of the active GoogleEnvironment. The production environment from the
 * application config is loaded when INSTANCE is built, and setEnvironment replaces it for every
 * later getEnvironment call.
 */
package com.dalvelio.launcher2.api.google;

import com.dalvelio.launcher2.YellApplication;

public class GoogleApiClient {

    private static final GoogleApiClient INSTANCE = new GoogleApiClient();

    private GoogleEnvironment environment;
    {
        environment = YellApplication.getConfig().getProductionGoogleEnviroment();
    }

    public static synchronized GoogleApiClient getInstance() {
        return INSTANCE;
    }

    public void setEnvironment(GoogleEnvironment environmentName) {
        this.environment = environmentName;
    }

    public GoogleEnvironment getEnvironment() {
        return environment;
    }

}
