// Stands in for the Uber SDK's SessionConfiguration: the app's Uber client id.
package com.uber.sdk.core.client;

public class SessionConfiguration {
    private final String clientId;

    private SessionConfiguration(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public static class Builder {
        private String clientId;

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public SessionConfiguration build() {
            return new SessionConfiguration(clientId);
        }
    }
}
