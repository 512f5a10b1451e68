/*
 * Subclasses return fixed strings per distribution channel. The base gathers them into one array
 * and supplies a default preload location and preload support, which subclasses may override.
 */
package com.ximalaya.ting.kid.baseutils.channel;

/**
 * 渠道配置抽象类。它描述了某渠道的获取appKey, channel等信息的方法。
 * 据此，可以获取到渠道名称和preload路径等信息。
 */
public abstract class ChannelConfig {

    /**
     * Built while the base constructor runs, before subclass fields are set, so overrides must
     * return constants. Order is preload name, channel code, app key, secret.
     */
    private final String[] keys = {getPreloadName(), getChannelCode(), getAppKey(), getSecret()};

    public String[] getKeys() {
        return keys;
    }

    /**
     * @return 应用的key
     */
    abstract String getAppKey();

    /**
     * @return 渠道号
     */
    abstract String getChannelCode();

    /**
     * @return 应用的secret
     */
    abstract String getSecret();


    public abstract String getChannelName();

    /**
     * @return 预装渠道名
     */
    public abstract String getPreloadName();

    /**
     * @return 预装路径
     */
    public String getPreloadPath() {
        return "/data/etc/appchannel/com_ximalaya_ting_kid_preload";
    }

    public boolean supportsPreload() {
        return true;
    }
}
