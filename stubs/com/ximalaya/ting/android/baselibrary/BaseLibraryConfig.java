/* Stand-in for the in-house base library's runtime configuration (set by the app at start-up). */
package com.ximalaya.ting.android.baselibrary;

public class BaseLibraryConfig {

    /** WeChat app id the app registers with. */
    public static String wxAppId;

    private BaseLibraryConfig() {
    }
}
