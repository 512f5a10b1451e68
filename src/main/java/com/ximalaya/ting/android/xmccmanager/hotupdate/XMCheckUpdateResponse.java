/*
 * Gson model of the check-update reply; each BundleDetailInfo gives a bundle name, a version and a
 * download url.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate;

import com.google.gson.Gson;

import java.util.List;

/**
 * 检查更新的返回: data 为各资源包的最新版本与下载地址
 */
public class XMCheckUpdateResponse {

    private List<BundleDetailInfo> data;

    public List<BundleDetailInfo> getData() {
        return data;
    }

    public static XMCheckUpdateResponse fromResponseString(String responseString) {
        // Gson maps the data key to the field by name; a null or empty string gives null, and
        // malformed JSON throws instead of returning.
        return new Gson().fromJson(responseString, XMCheckUpdateResponse.class);
    }

    public static class BundleDetailInfo {
        private String bundleName;
        private String version;
        private String url;

        public String getBundleName() {
            return bundleName;
        }

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
}
