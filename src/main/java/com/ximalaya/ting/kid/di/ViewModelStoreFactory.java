package com.ximalaya.ting.kid.di;

import androidx.lifecycle.w;

public final class ViewModelStoreFactory implements i.a.a {
    /**
     * Unlike the other factories, this one holds no module.
     */
    public static w provideViewModelStore(ServiceModule serviceModule) {
        return (w) h.a.b.b(serviceModule.viewModelStore(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public w get() {
        return provideViewModelStore(null);
    }
}
