/*
 * Holds a status code, a message and a data payload; the payload carries a credential plus two
 * alternative config blocks. Its DataEntity turns either block into a XiaoyaSDK.Config, together
 * with a device id supplied by the caller. The caller decides which transformation to call, and
 * that block must be present.
 */
package com.miroria.xiaoyasdk.bean;

import android.content.Context;

import com.ximalaya.xiaoya.XiaoyaSDK;

public class XiaoyaosToken {

    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * DataEntity is a non-static inner class, so each instance is tied to an enclosing
     * XiaoyaosToken. config feeds transformationOSConfig and v2 feeds transformationNewConfig.
     */
    public class DataEntity {

        private ConfigEntity config;
        private String credential;
        private NewConfig v2;

        public ConfigEntity getConfig() {
            return config;
        }

        public String getCredential() {
            return credential;
        }

        public NewConfig getV2() {
            return v2;
        }

        public void setConfig(ConfigEntity config) {
            this.config = config;
        }

        public void setCredential(String credential) {
            this.credential = credential;
        }

        public void setV2(NewConfig v2) {
            this.v2 = v2;
        }

        public class ConfigEntity {

            private String productId;
            private String productSecret;
            private String ptfId;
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

        /**
         * The fields are package-private with only credential exposed by a getter.
         * transformationNewConfig reads xmAppKey and xmAppSecret directly, which works because
         * both classes sit in the same outer class.
         */
        public class NewConfig {
            String xmAppKey;
            String xmAppSecret;
            String access_token;
            String credential;

            public String getCredential() {
                return credential;
            }
        }

        /**
         * Copies only product secret, product id and platform id from config, and takes the
         * license package name from the context. getConfig() must be non-null, or the first setter
         * call throws a NullPointerException.
         */
        public XiaoyaSDK.Config transformationOSConfig(Context context, String deviceID) {
            XiaoyaSDK.Config config = new XiaoyaSDK.Config();
            config.setProductSecret(getConfig().getProductSecret());
            config.setProductID(getConfig().getProductId());
            config.setPlatformID(getConfig().getPtfId());
            config.setPackageForLicense(context.getPackageName());
            config.setDeviceId(deviceID);
            return config;
        }

        /**
         * xmAppKey fills both the product ID and the platform ID. Unlike transformationOSConfig,
         * no license package is set, so context is not read here. getV2() must be non-null.
         */
        public XiaoyaSDK.Config transformationNewConfig(Context context, String deviceID) {
            XiaoyaSDK.Config config = new XiaoyaSDK.Config();
            config.setProductSecret(getV2().xmAppSecret);
            config.setProductID(getV2().xmAppKey);
            config.setPlatformID(getV2().xmAppKey);
            config.setDeviceId(deviceID);
            return config;
        }
    }
}
