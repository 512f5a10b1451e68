/*
 * Supplies the cache size, cache key per URL, resource URLs per screen, cache directory and HTTP
 * client for screen downloads.
 */
package com.ximalaya.ting.android.interactiveplayerengine;

import com.ximalaya.ting.android.interactiveplayerengine.model.Screen;

import java.io.File;

import okhttp3.OkHttpClient;

public interface CacheHost {
    int getMaxCacheSize();
    String getCacheKey(String url);
    String[] getResourceUrls(Screen screen);
    File getCacheDirectory();
    OkHttpClient getHttpClient();
}
