/*
 * Holds the identity and version data that an update check sends, built through the nested
 * Builder. The constructor copies the builder's extra param map and then writes system, systemCode
 * and deviceType into the copy, so those three keys override any custom param of the same name.
 * isValid decides whether UpdateChecker will send a request at all. Builder.build fills in a
 * default device type and, when no version code was set, reads the installed app's version code.
 */
package com.jaltalor.updater.apk.entity;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jaltalor.updater.apk.util.ApkVersions;

import java.util.HashMap;
import java.util.Map;

public class AppInfoConfig {
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_FROM_USER_CLICK = "fromUserClick";
    public static final String KEY_SYSTEM = "system";
    public static final String KEY_SYSTEM_CODE = "systemCode";
    public static final String KEY_USER_ID = "userId";
    public final String appIdName;
    public final String appKey;
    public final String appSecret;
    public final String baseUrl;
    public final String channel;
    public final String deviceId;
    public final String deviceType;
    /**
     * Fixed to the same "android" value that the constructor puts under KEY_SYSTEM.
     */
    public final String deviceSystem = "android";
    public final Map<String, String> extraParams;
    public final int versionCode;

    public AppInfoConfig(String deviceType, String deviceId, String baseUrl, String appKey, String appSecret, String appIdName, String channel, int versionCode, Map<String, String> map) {
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.baseUrl = baseUrl;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appIdName = appIdName;
        this.channel = channel;
        this.versionCode = versionCode;
        // Copying keeps later changes to the builder's map out of this config, although the copy
        // itself stays mutable through the public field.
        this.extraParams = new HashMap(map);
        this.extraParams.put(KEY_SYSTEM, "android");
        this.extraParams.put(KEY_SYSTEM_CODE, String.valueOf(Build.VERSION.SDK_INT));
        this.extraParams.put(KEY_DEVICE_TYPE, deviceType);
    }

    /**
     * Only appKey, appSecret and appIdName must be non-empty and versionCode non-zero; deviceId,
     * channel and baseUrl may be null, and an empty baseUrl later falls back to UpdateUrlBuilder's
     * default server.
     */
    public boolean isValid() {
        return this.appKey != null && !this.appKey.isEmpty() && this.appSecret != null && !this.appSecret.isEmpty() && this.appIdName != null && !this.appIdName.isEmpty() && this.versionCode != 0;
    }

    public static class Builder {
        private String appIdName;
        private String appKey;
        private String appSecret;
        public String baseUrl;
        private String channel;
        private String deviceId;
        private String deviceType;
        private final Map<String, String> extraParams = new HashMap();
        private int versionCode;

        /**
         * Overwrites any earlier value for the key and logs the old one; the keys system,
         * systemCode and deviceType will still be replaced by the constructor.
         */
        public Builder addCustomParam(String key, String val) {
            String previous = this.extraParams.put(key, val);
            if (previous != null) {
                Log.i("ApkUpdateTAG", "addCustomParam() cover " + key + ": " + previous);
            }
            return this;
        }

        /**
         * Defaults are written back into the builder, so a second build reuses them. If the
         * resolved version code is still 0, the built config fails isValid.
         */
        public AppInfoConfig build(Context context) {
            if (this.deviceType == null) {
                this.deviceType = DeviceType.Other.title;
            }
            if (this.versionCode == 0) {
                this.versionCode = ApkVersions.getVersionCode(context);
            }
            return new AppInfoConfig(this.deviceType, this.deviceId, this.baseUrl, this.appKey, this.appSecret, this.appIdName, this.channel, this.versionCode, this.extraParams);
        }

        public Builder setAppIdName(String appIdName) {
            this.appIdName = appIdName;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Pad and Tv carry an empty title, so choosing them sends an empty deviceType rather than
         * "other", which applies only when no type was set; a null argument throws when title is
         * read.
         */
        public Builder setDeviceType(DeviceType deviceType) {
            this.deviceType = deviceType.title;
            return this;
        }

        /**
         * A null or empty id is ignored and leaves any earlier userId in place.
         */
        public Builder setUserId(String userId) {
            if (userId != null && !userId.isEmpty()) {
                this.extraParams.put(KEY_USER_ID, userId);
            }
            return this;
        }
    }

    public enum DeviceType {
        Phone("phone"),
        Pad(""),
        Tv(""),
        Wear("wear"),
        Other("other");
        
        public final String title;

        DeviceType(String title) {
            this.title = title;
        }
    }
}
