package com.ximalaya.ting.kid.common;

import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;

/**
 * The "jscall" bridge of a web page fragment. A page that asks for login opens the login page;
 * once the page has closed the web view, back no longer walks the web history.
 */
public class JsCallBridge extends WebJsBridge {

    public JsCallBridge(BaseFragment fragment, IWebFragment webFragment) {
        super(fragment);
    }

    public boolean shouldSkipHistoryBack() {
        return isClosed();
    }

    @Override
    protected void onLoginRequired() {
        Navigator.openLogin();
    }
}
