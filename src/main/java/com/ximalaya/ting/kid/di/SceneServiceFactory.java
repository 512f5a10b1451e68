/*
 * Supplies SceneService for injection by asking the ServiceModule on every get call; nothing is
 * stored between calls.
 */
package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.domain.service.SceneService;

public final class SceneServiceFactory implements dagger.internal.Factory {
    private final ServiceModule serviceModule;

    public SceneServiceFactory(ServiceModule serviceModule) {
        this.serviceModule = serviceModule;
    }

    public static SceneServiceFactory create(ServiceModule serviceModule) {
        return new SceneServiceFactory(serviceModule);
    }

    public static SceneService provideSceneService(ServiceModule serviceModule) {
        // checkNotNull turns a null service into NullPointerException with this message.
        return (SceneService) dagger.internal.Preconditions.checkNotNull(serviceModule.sceneService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SceneService get() {
        return provideSceneService(serviceModule);
    }
}
