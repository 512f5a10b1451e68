/* Stand-in for the in-house open SDK's process-wide preferences store (one shared file). */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

public class SharedPreferencesUtil extends BaseSharedPreferencesUtil {

    private static final String FILE_NAME = "opensdk_shared_preferences";

    private static volatile SharedPreferencesUtil instance;

    private SharedPreferencesUtil(Context context) {
        super(context, FILE_NAME);
    }

    /** The context is only used on the first call. */
    public static SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtil(context);
                }
            }
        }
        return instance;
    }
}
