/*
 * Turns the response for a created order into an OrderInfo that names the payment mode and the
 * string the payment step needs. The params object holds one entry per channel under the JSON keys
 * "8", "1" and "2". convert picks the first entry present and builds the payload for that mode.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.payment;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.payment.OrderInfo;
import com.ximalaya.ting.kid.domain.model.payment.PayMode;

public class OrderInfoWrapper extends BaseWrapper<OrderInfoWrapper.Data>
        implements Convertible<OrderInfo> {

    @Override
    public OrderInfo convert() {
        String payTypeInfo;
        PayMode payMode;
        // Channels are tried in a fixed order, so when several entries are present the first
        // non-null one wins. If none is present, a RuntimeException is thrown.
        if (data.paymentResultDto.params.xiPointPayInfo != null) {
            payMode = PayMode.HICOIN;
            // HICOIN mode carries no payload string, and the unifiedOrderNo in that entry is not
            // read.
            payTypeInfo = null;
        } else if (data.paymentResultDto.params.payInfo != null) {
            payMode = PayMode.ALIPAY;
            payTypeInfo = data.paymentResultDto.params.payInfo.payInfo;
        } else if (data.paymentResultDto.params.wxPayInfo != null) {
            payMode = PayMode.WECHAT;
            // The WeChat entry is serialized to JSON, wrapped in WxPayModel and serialized again,
            // so payInfo ends up as a JSON string nested inside the outer JSON next to payType 2.
            payTypeInfo = ResponseHandler.gson.toJson(new WxPayModel(ResponseHandler.gson
                    .toJson(data.paymentResultDto.params.wxPayInfo)));
        } else {
            throw new RuntimeException("error pay type!");
        }
        return new OrderInfo(payMode, payTypeInfo);
    }

    public static class Data {
        PaymentResultDto paymentResultDto;
    }

    private static class PaymentResultDto {
        AliPayInfoWrapper params;
    }

    private static class AliPayInfoWrapper {
        @SerializedName("8")
        XiPointPayInfo xiPointPayInfo;
        @SerializedName("1")
        AliPayInfo payInfo;
        @SerializedName("2")
        WxPayInfo wxPayInfo;
    }

    private static class XiPointPayInfo {
        String unifiedOrderNo;
    }

    private static class AliPayInfo {
        String payInfo;
        String merchantOrderNo;
        String unifiedOrderNo;
    }

    private static class WxPayModel {
        public String payInfo;
        public int payType = 2;

        public WxPayModel(String payInfo) {
            this.payInfo = payInfo;
            this.payType = 2;
        }
    }

    private static class WxPayInfo {
        String merchantOrderNo;
        String cashierOrderNo;
        /**
         * package is a Java keyword, so the field is named pack and mapped back to the JSON key.
         */
        @SerializedName("package")
        String pack;
        String sign;
        String timestamp;
        String unifiedOrderNo;
        String amount;
        String noncestr;
        String prepayid;
        String partnerid;
        String appid;
    }

}
