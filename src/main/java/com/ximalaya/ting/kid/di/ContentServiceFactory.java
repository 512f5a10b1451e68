/*
 * Supplies ContentService for injection by asking the ServiceModule on every get call, so no
 * instance is held here between calls.
 */
package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.domain.service.ContentService;

public final class ContentServiceFactory implements dagger.internal.Factory {
    private final ServiceModule serviceModule;

    public ContentServiceFactory(ServiceModule serviceModule) {
        this.serviceModule = serviceModule;
    }

    public static ContentServiceFactory create(ServiceModule serviceModule) {
        return new ContentServiceFactory(serviceModule);
    }

    public static ContentService provideContentService(ServiceModule serviceModule) {
        // If the module returns null, checkNotNull throws NullPointerException with this message
        // instead of handing null to a consumer.
        return (ContentService) dagger.internal.Preconditions.checkNotNull(serviceModule.contentService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ContentService get() {
        return provideContentService(serviceModule);
    }
}
