/*
 * Opens a URL requested by a page, either by loading it in the current web fragment or by building
 * an Intent for a native page. The base class has already checked context and a non-empty url
 * before toStartPage runs. Both paths need the attached fragment to be a BaseWebFragment, and they
 * report failure with code 50012 when it is not.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.kid.fragment.BaseWebFragment;
import com.ximalaya.ting.kid.jsapi.jssdk.base.BaseStartPageAction;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JsSdkStartPageAction extends BaseStartPageAction {

    private static final String TARGET_BLANK = "_blank";

    @Override
    protected void toStartPage(JsBridge host, JSONObject params, Callback2 callback, String userAgent) {
        // Only the exact value "_blank" forces the Intent path; a missing or different target does
        // not.
        boolean isOpenInWeb = TARGET_BLANK.equals(params.optString("target", ""));
        String url = params.optString("url", "");
        String overlay = params.optString("overlay", "");

        Uri uri = Uri.parse(url);
        String protocol = uri.getScheme();
        String host2 = uri.getHost();
        if (!isOpenInWeb && ("http".equals(protocol) || "https".equals(protocol) || "component.xm".equals(host2))) {
            // jump to webView
            if (host.getAttachFragment() instanceof BaseWebFragment) {
                BaseWebFragment abstractWebViewFragment = (BaseWebFragment) host.getAttachFragment();
                abstractWebViewFragment.loadUrl(url);
                callback.deliver(NativeResponse.success());
            } else {
                // 50012 is the same code the base class uses when the context is unusable.
                callback.deliver(NativeResponse.fail(50012, "get AbstractWebViewFragment error"));
            }
        } else {

            // Only an Integer 1 or a Boolean true turns fullscreen on; a string "1" or an Integer
            // 0 leaves it false.
            boolean fullScreen = false;
            if(params.has("fullscreen")){
                try {
                    // has() was checked just above, so get() finds the key; any JSONException is
                    // only logged and fullscreen stays false.
                    Object fullScreenParam = params.get("fullscreen");
                    if(fullScreenParam!=null&&fullScreenParam instanceof Integer){
                        fullScreen = ((Integer)fullScreenParam).intValue() == 1;
                    }else if(fullScreenParam!=null&&fullScreenParam instanceof Boolean){
                        fullScreen = (Boolean)fullScreenParam;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            String key = params.optString("key", "");
            Intent intent = new Intent();
            // The Intent carries only data and extras, with no action or component, so how it
            // resolves is up to openIntentPage.
            intent.setData(Uri.parse(url));
            intent.putExtra("fullscreen", fullScreen);
            intent.putExtra("key", key);
            intent.putExtra("overlay", overlay);
            // direction is added only when non-empty, so a receiver can tell "not given" from a
            // value.
            String direction = params.optString("direction");
            if(!TextUtils.isEmpty(direction))
                intent.putExtra("direction", direction);
            // jump to native
            if (host.getAttachFragment() instanceof BaseWebFragment) {
                BaseWebFragment abstractWebViewFragment = (BaseWebFragment) host.getAttachFragment();
                // The fragment's own response is passed straight to the page, so success here
                // depends on whether the page could be opened.
                NativeResponse success = abstractWebViewFragment.openIntentPage(intent);
                callback.deliver(success);
            } else {

                callback.deliver(NativeResponse.fail(50012, "get AbstractWebViewFragment error"));
            }
        }
    }
}
