package com.ximalaya.ting.kid.domain.service;

/**
 * Does not extend TingService; all of its checks are synchronous.
 */
public interface WhiteListService {

    boolean isFireworkManagerPreviewUrl(String previewUrl);

    /**
     * 根据url判断是否在白名单内
     *
     * @param url 需要加载的url
     * @return true：在白名单内
     */
    boolean inWhiteListForQRCode(String url);

    /**
     * Returns the whitelist as a single String, not a collection.
     */
    String getWhiteListForQRCode();
}
