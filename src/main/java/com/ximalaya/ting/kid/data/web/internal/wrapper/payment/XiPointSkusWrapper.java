/*
 * Flattens the purchasable point packages from a response into one list of XiPointSku, with the
 * common packages first and the custom one last.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.payment;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.payment.XiPointSku;

import java.util.ArrayList;
import java.util.List;

public class XiPointSkusWrapper extends BaseWrapper<XiPointSkusWrapper.Data>
        implements Convertible<List<XiPointSku>> {

    @Override
    public List<XiPointSku> convert() {
        List<XiPointSku> list = new ArrayList<>();
        if (data.common != null) {
            for (NormalSku sku : data.common) {
                list.add(new XiPointSku(sku.itemId, sku.virtualRechargeAmount, sku.price));
            }
        }
        if (data.custom != null) {
            // The custom package has no fixed amount or price, so both are -1. With two common
            // entries and a custom one, the list has three items and the custom one is at index 2.
            // If both parts are null, the list is empty.
            list.add(new XiPointSku(data.custom.itemId, -1, -1));
        }
        return list;
    }

    public static class Data {
        List<NormalSku> common;
        CustomSku custom;
    }

    private static class NormalSku {
        public long itemId;
        public int price;
        public int virtualRechargeAmount;
    }

    private static class CustomSku {
        public long itemId;
    }

}
