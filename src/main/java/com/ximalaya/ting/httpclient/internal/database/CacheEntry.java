/*
 * Holds one cached response in final fields: its key, the time it was stored, its status, body and
 * response headers, and the request params and headers it was stored for. ResponseCache's matcher
 * compares those request maps. The maps are kept as passed in, and the size is derived from the
 * body.
 */
package com.ximalaya.ting.httpclient.internal.database;

import java.util.Map;

/**
 * One cached response with the request parameters and headers it was stored for.
 */
public class CacheEntry {
    private final String cacheKey;
    private final long time;
    private final int statusCode;
    private final String body;
    private final Map<String, String> headers;
    private final Map<String, String> requestParams;
    private final Map<String, String> requestHeaders;

    public CacheEntry(String cacheKey, long time, int statusCode, String body, Map<String, String> headers,
                      Map<String, String> requestParams, Map<String, String> requestHeaders) {
        this.cacheKey = cacheKey;
        this.time = time;
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        this.requestParams = requestParams;
        this.requestHeaders = requestHeaders;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * When the entry was stored, in milliseconds.
     */
    public long getTime() {
        return time;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * The size counted against the memory and disk cache limits.
     */
    public int getSize() {
        // Counts two bytes per UTF-16 char, so "abc" gives 6 and a null body gives 0.
        // ResponseCache stores this and sums it for the disk limit, but counts at least 1 per
        // entry in memory.
        return body == null ? 0 : body.length() * 2;
    }
}
