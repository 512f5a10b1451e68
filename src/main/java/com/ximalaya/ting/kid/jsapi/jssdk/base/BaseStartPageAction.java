/*
 * Template for page-opening actions: doAction rejects calls with no valid context or an empty url,
 * passes the rest to the subclass's toStartPage, then hides the soft keyboard. The subclass
 * delivers the page's result itself.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import org.json.JSONObject;

public abstract class BaseStartPageAction extends JsAbility {

    public BaseStartPageAction() {

    }

    @Override
    public final void doAction(JsBridge host, JSONObject params, Callback2 callback, String userAgent) {

        // Both checks run before super.doAction, so a rejected call never reaches the base class.
        if (!host.hasValidContext()) {
            callback.deliver(NativeResponse.fail(50012, "get context error"));
            return;
        }
        String url = params.optString("url", "");
        // A missing "url" is read as "" and fails the same way as an empty one, with code 50001.
        if (TextUtils.isEmpty(url)) {
            callback.deliver(NativeResponse.fail(50001, "url is empty"));
            return;
        }

        super.doAction(host, params, callback, userAgent);

        toStartPage(host, params, callback, userAgent);

        // Runs after toStartPage whatever its result; any exception is only logged, so the
        // response already delivered stays as it is.
        try {
            Activity activity = host.getActivityContext();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to hide the keyboard from, so the call
            // is skipped.
            if (inputMethodManager != null && activity.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void toStartPage(JsBridge host, JSONObject params, Callback2 callback, String userAgent);
}
