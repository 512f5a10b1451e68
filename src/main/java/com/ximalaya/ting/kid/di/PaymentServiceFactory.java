/*
 * Supplies PaymentService for injection. Each get call goes back to the ServiceModule, so nothing
 * is reused between requests.
 */
package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.domain.service.PaymentService;

public final class PaymentServiceFactory implements dagger.internal.Factory {
    private final ServiceModule serviceModule;

    public PaymentServiceFactory(ServiceModule serviceModule) {
        this.serviceModule = serviceModule;
    }

    public static PaymentServiceFactory create(ServiceModule serviceModule) {
        return new PaymentServiceFactory(serviceModule);
    }

    public static PaymentService providePaymentService(ServiceModule serviceModule) {
        // checkNotNull rejects a null service with NullPointerException and this message.
        return (PaymentService) dagger.internal.Preconditions.checkNotNull(serviceModule.paymentService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public PaymentService get() {
        return providePaymentService(serviceModule);
    }
}
