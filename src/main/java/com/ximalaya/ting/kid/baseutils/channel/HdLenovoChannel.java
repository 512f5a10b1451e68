/*
 * Supplies fixed identifiers for the hdLenovo channel. Unlike the base, it reads preload data from
 * a path under /system/etc instead of /data/etc.
 */
package com.ximalaya.ting.kid.baseutils.channel;

public class HdLenovoChannel extends ChannelConfig {

    @Override
    String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    String getChannelCode() {
        return "11801_00_100801";
    }

    @Override
    String getSecret() {
        return "YOUR_APP_SECRET";
    }

    @Override
    public String getChannelName() {
        return "hdLenovo";
    }

    @Override
    public String getPreloadName() {
        return "hdLenovoPreload";
    }

    @Override
    public String getPreloadPath() {
        // Overrides the base location under /data/etc.
        return "/system/etc/appchannel/com_ximalaya_ting_kid_preload";
    }
}
