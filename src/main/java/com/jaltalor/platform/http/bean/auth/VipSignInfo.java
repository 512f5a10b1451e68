/*
 * Holds a VIP signing reply. isSuccess needs ret 0 and a data block describing the signed order,
 * item, channel, dates and status.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * VipSignInfo
 */

public class VipSignInfo {
    private String msg;
    private int ret;
    private Data data;

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return ret == 0 && data != null;
    }

    public class Data {
        private long userId;
        private String groupId;
        private int domain;
        private int channelTypeId;
        private String deviceId;
        private String signOrderNo;
        private String itemId;
        private String subItemId;
        private int userSubVersion;
        private long id;
        private long targetDate;
        private String firstChargeTime;
        private long nextChargeTime;
        /**
         * Boxed, so an absent status stays null rather than becoming 0.
         */
        private Integer statusId;

        public boolean isStatusValid() {
            // Null counts as invalid; only 0 or 1 are valid. Checking for null first avoids
            // unboxing a null Integer.
            if (statusId == null) {
                return false;
            }
            return statusId == 1 || statusId == 0;
        }
    }
}
