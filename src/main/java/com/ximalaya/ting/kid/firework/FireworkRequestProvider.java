/*
 * Supplies the firework library with request context. It provides WebServiceClient headers and a
 * JSON app key describing the app, device, user and IP. It also signs parameters through
 * EncryptUtil, shares the app's OkHttpClient, and gives the device token and the parent user id.
 * Each JSON builder catches its own exceptions, so a failing lookup yields a partial object rather
 * than an error. Debug mode is off and no common parameters are added.
 */
package com.ximalaya.ting.kid.firework;

import android.content.Context;
import android.os.Build;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.firework.h.FireworkEnvironment;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.util.AppVersion;
import com.ximalaya.ting.kid.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class FireworkRequestProvider implements FireworkEnvironment {

    private Context context;

    private OkHttpClient httpClient;

    private final WebServiceClient webContext;
    private final String channel;

    public FireworkRequestProvider(Context context,
                                   OkHttpClient httpClient,
                                   WebServiceClient webContext,
                                   String channel) {
        this.context = context;
        this.httpClient = httpClient;
        this.webContext = webContext;
        this.channel = channel;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void addCommonParams(Map<String, String> params) {

    }

    /**
     * A failure is only printed, so the map can be partial. If getCookie throws, it is empty; if
     * getUserAgent throws, only Cookie and Accept remain.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("Cookie", webContext.getCookie());
            params.put("Accept", "*/*");
            params.put("user-agent", webContext.getUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Produces a string shaped like {"appInfo":{...},"deviceInfo":{...},"uid":0,"IP":...}. Here
     * uid is 0 when no account is signed in, and a failed step drops the keys after it.
     */
    @Override
    public String getAppKey() {
        JSONObject json = new JSONObject();
        try {
            json.put("appInfo", buildAppInfo());
            json.put("deviceInfo", buildDeviceInfo());
            json.put("uid", getUserId());
            json.put("IP", DeviceUtil.getIpAddress(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The channel comes from FireworkEngine.init. A null channel drops the key, since org.json
     * removes a mapping when the value put is null.
     */
    private JSONObject buildAppInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", "3.16.5");
            json.put("packageName", context.getPackageName());
            json.put("sdkVersion", "1.0");
            json.put("channel", channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject buildDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", DeviceUtil.getDeviceToken(context));
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("deviceName", Build.MODEL);
            // Putting null removes the mapping in org.json, so "resolution" and "openUdid" never
            // appear in the output.
            json.put("resolution", null);
            json.put("macAddress", DeviceUtil.getSerialNumber(context));
            json.put("openUdid", null);
            json.put("deviceType", "android");
            json.put("carrierOperator", DeviceUtil.getSimOperatorName(context));
            json.put("networkMode", DeviceUtil.getNetworkType(context));
            json.put("manufacturer", Build.MANUFACTURER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String signParams(Map<String, String> params) {
        return EncryptUtil.getInstance(context).signParams(context, params);
    }

    @Override
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    public String getBaseUrl() {
        return AppVersion.getVersion(context);
    }

    @Override
    public String getDeviceId() {
        return DeviceUtil.getDeviceToken(context);
    }

    /**
     * Reports the parent id of the signed-in account, or 0 when AccountManager has no user id.
     */
    @Override
    public long getUserId() {
        UserId userId = AccountManager.getInstance().getUserId();
        return userId != null ? userId.getParentId() : 0L;
    }
}
