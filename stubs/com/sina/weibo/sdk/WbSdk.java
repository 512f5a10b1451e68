/* Stand-in for the Sina Weibo SDK 4.x WbSdk: records and logs the AuthInfo the app installs. */
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
        Log.d("WbSdk", "install " + info);
    }
}
