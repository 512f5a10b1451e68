/*
 * Holds the app and device parameters sent with uploads in one shared instance that the app fills
 * through setters. The check methods validate required fields before an upload, and
 * getOriginGlobalMap and createJsonStr turn the base fields into a map and then a JSON string with
 * Gson.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局参数: 随每次上报发送的应用与设备信息. A subclass may add fields; they are sent under the
 * names in keyMap, or their own names when there is no mapping.
 */
public class Global {

    /**
     * 子类属性名到上报字段名的映射
     */
    public static final Map<String, String> keyMap = new HashMap<>();

    /**
     * Created eagerly when the class loads; getGlobal always returns this one object, so setters
     * called on it affect every later createJsonStr call.
     */
    private static final Global instance = new Global();

    /**
     * Stays 0 until setAppId is called; checkAppId treats 0 or any negative value as missing.
     */
    private int appId;
    private String appPackage;
    private String carrierOperator;
    private String channel;
    private String deviceId;
    private String imei;
    private String macAddress;
    private String networkMode;
    private String uid;
    private String version;
    /**
     * Set by the caller before a send and serialized as a number in the JSON.
     */
    private long sendTime;

    public static Global getGlobal() {
        return instance;
    }

    public int getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setCarrierOperator(String carrierOperator) {
        this.carrierOperator = carrierOperator;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * The check methods throw UploadCodeException with code 5 when a required parameter is
     * missing; debuggable builds let code 5 escape the upload thread.
     */
    public void checkAppId() {
        // Example: a fresh instance has appId 0, so this throws with code 5 and a message that
        // names appId.
        if (appId <= 0) {
            throw new UploadCodeException("Global appId is not set", 5);
        }
    }

    public void checkDeviceId() {
        // TextUtils.isEmpty treats both null and the empty string as missing.
        if (TextUtils.isEmpty(deviceId)) {
            throw new UploadCodeException("Global deviceId is not set", 5);
        }
    }

    public void checkVersion() {
        if (TextUtils.isEmpty(version)) {
            throw new UploadCodeException("Global version is not set", 5);
        }
    }

    public void checkChannel() {
        if (TextUtils.isEmpty(channel)) {
            throw new UploadCodeException("Global channel is not set", 5);
        }
    }

    /**
     * 基础全局参数, 不含子类属性
     */
    public Map<String, Object> getOriginGlobalMap() {
        // An initial capacity of 16 with the default load factor 0.75 holds 12 entries, enough for
        // the 11 put below without a resize.
        Map<String, Object> map = new HashMap<>(16);
        // appId and sendTime are boxed into Integer and Long here.
        map.put("appId", appId);
        map.put("appPackage", appPackage);
        map.put("carrierOperator", carrierOperator);
        map.put("channel", channel);
        map.put("deviceId", deviceId);
        map.put("imei", imei);
        map.put("macAddress", macAddress);
        map.put("networkMode", networkMode);
        map.put("uid", uid);
        map.put("version", version);
        map.put("sendTime", sendTime);
        return map;
    }

    public String createJsonStr() {
        // Gson skips null map values by default, so unset string fields are absent from the JSON
        // instead of written as null; a new Gson is built on every call.
        return new Gson().toJson(getOriginGlobalMap());
    }
}
