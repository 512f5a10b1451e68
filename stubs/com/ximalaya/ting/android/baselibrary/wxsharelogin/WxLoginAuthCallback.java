/* Stand-in for the in-house base library's WeChat auth callback of a login. */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

public abstract class WxLoginAuthCallback extends WxResultCallback {

    public WxLoginAuthCallback(String transaction) {
        super(transaction);
    }
}
