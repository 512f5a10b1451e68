/*
 * Dagger factory that hands out the MutableLiveData from ServiceModule.liveData and fails at once
 * on null.
 */
package com.ximalaya.ting.kid.di;

import androidx.lifecycle.MutableLiveData;

public final class LiveDataFactory implements dagger.internal.Factory {
    /**
     * Unlike the other factories, this one holds no module.
     */
    public static MutableLiveData provideLiveData(ServiceModule serviceModule) {
        // checkNotNull throws a NullPointerException with this message if the module returns null.
        return (MutableLiveData) dagger.internal.Preconditions.checkNotNull(serviceModule.liveData(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MutableLiveData get() {
        // Builds a new ServiceModule on every call.
        return provideLiveData(new ServiceModule());
    }
}
