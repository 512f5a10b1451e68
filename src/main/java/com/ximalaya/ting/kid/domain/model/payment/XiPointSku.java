/*
 * Immutable value for one purchasable package of points: its item id, how many points it grants,
 * and its price in cents.
 */
package com.ximalaya.ting.kid.domain.model.payment;

/**
 * 喜点SKU
 */
public class XiPointSku {

    public final long itemId;

    /**
     * 喜点数量
     */
    public final int xiPoint;

    /**
     * 价格，单位分。10元是1000
     */
    public final int price;

    public XiPointSku(long itemId, int xiPoint, int price) {
        this.itemId = itemId;
        this.xiPoint = xiPoint;
        this.price = price;
    }
}
