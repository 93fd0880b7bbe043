// Stands in for the Uber Android SDK's UberSdk: holds the default session configuration, which
// has no client id until initialize is called with one.
package com.uber.sdk.android.core;

import com.uber.sdk.core.client.SessionConfiguration;

public final class UberSdk {
    private static SessionConfiguration defaultSessionConfiguration = new SessionConfiguration.Builder().build();

    public static void initialize(SessionConfiguration sessionConfiguration) {
        defaultSessionConfiguration = sessionConfiguration;
    }

    public static SessionConfiguration getDefaultSessionConfiguration() {
        return defaultSessionConfiguration;
    }
}
