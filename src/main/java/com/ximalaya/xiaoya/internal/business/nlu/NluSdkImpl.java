/*
 * Provides one lazily created, shared NluSdkImpl instance through getInstance, using a nested
 * holder class.
 */
package com.ximalaya.xiaoya.internal.business.nlu;

public final class NluSdkImpl implements INluSdk {

    public static NluSdkImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** Holder单例 */
    static final class InstanceHolder {
        public static final NluSdkImpl INSTANCE = new NluSdkImpl();
    }

}
