/*
 * Holds request parameters for the whole process in static fields. CommonParamsImpl, the
 * CommonParams implementation given to the api layer, exposes them.
 */
package com.jaltalor.platform.utils;

import android.content.Context;

import net.core.api.params.CommonParams;

public class CommonParamsUtil {
    /**
     * Partner, channel, key and user ID start as empty strings, but version stays null until
     * setCommonParams runs.
     */
    public static String partnerId = "";
    public static String channelId = "";
    public static String appKey = "";
    public static String userId = "";
    public static String version;

    /**
     * Replaces all five values at once; there is no per-field setter, so callers pass every value
     * again.
     */
    public static void setCommonParams(String appKey,
                                       String partnerId, String channelId,
                                       String userId, String version) {
        CommonParamsUtil.appKey = appKey;
        CommonParamsUtil.partnerId = partnerId;
        CommonParamsUtil.channelId = channelId;
        CommonParamsUtil.userId = userId;
        CommonParamsUtil.version = version;
    }

    /**
     * Each getter reads the static fields at call time, so values set after this object is built
     * are still seen.
     */
    public static class CommonParamsImpl implements CommonParams {
        private final Context context;

        public CommonParamsImpl(Context context) {
            this.context = context;
        }

        @Override
        public String getPartnerId() {
            return partnerId;
        }

        @Override
        public String getChannelId() {
            return channelId;
        }

        @Override
        public String getAppKey() {
            return appKey;
        }

        @Override
        public String getDeviceId() {
            // Only the device ID needs the stored context, and it is fetched through DeviceIdUtil
            // on every call.
            return DeviceIdUtil.getInstance(context).getDeviceId();
        }

        @Override
        public String getUid() {
            return userId;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public int getPlatform() {
            return 2;
        }

    }
}
