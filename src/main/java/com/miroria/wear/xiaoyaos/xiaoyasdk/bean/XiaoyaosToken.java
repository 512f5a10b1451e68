/*
 * Models a token response: a code, a message and a data block. The data block carries a top-level
 * credential, a v2 block of app key, app secret, access token and credential, and a config block
 * of platform, product and client ids and secrets. getCredential and getPtfId return an empty
 * string when any level is missing or empty, while getData may return null.
 * DataBean.transformationOSConfig builds a XiaoyaSDK.Config from v2's app key and secret, config's
 * platform id and the device's ANDROID_ID.
 */
package com.miroria.wear.xiaoyaos.xiaoyasdk.bean;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ximalaya.xiaoya.XiaoyaSDK;

public class XiaoyaosToken {

    /**
     * code : 0
     * msg : null
     * data : {"credential":"<CREDENTIAL>","v2":{"xmAppKey":"<APP_KEY>","xmAppSecret":"<APP_SECRET>","access_token":"<ACCESS_TOKEN>","credential":"<CREDENTIAL>"},"config":{"ptfId":"<PLATFORM_ID>","productId":"<PRODUCT_ID>","productSecret":"<PRODUCT_SECRET>","osClientId":"<CLIENT_ID>","osClientSecret":"<CLIENT_SECRET>"}}
     */

    private int code;
    /**
     * Stored as given; nothing here reads it besides its getter.
     */
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getCredential() {
        // Reads only the top-level credential; v2's own credential is reached through
        // getData().getV2().
        if (data != null && !TextUtils.isEmpty(data.credential)) {
            return data.credential;
        }
        return "";
    }

    /**
     * May be null, unlike what getCredential and getPtfId return, so callers such as
     * XiaoyaSdkManager depend on the response carrying data.
     */
    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getPtfId() {
        // Both data and config are checked, so a partial response yields an empty string rather
        // than an exception.
        if (data != null && data.config != null && !TextUtils.isEmpty(data.config.ptfId)) {
            return data.config.ptfId;
        }
        return "";
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {
        /**
         * credential : <CREDENTIAL>
         * v2 : {"xmAppKey":"<APP_KEY>","xmAppSecret":"<APP_SECRET>","access_token":"<ACCESS_TOKEN>","credential":"<CREDENTIAL>"}
         * config : {"ptfId":"<PLATFORM_ID>","productId":"<PRODUCT_ID>","productSecret":"<PRODUCT_SECRET>","osClientId":"<CLIENT_ID>","osClientSecret":"<CLIENT_SECRET>"}
         */

        private String credential;
        /**
         * Source of the product ID and secret handed to XiaoyaSDK, as distinct from config's
         * productId and productSecret used by XiaoyaSdkManager.
         */
        private V2Bean v2;
        private ConfigBean config;

        public ConfigBean getConfig() {
            return config;
        }

        public String getCredential() {
            return credential;
        }

        public V2Bean getV2() {
            return v2;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

        public void setCredential(String credential) {
            this.credential = credential;
        }

        public void setV2(V2Bean v2) {
            this.v2 = v2;
        }

        public XiaoyaSDK.Config transformationOSConfig(Context context) {
            // The device id here is the ANDROID_ID secure setting, not the BaseParamsProvider id
            // that XiaoyaSdkManager passes to the mobile SDK.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            XiaoyaSDK.Config config = new XiaoyaSDK.Config();
            // The v2 app key becomes the product ID and its secret the product secret; with no v2
            // block, both stay unset on the returned Config.
            if (getV2() != null) {
                config.setProductSecret(getV2().getXmAppSecret());
                config.setProductID(getV2().getXmAppKey());
            }
            // The local named config shadows the field, so the field is reached through
            // getConfig() here; without a config block the platform ID stays unset.
            if (getConfig() != null) {
                config.setPlatformID(getConfig().getPtfId());
            }
            config.setDeviceId(deviceId);
            return config;
        }

        /**
         * Only ptfId feeds transformationOSConfig; productId and productSecret are read by
         * XiaoyaSdkManager when configuring the mobile SDK.
         */
        public static class ConfigBean {
            /**
             * ptfId : <PLATFORM_ID>
             * productId : <PRODUCT_ID>
             * productSecret : <PRODUCT_SECRET>
             * osClientId : <CLIENT_ID>
             * osClientSecret : <CLIENT_SECRET>
             */

            private String ptfId;
            private String productId;
            private String productSecret;
            private String osClientId;
            private String osClientSecret;

            public String getOsClientId() {
                return osClientId;
            }

            public String getOsClientSecret() {
                return osClientSecret;
            }

            public String getProductId() {
                return productId;
            }

            public String getProductSecret() {
                return productSecret;
            }

            public String getPtfId() {
                return ptfId;
            }

            public void setOsClientId(String osClientId) {
                this.osClientId = osClientId;
            }

            public void setOsClientSecret(String osClientSecret) {
                this.osClientSecret = osClientSecret;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public void setProductSecret(String productSecret) {
                this.productSecret = productSecret;
            }

            public void setPtfId(String ptfId) {
                this.ptfId = ptfId;
            }

        }

        public static class V2Bean {
            /**
             * xmAppKey : <APP_KEY>
             * xmAppSecret : <APP_SECRET>
             * access_token : <ACCESS_TOKEN>
             * credential : <CREDENTIAL>
             */

            private String xmAppKey;
            private String xmAppSecret;
            /**
             * The underscore spelling matches the access_token key, so name-based mapping needs no
             * annotation.
             */
            private String access_token;
            private String credential;

            public String getAccess_token() {
                return access_token;
            }

            public String getCredential() {
                return credential;
            }

            public String getXmAppKey() {
                return xmAppKey;
            }

            public String getXmAppSecret() {
                return xmAppSecret;
            }

            public void setAccess_token(String access_token) {
                this.access_token = access_token;
            }

            public void setCredential(String credential) {
                this.credential = credential;
            }

            public void setXmAppKey(String xmAppKey) {
                this.xmAppKey = xmAppKey;
            }

            public void setXmAppSecret(String xmAppSecret) {
                this.xmAppSecret = xmAppSecret;
            }
        }
    }
}
