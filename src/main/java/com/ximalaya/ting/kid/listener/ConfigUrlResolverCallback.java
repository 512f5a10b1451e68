/*
 * Answers resolver callback queries from fallback configuration values, taking the group front
 * string from FallbackValues.getStringOrDefault and the config-center URL from
 * FallbackValues.getEmptyString.
 */
package com.ximalaya.ting.kid.listener;

import com.ximalaya.ting.kid.domain.service.listener.UrlResolverCallback;
import com.ximalaya.ting.kid.service.config.FallbackValues;

public class ConfigUrlResolverCallback implements UrlResolverCallback {

    @Override
    public String getGroupFrontString(String prefix, String text) {
        return FallbackValues.getStringOrDefault(prefix, text);
    }

    @Override
    public String getUrlFromConfigCenter(String url) {
        return FallbackValues.getEmptyString(url);
    }

}
