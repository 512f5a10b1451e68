/*
 * Collects the fields of a check-update request and flattens only the top level into a map for
 * requestWithUrl.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查更新请求的参数
 */
public class XMCheckUpdateParam {

    private String appKey;
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private List<String> bundleList;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBundleList(List<String> bundleList) {
        this.bundleList = bundleList;
    }

    /**
     * All four keys are always present, with null values for unset fields; appInfo and deviceInfo
     * go in as objects, so they become nested JSON only through a serializer that reads fields, as
     * the Gson call in XMInternalNetwork does.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("appInfo", appInfo);
        map.put("deviceInfo", deviceInfo);
        map.put("bundleList", bundleList);
        return map;
    }

    /**
     * Has setters only; its fields are read solely by such field-based serialization.
     */
    public static class AppInfo {
        private String channel;
        private String packageName;
        private String version;

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * Like AppInfo, write-only from Java code; any setter left uncalled leaves its field null.
     */
    public static class DeviceInfo {
        private String os;
        private String osVersion;
        private String deviceType;
        private String deviceId;

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
