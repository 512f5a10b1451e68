/*
 * Builds the popup callback, event, portal, registry and sync endpoints. environment 1 selects one
 * host, 4 a second, and any other value a third. The popup callback URL ends with the current
 * server time in milliseconds, so each call yields a new URL. The other four append appId as a
 * query parameter.
 */
package com.ximalaya.ting.android.firework;

import com.ximalaya.ting.android.timeutil.ServerTime;

public class FireworkUrls {
    /**
     * The server time is appended as a path segment, not as a query parameter.
     */
    static String getPopupCallbackUrl(int environment) {
        if (environment == 1) {
            return "http://mobile.vendor.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTimeMillis();
        } else if (environment == 4) {
            return "http://mobile.test.vendor.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTimeMillis();
        } else {
            return "http://mobile.uat.vendor.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTimeMillis();
        }
    }

    /**
     * appId is appended as a plain decimal number.
     */
    static String getEventUrl(int environment, int appId) {
        if (environment == 1) {
            return "http://mobile.vendor.example/firework-event/v2/event?appId=" + appId;
        } else if (environment == 4) {
            return "http://mobile.test.vendor.example/firework-event/v2/event?appId=" + appId;
        } else {
            return "http://mobile.uat.vendor.example/firework-event/v2/event?appId=" + appId;
        }
    }

    /**
     * Any environment other than 1 or 4 falls through to the third host.
     */
    static String getPortalUrl(int environment, int appId) {
        if (environment == 1) {
            return "http://mobile.vendor.example/firework-portal/native" + "?appId=" + appId;
        } else if (environment == 4) {
            return "http://mobile.test.vendor.example/firework-portal/native" + "?appId=" + appId;
        } else {
            return "http://mobile.uat.vendor.example/firework-portal/native" + "?appId=" + appId;
        }
    }

    /**
     * Same host choice as the other builders, on the registry path.
     */
    static String getRegistryUrl(int environment, int appId) {
        if (environment == 1) {
            return "http://mobile.vendor.example/firework-portal/v2/registry" + "?appId=" + appId;

        } else if (environment == 4) {
            return "http://mobile.test.vendor.example/firework-portal/v2/registry" + "?appId=" + appId;
        } else {
            return "http://mobile.uat.vendor.example/firework-portal/v2/registry" + "?appId=" + appId;
        }
    }

    /**
     * Same host choice and appId rule, on the sync path.
     */
    static String getSyncUrl(int environment, int appId) {
        if (environment == 1) {
            return "http://mobile.vendor.example/firework-portal/v7/sync" + "?appId=" + appId;

        } else if (environment == 4) {
            return "http://mobile.test.vendor.example/firework-portal/v7/sync" + "?appId=" + appId;
        } else {
            return "http://mobile.uat.vendor.example/firework-portal/v7/sync" + "?appId=" + appId;
        }
    }
}
