package com.ximalaya.ting.httpclient;

import java.util.Map;

/**
 * Per-request cache settings, read by HttpManager.
 */
public class CacheConfig {

    /**
     * 接口缓存策略
     */
    public boolean skipCacheRead;
    public boolean skipCacheWrite;
    public boolean allowStale;
    public CachePolicy cachePolicy;
    public CacheMatcher cacheMatcher;
    public ResponseMatcher responseMatcher;
    /**
     * Maximum age of an entry that can still be served. It is compared in milliseconds after
     * multiplying by 1000.
     */
    public long maxAgeSeconds;

    public enum CachePolicy {
        /**
         * IMMEDIATELY serves a cached entry before the network call. ON_ERROR serves one only
         * after the call fails.
         */
        ON_ERROR, IMMEDIATELY
    }

    public static class CacheMatcher {
        public boolean matches(Map<String, ?> requestParams, Map<String, String> requestHeaders, Map<String, ?> oldRequestParams, Map<String, String> oldRequestHeaders) {
            // Throws NullPointerException unless a subclass overrides it.
            throw null;
        }
    }

    public static class ResponseMatcher {

        /**
         * Compares the headers of a response with the headers of the cached response.
         *
         * @param headers        response headers.
         * @param cachedHeaders  headers of the cached response.
         */
        public boolean matches(Map<String, ?> headers, Map<String, String> cachedHeaders) {
            throw null;
        }
    }
}
