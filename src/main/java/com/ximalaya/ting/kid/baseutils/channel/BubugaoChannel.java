/*
 * Supplies fixed identifiers for the bubugao channel and keeps the base preload path and preload
 * support.
 */
package com.ximalaya.ting.kid.baseutils.channel;

public class BubugaoChannel extends ChannelConfig {

    @Override
    String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    String getChannelCode() {
        return "11559_00_100559";
    }

    @Override
    String getSecret() {
        return "YOUR_APP_SECRET";
    }

    @Override
    public String getChannelName() {
        return "bubugao";
    }

    @Override
    public String getPreloadName() {
        return "bubugaoPreload";
    }
}
