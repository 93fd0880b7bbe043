// Stands in for the Uber SDK's ServerTokenSession: the session the rides API is called with.
package com.uber.sdk.core.client;

public class ServerTokenSession {
    private final SessionConfiguration configuration;

    public ServerTokenSession(SessionConfiguration configuration) {
        this.configuration = configuration;
    }
}
