/*
 * Constant host groups for two environments, each with a numeric id and one base URL per service;
 * DevEnv and ProductEnv feed one group into BaseWebServiceEnv.
 */
package com.ximalaya.ting.kid.env.internal;

public interface Host {

    interface Product {
        /**
         * Compared by BaseWebServiceEnv.isProductEnv, so it must stay distinct from Dev.ENV_ID.
         */
        int ENV_ID = 1;
        String BASE = "https://core.service.example";
        String PASSPORT = "https://passport.service.example";
        String NONCE = "https://nonce.service.example";
        String XXM = "https://content.service.example";
        String XDCS = "https://stats.service.example";
        String UPLOAD = "https://files.service.example";
        String OAUTH = "https://oauth.service.example";
        String HYBRID = "https://pages.service.example";
        String WEB = "https://web.service.example";
    }

    /**
     * Declaration order differs from Product, which is harmless because the constants are
     * referenced by name.
     */
    interface Dev {
        int ENV_ID = 4;
        String BASE = "http://core.staging.service.example";
        String PASSPORT = "http://passport.staging.service.example";
        String XDCS = "http://stats.staging.service.example";
        String NONCE = "http://nonce.staging.service.example";
        String XXM = "http://content.staging.service.example";
        String UPLOAD = "http://files.staging.service.example";
        String OAUTH = "https://oauth.service.example";
        String HYBRID = "http://pages.staging.service.example";
        String WEB = "https://web.staging.service.example";
    }
}
