package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.TingApplication;

/**
 * Feature switches kept in the app's ConfigService.
 */
public class FeatureFlags {

    private static final String KEY_WEB_ICON_ENABLED = "feature_web_icon_enabled";

    /**
     * Whether web pages show their icon in the title bar; off unless the flag has been stored.
     */
    public static boolean isWebIconEnabled() {
        return TingApplication.getInstance().getConfigService().getBoolean(KEY_WEB_ICON_ENABLED, false);
    }
}
