/*
 * Supplies the WorkExecutorProvider for injection, fetching it from the ServiceModule on every get
 * call and keeping nothing between calls.
 */
package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;

public final class WorkExecutorProviderFactory implements dagger.internal.Factory {
    private final ServiceModule serviceModule;

    public WorkExecutorProviderFactory(ServiceModule serviceModule) {
        this.serviceModule = serviceModule;
    }

    public static WorkExecutorProviderFactory create(ServiceModule serviceModule) {
        return new WorkExecutorProviderFactory(serviceModule);
    }

    public static WorkExecutorProvider provideWorkExecutorProvider(ServiceModule serviceModule) {
        // If the module returns null, checkNotNull throws NullPointerException with this message.
        return (WorkExecutorProvider) dagger.internal.Preconditions.checkNotNull(serviceModule.workExecutorProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public WorkExecutorProvider get() {
        return provideWorkExecutorProvider(serviceModule);
    }
}
