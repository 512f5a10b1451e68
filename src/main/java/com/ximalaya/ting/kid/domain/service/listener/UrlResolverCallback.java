/*
 * URL lookups by key: a plain config-center read, and one taking a default URL.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public interface UrlResolverCallback {
    String getUrlFromConfigCenter(String keyName);
    String getGroupFrontString(String key,String defaultUrl);
}
