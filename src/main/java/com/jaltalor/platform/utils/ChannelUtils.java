package com.jaltalor.platform.utils;

import android.app.Application;
import android.content.Context;

import com.ximalaya.ting.kid.baseutils.PreloadChannelUtils;

/**
 * Channel filter for preinstalled builds.
 */
public class ChannelUtils {

    /**
     * When this install is preloaded for the current channel, its preload channel info (name, code,
     * app key, secret) replaces publishChannels; otherwise publishChannels is kept.
     */
    public static String[] filterChannels(Context context, String currentChannel, String[] publishChannels) {
        String[] preload = PreloadChannelUtils.getPreloadConfig((Application) context.getApplicationContext(), currentChannel);
        return preload != null ? preload : publishChannels;
    }
}
