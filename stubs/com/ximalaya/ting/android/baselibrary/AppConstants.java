/* Stand-in for the in-house base library's AppConstants: the WeChat app id (the same placeholder the app sets in BaseLibraryConfig). */
package com.ximalaya.ting.android.baselibrary;

public class AppConstants {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private AppConstants() {
    }
}
