/* Stand-in for Umeng's UMCrash crash reporter: keeps the collector switches it is configured with and writes
 * custom error logs to logcat instead of uploading them. */
package com.umeng.umcrash;

import android.os.Bundle;
import android.util.Log;

public class UMCrash {

    private static final String TAG = "UMCrash";

    private static Bundle config = new Bundle();

    public static void initConfig(Bundle bundle) {
        config = bundle != null ? new Bundle(bundle) : new Bundle();
        Log.d(TAG, "initConfig " + config);
    }

    public static void generateCustomLog(Throwable e, String type) {
        if (!config.getBoolean("enableJavaLog", true)) {
            return;
        }
        Log.e(TAG, "custom log [" + type + "]", e);
    }
}
