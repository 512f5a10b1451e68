/*
 * Supplies the ResultSchedulerProvider for injection, fetching it from the ServiceModule each time
 * get is called rather than storing it.
 */
package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;

public final class ResultSchedulerProviderFactory implements dagger.internal.Factory {
    private final ServiceModule serviceModule;

    public ResultSchedulerProviderFactory(ServiceModule serviceModule) {
        this.serviceModule = serviceModule;
    }

    public static ResultSchedulerProviderFactory create(ServiceModule serviceModule) {
        return new ResultSchedulerProviderFactory(serviceModule);
    }

    public static ResultSchedulerProvider provideResultSchedulerProvider(ServiceModule serviceModule) {
        // A null scheduler provider makes checkNotNull throw NullPointerException with this
        // message before any consumer receives it.
        return (ResultSchedulerProvider) dagger.internal.Preconditions.checkNotNull(serviceModule.resultSchedulerProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ResultSchedulerProvider get() {
        return provideResultSchedulerProvider(serviceModule);
    }
}
