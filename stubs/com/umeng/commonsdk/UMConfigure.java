/* Stand-in for Umeng common SDK's UMConfigure: records the app key/channel it is (pre)initialised with and logs.
 * No OAID provider is linked in, so getOaid() answers null on a worker thread. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static volatile boolean logEnabled = true;
    private static volatile String appKey;
    private static volatile String channel;
    private static volatile boolean initialized;

    public static void preInit(Context context, String appkey, String channel) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
        log("preInit channel=" + channel);
    }

    /**
     * The context and pushSecret are ignored and deviceType is only logged, whereas the real
     * UMConfigure starts its SDK here and passes the push secret on to push.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
        initialized = true;
        log("init channel=" + channel + " deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void getOaid(Context context, final OnGetOaidListener listener) {
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                log("getOaid: no OAID provider available");
                listener.onGetOaid(null);
            }
        }, "umeng-oaid").start();
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg + " (appKey set=" + (appKey != null) + ", initialized=" + initialized + ")");
        }
    }
}
