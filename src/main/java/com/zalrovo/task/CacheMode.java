/*
 * Five modes choosing whether a request uses the cache, the network, or network with a cache
 * fallback.
 */
package com.zalrovo.task;

/**
 * cache.
 */
public enum CacheMode {

    /**
     * 默认
     */
    DEFAULT,

    /**
     * 先请求服务器、失败再拿缓存的逻辑
     */
    REQUEST_NETWORK_FAILED_READ_CACHE,

    NONE_CACHE_REQUEST_NETWORK,

    /**
     * 只拿缓存
     */
    ONLY_READ_CACHE,

    /**
     * 只请求服务器
     */
    ONLY_REQUEST_NETWORK


}
