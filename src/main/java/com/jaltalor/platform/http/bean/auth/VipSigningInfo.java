/*
 * Holds a renewal signing reply: ret and msg, plus a Data block with prices, product name, pay
 * type, charge date, renew status and order number. isSuccess checks ret alone, while
 * isRenewEnabled also needs data.
 */
package com.jaltalor.platform.http.bean.auth;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

/**
 * VipSigningInfo（签约信息）
 */

public class VipSigningInfo {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }


    public boolean isSuccess() {
        return ret == 0;
    }

    /**
     * 续费状态为0时可续费
     */
    public boolean isRenewEnabled() {
        // Absent data returns false instead of throwing; an int field left unset stays 0, which
        // also reads as enabled.
        return data != null && data.getRenewStatus() == 0;
    }


    public class Data {
        private String originPrice;

        private int payType;

        private long chargeData;

        private String renewPrice;

        private String renewProductName;

        private int renewStatus;

        private String signOrderNo;

        @SuppressLint("SimpleDateFormat")
        public String getChargeDateText() {
            // chargeData is read as epoch milliseconds and shown as year, month and day text in
            // the default time zone.
            return new SimpleDateFormat("yyyy年MM月dd日").format(chargeData);
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public int getPayType() {
            return payType;
        }

        public String getRenewPrice() {
            return renewPrice;
        }

        public String getRenewProductName() {
            return renewProductName;
        }

        public int getRenewStatus() {
            return renewStatus;
        }
    }
}
