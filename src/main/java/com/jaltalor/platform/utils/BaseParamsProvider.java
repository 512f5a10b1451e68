package com.jaltalor.platform.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's identity for server requests: channel, app key/secret, pack id and version, set once
 * by init, plus the current user id. Channel info travels as an array in the order channel name,
 * channel code, app key, secret (the order of ChannelConfig.getKeys()); each filter added before
 * init may replace it, and a null result keeps the previous one.
 */
public class BaseParamsProvider {

    public interface ChannelFilter {
        String[] filter(Context context, String currentChannel, String[] publishChannels);
    }

    private static final List<ChannelFilter> channelFilters = new ArrayList<>();

    private static Application application;
    private static String channel;
    private static String appKey;
    private static String appSecret;
    private static String packId;
    private static String version;
    private static int versionCode;
    private static volatile String userId = "";
    private static volatile String accountId = "";

    public static void addChannelFilter(ChannelFilter filter) {
        channelFilters.add(filter);
    }

    public static void init(String channel, String appKey, String appSecret, String packId,
                            String version, int versionCode, Application app) {
        String[] channels = {channel, null, appKey, appSecret};
        for (ChannelFilter filter : channelFilters) {
            String[] result = filter.filter(app, channel, channels);
            if (result != null && result.length > 0) {
                channels = result;
            }
        }
        BaseParamsProvider.channel = channels[0];
        BaseParamsProvider.appKey = channels.length > 2 && channels[2] != null ? channels[2] : appKey;
        BaseParamsProvider.appSecret = channels.length > 3 && channels[3] != null ? channels[3] : appSecret;
        BaseParamsProvider.packId = packId;
        BaseParamsProvider.version = version;
        BaseParamsProvider.versionCode = versionCode;
        BaseParamsProvider.application = app;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    /**
     * The product key the content APIs take; it is the app key (see the ORT link's appKey).
     */
    public static String getParams() {
        return appKey;
    }

    /**
     * Product key for the channel card and top queries; the app key.
     */
    public static String getCommonParams() {
        return appKey;
    }

    /**
     * Product key for the channel list query; the app key.
     */
    public static String getAccessToken() {
        return appKey;
    }

    public static String getPackId() {
        return packId;
    }

    public static String getVersion() {
        return version;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static int getAppVersionCode() {
        return versionCode;
    }

    public static int getBuildNumber() {
        return versionCode;
    }

    public static void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static String getUid() {
        return userId;
    }

    public static void setAccountId(String id) {
        accountId = id == null ? "" : id;
    }

    @SuppressWarnings("deprecation")
    public static String getSn() {
        return Build.SERIAL;
    }

    public static String getDeviceId() {
        return DeviceIdUtil.getInstance(application).getDeviceId();
    }

    /**
     * App identity as a query string, e.g. "channel=c&version=1.0&versionCode=10&packId=p".
     */
    public static String getAppParam() {
        return "channel=" + channel + "&version=" + version + "&versionCode=" + versionCode
                + "&packId=" + packId + "&uid=" + userId + "&accountId=" + accountId;
    }

    /**
     * Device identity as a query string.
     */
    public static String getDeviceParam() {
        return "deviceId=" + getDeviceId() + "&brand=" + Build.BRAND + "&model=" + Build.MODEL
                + "&osVersion=" + Build.VERSION.RELEASE + "&sdk=" + Build.VERSION.SDK_INT;
    }

    /**
     * Common request parameters for the HTTP layer, read fresh on every call.
     */
    public static class HttpParams {
        private final Application application;

        public HttpParams(Application application) {
            this.application = application;
        }

        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("appKey", appKey);
            params.put("channel", channel);
            params.put("version", version);
            params.put("versionCode", String.valueOf(versionCode));
            params.put("packId", packId);
            params.put("uid", userId);
            params.put("deviceId", DeviceIdUtil.getInstance(application).getDeviceId());
            return params;
        }
    }
}
