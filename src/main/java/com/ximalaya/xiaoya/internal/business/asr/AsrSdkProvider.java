/*
 * Static access point returning the instance kept by IAsrSdk.Holder.
 */
package com.ximalaya.xiaoya.internal.business.asr;

public final class AsrSdkProvider {
    public static IAsrSdk getSdk() {
        return IAsrSdk.Holder.getIns();
    }
}
