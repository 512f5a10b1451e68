package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.domain.service.CopyrightService;

public final class CopyrightServiceFactory implements dagger.internal.Factory {
    private final ServiceModule serviceModule;

    public CopyrightServiceFactory(ServiceModule serviceModule) {
        this.serviceModule = serviceModule;
    }

    public static CopyrightServiceFactory create(ServiceModule serviceModule) {
        return new CopyrightServiceFactory(serviceModule);
    }

    public static CopyrightService provideCopyrightService(ServiceModule serviceModule) {
        // A null from the module fails here with NullPointerException carrying this message.
        return (CopyrightService) dagger.internal.Preconditions.checkNotNull(serviceModule.copyrightService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public CopyrightService get() {
        return provideCopyrightService(serviceModule);
    }
}
