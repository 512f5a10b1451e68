/*
 * Places an order for a product with a chosen pay mode through the payment service and returns the
 * order info through MaybeUseCase.
 */
package com.ximalaya.ting.kid.domain.rx.task.payment;

import com.ximalaya.ting.kid.domain.model.biz.ProductId;
import com.ximalaya.ting.kid.domain.model.payment.OrderInfo;
import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.PaymentService;

public class PlaceOrderUseCase extends PaymentUseCase<OrderInfo> {
    private PayMode payMode;
    private ProductId productId;

    public PlaceOrderUseCase(WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider, PaymentService paymentService) {
        super(workExecutorProvider, resultSchedulerProvider, paymentService);
    }

    @Override
    protected OrderInfo compute() throws Throwable {
        // Passes payMode and productId to placeOrder with whatever values they hold when the work
        // thread runs.
        return paymentService.placeOrder(productId, payMode);
    }
}
