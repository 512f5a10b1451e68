/*
 * Builds the engine creation settings. Builder collects credentials, provision, server address and
 * profiling options, and build() spreads them over EngineCreate and its nested Cloud and Prof
 * objects. No getters exist, so the fields themselves carry the result.
 */
package com.lanvatia.model;

import android.text.TextUtils;

/**
 * 评测引擎创建模型
 */
public class EngineCreate {

    private String appKey;
    private Cloud cloud;
    private Prof prof;
    private String provision;
    private String secretKey;

    private EngineCreate() {
    }

    public static Builder builder() {
        return new Builder();
    }

    private static class Cloud {

        String server;
        /**
         * Fixed at 120, because Builder has no setter for it; every built instance carries this
         * value.
         */
        int serverTimeout = 120;
    }

    private static class Prof {

        int enable;
        String output;
    }

    public static class Builder {

        private String appKey;
        private String secretKey;
        private String provision;
        private String server;
        private boolean enable;
        private String output;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public EngineCreate build() {
            EngineCreate engineCreate = new EngineCreate();
            engineCreate.appKey = appKey;
            engineCreate.secretKey = secretKey;
            engineCreate.provision = provision;
            Cloud cloud = new Cloud();
            // TextUtils.isEmpty is true for both null and "", so leaving server unset or passing
            // an empty string falls back to the built-in default address.
            cloud.server = TextUtils.isEmpty(server) ? "ws://cloud.lanvatia.com" : server;
            engineCreate.cloud = cloud;
            Prof prof = new Prof();
            // The boolean becomes an int flag: enable(true) yields 1, while enable(false) or never
            // calling enable yields 0.
            prof.enable = enable ? 1 : 0;
            prof.output = output;
            engineCreate.prof = prof;
            return engineCreate;
        }

        public Builder enable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public Builder output(String output) {
            this.output = output;
            return this;
        }

        public Builder provision(String provision) {
            this.provision = provision;
            return this;
        }

        public Builder secretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public Builder server(String server) {
            this.server = server;
            return this;
        }
    }
}
