/*
 * Supplies fixed identifiers for the xiaodu channel. Its preload name differs from its channel
 * name, and it opts out of preload by returning false from supportsPreload.
 */
package com.ximalaya.ting.kid.baseutils.channel;

public class XiaoduChannel extends ChannelConfig {
    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public String getChannelCode() {
        return "11553_00_100553";
    }

    @Override
    public String getSecret() {
        return "YOUR_APP_SECRET";
    }

    @Override
    public String getChannelName() {
        return "xiaodujiaoyuStore";
    }

    @Override
    public String getPreloadName() {
        return "xiaodujiaoyu";
    }

    @Override
    public boolean supportsPreload() {
        return false;
    }

}
