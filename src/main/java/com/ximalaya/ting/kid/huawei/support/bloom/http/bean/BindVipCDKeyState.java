/*
 * Response bean for a VIP key binding check: Gson fills the nested data object from snake_case
 * keys, and the accessors read its first-bind flag, exchange and receive statuses and the creation
 * time of the pre_entity record. hasSuccess decides whether data is usable; the isExchangeVip,
 * isFirstBindDevice and isReceiveVip accessors read data directly and so need it present.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.bean;

import com.jaltalor.platform.http.bean.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindVipCDKeyState extends BaseResult {

    private Result data;

    /**
     * Parses pre_entity's create_date in the "yyyy-MM-dd HH:mm:ss" pattern, using the default time
     * zone, and returns epoch milliseconds; any failure, including a missing data or pre_entity
     * object, yields 0.
     */
    public long getVisionTalkVipReceiveTime() {
        try {
            // A new formatter on each call, since SimpleDateFormat instances keep mutable parse
            // state.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(data.extraData.createDate);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @SuppressWarnings("unused")
    private static class ExtraData {
        private long id;
        @SerializedName("app_key")
        private String appKey;
        @SerializedName("product_type")
        private String productType;
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("third_uid")
        private String thirdUid;
        @SerializedName("activity_id")
        private String activityId;
        @SerializedName("create_date")
        private String createDate;
        @SerializedName("update_date")
        private String updateDate;
    }

    @SuppressWarnings("unused")
    private static class Result {
        @SerializedName("first")
        private boolean isFirst;

        @SerializedName("pre_entity")
        private ExtraData extraData;

        @SerializedName("exchange_status")
        private int exchangeStatus; ///是否兑换 0：未兑换 1：已兑换

        @SerializedName("receive_status")
        private int receiveStatus;  ///是否领取 0：未领取 1：已领取


    }

    /**
     * Accepts either the base success rule or code 0, and in both cases also requires a non-null
     * data object.
     */
    @Override
    public boolean hasSuccess() {
        //noinspection ConstantConditions
        return (super.hasSuccess() || getCode() == 0) && data != null;
    }

    /**
     * Decided only from the response code, so it works even when data is absent.
     */
    public boolean isActivityExpire() {
        return getCode() == 101 || getCode() == 104;
    }

    /**
     * Reads data without a null check; call only after hasSuccess returns true.
     */
    public boolean isExchangeVip() {
        return data.exchangeStatus == 1;
    }

    public boolean isFirstBindDevice() {
        return data.isFirst;
    }

    public boolean isReceiveVip() {
        return data.receiveStatus == 1;
    }
}
