package com.ximalaya.xiaoya.mobilesdk.utils;

import com.ximalaya.xiaoya.mobilesdk.core.env.Urls;
import com.ximalaya.xiaoya.mobilesdk.core.persistence.Constant;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Chooses between the main and the backup service hosts (see Urls). init probes the main OVS host
 * of the current environment on a background thread; while it answers, the main hosts are used,
 * otherwise the backup hosts. Until the first probe ends the main hosts are used.
 */
public final class OrionSwitchUtil {

    private static final int TIMEOUT_MS = 5000;
    private static volatile boolean defaultService = true;

    public static boolean isDefualService() {
        return defaultService;
    }

    /**
     * networkChanged tells a probe after a reconnect from the first one at init.
     */
    public static void init(final boolean networkChanged) {
        final String host = mainOvsHost(Constant.getEnvironment());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = isReachable(host);
                defaultService = reachable;
                GrabLogUtils.write("OrionSwitchUtil: networkChanged=" + networkChanged + ", " + host
                        + (reachable ? " reachable, use main hosts" : " unreachable, use backup hosts"));
            }
        }, "orion-switch").start();
    }

    private static String mainOvsHost(int env) {
        if (env == Urls.TYPE_DEBUG) {
            return Urls.OVS_TEST_URL;
        } else if (env == 1) {
            return Urls.OVS_PRE_URL;
        }
        return Urls.OVS_URL;
    }

    /**
     * Any HTTP answer counts as reachable; only a connection failure does not.
     */
    private static boolean isReachable(String host) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(host).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
