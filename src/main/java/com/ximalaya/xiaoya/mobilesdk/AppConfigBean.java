/*
 * The fields have no setters, so a filled bean comes only from the Factory, and the getters read
 * the values back. A bean made with the implicit public constructor has null text fields and
 * deviceType 0.
 */
package com.ximalaya.xiaoya.mobilesdk;

/**
 * Product and device identity given to XYMobileSdk.setAppConfig.
 */
public class AppConfigBean {
    /**
     * This is 2 when createAsDevice builds the bean, and 0 otherwise.
     */
    private int deviceType;
    private String productId;
    private String productSecret;
    private String accessToken;
    private String sn;
    private String speakerVersion;
    private String romVersion;

    public int getDeviceType() {
        return deviceType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductSecret() {
        return productSecret;
    }

    public String getSn() {
        return sn;
    }

    public String getSpeakerVersion() {
        return speakerVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public static final class Factory {
        /**
         * A device (type 2) identified by its serial sn; romVersion is the system version text.
         * No speaker version is set.
         */
        public static AppConfigBean createAsDevice(String productId, String productSecret, String accessToken,
                                                   String sn, String romVersion) {
            AppConfigBean bean = new AppConfigBean();
            // 2 marks a speaker device; Constant.DEVICE_TYPE_APP, which is 1, marks the app
            // itself.
            bean.deviceType = 2;
            bean.productId = productId;
            bean.productSecret = productSecret;
            bean.accessToken = accessToken;
            bean.sn = sn;
            bean.romVersion = romVersion;
            return bean;
        }
    }
}
