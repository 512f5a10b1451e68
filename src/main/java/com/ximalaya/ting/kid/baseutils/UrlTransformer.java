package com.ximalaya.ting.kid.baseutils;

/**
 * Rewrites a request URL before it is used.
 */
public interface UrlTransformer {

    String transform(String url);
}
