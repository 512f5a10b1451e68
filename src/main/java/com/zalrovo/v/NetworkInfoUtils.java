package com.zalrovo.v;

import android.net.NetworkInfo;

/**
 * Network helpers.
 */
public class NetworkInfoUtils {

    /**
     * The network's type name, e.g. "WIFI" or "MOBILE".
     */
    public static String getTypeName(NetworkInfo networkInfo) {
        return networkInfo.getTypeName();
    }
}
