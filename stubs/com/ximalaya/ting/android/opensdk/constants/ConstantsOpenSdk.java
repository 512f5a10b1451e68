/* Stand-in for the in-house open SDK's constants: the process-wide debug switch read by the upload and download code. */
package com.ximalaya.ting.android.opensdk.constants;

public class ConstantsOpenSdk {

    /** Set by the app when it runs a debug build; read by code that logs more in debug. */
    public static boolean isDebug = false;

    private ConstantsOpenSdk() {
    }
}
