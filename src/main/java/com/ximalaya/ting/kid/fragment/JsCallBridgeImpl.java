package com.ximalaya.ting.kid.fragment;

import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.kid.common.JsCallBridge;

/**
 * The "jscall" bridge of an AbstractWebViewFragment; adds the CORS url conversion of the content
 * service to the common bridge.
 */
class JsCallBridgeImpl extends JsCallBridge {
    private final AbstractWebViewFragment fragment;

    JsCallBridgeImpl(AbstractWebViewFragment fragment, IWebFragment webFragment) {
        super(fragment, webFragment);
        this.fragment = fragment;
    }

    @JavascriptInterface
    public String convertCorsUrl(String originUrl) {
        return fragment.getContentService().convertCorsUrl(originUrl);
    }
}
