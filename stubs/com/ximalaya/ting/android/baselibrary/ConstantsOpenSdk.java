/* Stand-in for the in-house base library's open SDK constants: the WeChat app id given to the login service. */
package com.ximalaya.ting.android.baselibrary;

public class ConstantsOpenSdk {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private ConstantsOpenSdk() {
    }
}
