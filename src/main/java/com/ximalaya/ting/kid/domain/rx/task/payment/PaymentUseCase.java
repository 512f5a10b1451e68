/*
 * Holds the payment service for payment use cases, which implement compute against it while
 * MaybeUseCase runs the call on the work executor and delivers the result. Its constructor takes
 * the service last, unlike the content and account base classes.
 */
package com.ximalaya.ting.kid.domain.rx.task.payment;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase;
import com.ximalaya.ting.kid.domain.service.PaymentService;

/**
 * 与支付相关的任务
 *
 * @param <R>
 * @see MaybeUseCase
 */
public abstract class PaymentUseCase<R> extends MaybeUseCase<R> {

    protected PaymentService paymentService;

    public PaymentUseCase(WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider, PaymentService paymentService) {
        super(workExecutorProvider, resultSchedulerProvider);
        this.paymentService = paymentService;
    }
}
