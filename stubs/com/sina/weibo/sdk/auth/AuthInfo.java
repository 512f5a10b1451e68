/* Stand-in for the Sina Weibo SDK 4.x AuthInfo: the app key, redirect URL and scope the SDK is installed with. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;
    private final String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.packageName = context.getPackageName();
    }

    @Override
    public String toString() {
        return "AuthInfo{appKey=" + appKey + ", redirectUrl=" + redirectUrl + ", scope=" + scope
                + ", package=" + packageName + "}";
    }
}
