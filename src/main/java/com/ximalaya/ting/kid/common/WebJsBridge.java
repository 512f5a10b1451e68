/*
 * Exposes native functions to page scripts through @JavascriptInterface methods, and calls back
 * into the page by loading javascript: URLs. Script calls arrive off the main thread, so work on
 * the fragment is posted to a Handler, and page callbacks are posted to the web view. A login
 * request stores the page's callback name and hands off to the subclass's onLoginRequired.
 * notifyVipChanged later answers that stored callback, or a fixed vipChange_cb when none was
 * given.
 */
package com.ximalaya.ting.kid.common;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebJsBridge {
    private static final String TAG = "e";
    private final BaseFragment fragment;
    /**
     * Name of the page function to call after login; set by showBuyVipLogin and kept for every
     * later notification.
     */
    private String loginCallback;
    private Handler handler;
    private boolean closed;

    public WebJsBridge(BaseFragment fragment) {
        this.fragment = fragment;
        // Bound to the looper of the thread that runs the constructor; that thread then runs
        // closeWebView's work.
        handler = new Handler();
    }

    /**
     * Nothing is sent when the callback name is empty, when it is the string "undefined" that a
     * script passes for a missing argument, or when there is no web view. For callbackFun "cb" and
     * result "x", the page runs window.nativeCallBack.cb('x').
     */
    private void evaluateCallback(final String result, final String callbackFun, final IWebFragment fragment) {
        if (!TextUtils.isEmpty(callbackFun)
                && !"undefined".equals(callbackFun)
                && fragment != null
                && fragment.getWebView() != null) {
            fragment.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:" + "window.nativeCallBack." + callbackFun + "('" + result + "')";
                    // Checked again inside the posted task because the fragment may no longer
                    // accept UI updates by the time the task runs.
                    if (fragment != null && fragment.canUpdateUi() && fragment.getWebView() != null) {
                        fragment.getWebView().loadUrl(js);
                    }
                }
            });

        }
    }

    @JavascriptInterface
    public String appReady() {
        // Stays an empty string if building the JSON fails.
        String ret = "";
        try {
            ClientInfo clientInfo = EnvManager.getInstance(fragment.getActivity()).getWebServiceEnv().getClientInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "android");
            jsonObject.put("version", clientInfo.getVersion());
            jsonObject.put("platformVersion", "Android" + Build.VERSION.SDK_INT);
            jsonObject.put("deviceId", clientInfo.getDeviceId());
            jsonObject.put("idfa", "");
            ret = jsonObject.toString();
        } catch (JSONException e) {
            Logger2.logError(TAG, e);
        }
        return ret;
    }

    @JavascriptInterface
    public void closeWebView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set before popping so that isClosed reports true once the fragment is leaving.
                closed = true;
                fragment.popBack2();
            }
        });
    }

    public boolean isClosed() {
        return closed;
    }

    protected abstract void onLoginRequired();

    /**
     * For example, with loginCallback "onLogin" the page runs onLogin('{"ret":0}'); with no stored
     * callback it runs vipChange_cb('').
     */
    public void notifyVipChanged(IWebFragment fragment) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(loginCallback)) {
                evaluateCallback("", "vipChange_cb", fragment);
            } else {
                jsonObject.put("ret", 0);
                evaluateCallback(jsonObject.toString(), loginCallback, fragment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void notificationToast(String content) {
        try {
            // Content arrives URL-encoded; for example, "a%20b" is shown as "a b".
            fragment.showToast2(URLDecoder.decode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    @JavascriptInterface
    public void showBuyVipLogin(String callback) {
        loginCallback = callback;
        onLoginRequired();
    }

    @JavascriptInterface
    public void showLoginView(String callback) {
        showBuyVipLogin(callback);
    }
}
