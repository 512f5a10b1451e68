package com.velvalix.frame.diandu.data;

import com.velvalix.frame.diandu.config.AppConfig;

/**
 * 点读数据服务地址
 */
public class HttpClients {

    /**
     * The data server the host configured in AppConfig.baseUrl, without a trailing "/".
     */
    public static String getBaseUrl() {
        String url = AppConfig.baseUrl == null ? "" : AppConfig.baseUrl;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
