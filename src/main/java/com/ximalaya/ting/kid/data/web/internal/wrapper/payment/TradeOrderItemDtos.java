package com.ximalaya.ting.kid.data.web.internal.wrapper.payment;

/**
 * One ordered item of a trade order: the item id and how many of it are bought.
 */
public class TradeOrderItemDtos {

    public long itemId;
    public int quantity;

    public TradeOrderItemDtos(long itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }
}
