/* Stand-in for the in-house base library's WeChat auth callback of an account bind. */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

public abstract class WxBindAuthCallback extends WxResultCallback {

    public WxBindAuthCallback(String transaction) {
        super(transaction);
    }
}
