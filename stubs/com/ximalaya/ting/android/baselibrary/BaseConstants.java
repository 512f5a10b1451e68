/* Stand-in for the in-house base library's BaseConstants: the WeChat app id (the same placeholder the app sets in BaseLibraryConfig). */
package com.ximalaya.ting.android.baselibrary;

public class BaseConstants {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private BaseConstants() {
    }
}
