/*
 * Interface supplying request settings: base URL, debug flag, headers, an OkHttp client, device,
 * app and user IDs, and hooks that sign or add common parameters to a map.
 */
package com.ximalaya.ting.android.firework.h;

import java.util.Map;

import okhttp3.OkHttpClient;

public interface FireworkEnvironment {
    String getBaseUrl();

    boolean isDebug();

    Map<String, String> getHeaders();

    OkHttpClient getHttpClient();

    String getDeviceId();

    String getAppKey();

    long getUserId();

    String signParams(Map<String, String> params);

    void addCommonParams(Map<String, String> params);
}
