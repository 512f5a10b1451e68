/*
 * Holds a VIP payment status reply: ret, msg and a Data block with the payment result, repay
 * token, group id, failure time and user id. Data formats the failure time and reports whether
 * payment failed. Both classes print their fields in toString.
 */
package com.jaltalor.platform.http.bean.auth;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

/**
 * VipPaymentStatus（会员支付状态）
 */

public class VipPaymentStatus {

    private int ret;

    private String msg;

    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "VipPaymentStatus{" +
                "ret = '" + ret + '\'' +
                ",msg = '" + msg + '\'' +
                ",data = '" + data + '\'' +
                '}';
    }


    public static class Data {
        private int payResult;

        private String repayToken;

        private String groupId;

        /**
         * fail时间
         */
        private long paymentFailTime;

        private int userId;

        @SuppressLint("SimpleDateFormat")
        public String getPaymentFailTimeText() {
            // Formats paymentFailTime as epoch milliseconds in the default time zone. A fresh
            // SimpleDateFormat per call avoids sharing a formatter that is not thread-safe. A
            // value of 0 prints the epoch start in local time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(paymentFailTime);
        }

        public String getRepayToken() {
            return repayToken;
        }

        public boolean isPaymentFailed() {
            // Only results 3 and 5 count as failed; any other value, including 0 when the field is
            // absent, does not.
            return payResult == 3 || payResult == 5;
        }


        @Override
        public String toString() {
            return "Data{" +
                    "payResult = '" + payResult + '\'' +
                    ",repayToken = '" + repayToken + '\'' +
                    ",groupId = '" + groupId + '\'' +
                    ",paymentFailTime = '" + paymentFailTime + '\'' +
                    ",“userId” = '" + userId + '\'' +
                    '}';
        }
    }
}
