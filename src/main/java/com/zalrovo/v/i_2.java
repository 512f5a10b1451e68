package com.zalrovo.v;

import android.net.NetworkInfo;

/**
 * Network helpers.
 */
public class i_2 {

    /**
     * The network's type name, e.g. "WIFI" or "MOBILE".
     */
    public static String c(NetworkInfo networkInfo) {
        return networkInfo.getTypeName();
    }
}
