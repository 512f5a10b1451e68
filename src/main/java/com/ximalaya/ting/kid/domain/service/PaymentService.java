/*
 * Declares payment operations: listing XiPoint SKUs, placing orders, textbook orders and listing
 * paid albums. The asynchronous calls return a CancelToken for TingService.cancel.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.biz.ProductId;
import com.ximalaya.ting.kid.domain.model.paid.PaidAlbums;
import com.ximalaya.ting.kid.domain.model.payment.OrderInfo;
import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.domain.model.payment.XiPointSku;

import java.util.List;

/**
 * 支付服务
 */
public interface PaymentService extends TingService {

    /**
     * 获取喜点SKU列表
     */
    CancelToken getXiPointSkus(Callback<List<XiPointSku>> callback);

    /**
     * 下单
     */
    @Deprecated
    CancelToken placeOrder(XiPointSku sku, int quantity, PayMode payMode, Callback<OrderInfo> callback);

    /**
     * Deprecated along with the SKU-based overload above.
     */
    @Deprecated
    CancelToken placeOrder(long albumId, PayMode payMode, Callback<OrderInfo> callback);

    /**
     * Blocking order placement by ProductId, and the only placeOrder overload not marked
     * deprecated.
     */
    OrderInfo placeOrder(ProductId productId, PayMode payMode) throws Throwable;

    /**
     * 教材订单
     */
    TingService.CancelToken placePepOrder(long bookId, PayMode payMode,  Callback<OrderInfo> callback);

    /**
     * 查询已支付album
     */
    CancelToken queryPaidOrder(int pageNum, int pageSize, Callback<PaidAlbums> callback);

}
