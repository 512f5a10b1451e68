/* Stand-in for the in-house util library's device helper: holds the install channel the app reports. */
package com.ximalaya.ting.android.xmutil;

public class BaseDeviceUtil {

    private static volatile String channelInApk;

    private BaseDeviceUtil() {
    }

    public static void setChannelInApk(String channel) {
        channelInApk = channel;
    }
}
