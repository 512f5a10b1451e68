package com.ximalaya.ting.kid.di;

import androidx.lifecycle.MutableLiveData;

public final class ViewModelStoreFactory implements dagger.internal.Factory {
    /**
     * Unlike the other factories, this one holds no module.
     */
    public static MutableLiveData provideViewModelStore(ServiceModule serviceModule) {
        return (MutableLiveData) dagger.internal.Preconditions.checkNotNull(serviceModule.viewModelStore(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MutableLiveData get() {
        return provideViewModelStore(null);
    }
}
