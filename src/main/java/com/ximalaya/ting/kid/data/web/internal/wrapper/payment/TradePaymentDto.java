/*
 * Request body that names the payer and holds exactly one payment item. The kind of item depends
 * on the channel type given to the constructor.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.payment;

import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradePaymentDto {

    public long payerId;
    public int domain = 1;
    public List<PaymentItems> paymentItems;

    public TradePaymentDto(long payerId, int channelTypeId) {
        this.payerId = payerId;
        paymentItems = new ArrayList<>();
        // Channel 1 gets a plain item. Every other value, including 0 or negatives, gets the item
        // that carries an extra JSON context.
        if (channelTypeId == 1) {
            paymentItems.add(new PaymentItems(channelTypeId));
        } else {
            paymentItems.add(new WxPaymentItems(channelTypeId));
        }
    }

    static class PaymentItems {

        public int channelTypeId;

        public PaymentItems(int channelTypeId) {
            super();
            this.channelTypeId = channelTypeId;
        }
    }

    static class WxPaymentItems extends PaymentItems {
        public String context = "{\"ip\":\"127.0.0.1\"}";

        public WxPaymentItems(int channelTypeId) {
            super(channelTypeId);
            // The field initializer's value is replaced here by Gson's JSON of a map with ip and
            // merchantId keys. A HashMap gives no fixed key order in that text.
            Map<String, Object> map = new HashMap<>();
            map.put("ip", "127.0.0.1");
            map.put("merchantId", 2376752);
            context = ResponseHandler.gson.toJson(map);
        }

    }

}
