/*
 * Common read-only view of a payable product: its name and its list and VIP prices.
 */
package com.ximalaya.ting.kid.domain.model.payment;

public interface PaymentInfo {

    public String getProductName();

    /**
     * 单位为元
     */
    public float getPrice();

    /**
     * 单位为元
     */
    public float getVipPrice();
}
