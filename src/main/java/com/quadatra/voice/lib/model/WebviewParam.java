package com.quadatra.voice.lib.model;

/**
 * Version 1 puts the v1 bridge on the page, version 2 (the default) the v2 one.
 */
public class WebviewParam {
    private int version = 2;

    public static Builder create() {
        return new Builder();
    }

    public int getVersion() {
        return version;
    }

    public static class Builder {
        private int version = 2;

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public WebviewParam builder() {
            WebviewParam param = new WebviewParam();
            param.version = version;
            return param;
        }
    }
}
