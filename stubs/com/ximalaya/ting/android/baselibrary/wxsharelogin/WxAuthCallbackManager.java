/* Stand-in for the in-house base library's registry of WeChat login/bind auth callbacks; results are routed like every WeChat result, through WxResultDispatcher. */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

public class WxAuthCallbackManager {

    private static final WxAuthCallbackManager INSTANCE = new WxAuthCallbackManager();

    private WxAuthCallbackManager() {
    }

    public static WxAuthCallbackManager getInstance() {
        return INSTANCE;
    }

    public void addCallback(WxResultCallback callback) {
        WxResultDispatcher.getInstance().addCallback(callback);
    }

    public void removeCallback(WxResultCallback callback) {
        WxResultDispatcher.getInstance().removeCallback(callback);
    }
}
