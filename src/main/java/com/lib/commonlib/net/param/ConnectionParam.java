/*
 * Connection settings read through getters and set only through Builder.
 */
package com.lib.commonlib.net.param;

public class ConnectionParam {
    private String host;
    private int port;
    private String type;
    private String sessionId;

    public static Builder create() {
        return new Builder();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getType() {
        return type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public static class Builder {
        /**
         * Each setter writes straight into this one instance and build returns it without copying,
         * so setters called after build change the object already returned.
         */
        private ConnectionParam param = new ConnectionParam();

        public Builder setAddress(String host, int port) {
            param.host = host;
            param.port = port;
            return this;
        }

        public Builder setType(String type) {
            param.type = type;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            param.sessionId = sessionId;
            return this;
        }

        /**
         * Fields never set stay null, and port stays 0.
         */
        public ConnectionParam build() {
            return param;
        }
    }
}
