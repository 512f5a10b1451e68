/*
 * Shows a text toast on the attached fragment, either at once or after a delay posted to the main
 * thread. Each call also registers a lifecycle listener that drops its pending posts when the
 * bridge is destroyed or reset.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.bridge.web.core.api.LifeCycleListener;
import hybrid.web.container.core.sdk.NativeResponse;

import org.json.JSONObject;

public class JsSdkToastAction extends JsAbility {


    private void showToastDelayed(JsBridge host, String text, int duration) {
        showToast(host,text,duration);
    }

    /**
     * A null host or a fragment that is not a BaseFragment makes this a silent no-op.
     */
    private void showToast(JsBridge host, String text, long duration) {
        if(host == null)
            return;
        if(host.getAttachFragment() instanceof BaseFragment){
            BaseFragment abstractWebViewFragment = (BaseFragment) host.getAttachFragment();
            abstractWebViewFragment.showToast2(text);
        }
    }

    @Override
    public void doAction(JsBridge host, JSONObject params, Callback2 callback, String userAgent) {
        super.doAction(host, params, callback, userAgent);
        String image = params.optString("icon");
        final String text = params.optString("text");
        // delay is in milliseconds; zero or a negative value shows the toast immediately.
        final int duration = params.optInt("duration", 0);
        final int delay = params.optInt("delay", 0);

        // Missing or empty text fails with code -1, shows nothing and registers no listener.
        if (TextUtils.isEmpty(text)) {
            callback.deliver(NativeResponse.fail(-1, "text must not null"));
            return;
        }
        // The main looper makes delayed toasts run on the UI thread whatever thread called
        // doAction.
        final Handler handler = new Handler(Looper.getMainLooper());

        if (delay > 0) {
            handler.postDelayed(() -> showToastDelayed(host, text, duration), delay);
        } else {
            // The immediate path runs on the calling thread.
            showToast(host, text, duration);
        }

        // Each call adds its own listener bound to its own handler; passing null to
        // removeCallbacksAndMessages clears every pending post of that handler.
        host.addLifeCycleListener(new LifeCycleListener.Adapter() {
            @Override
            public void onDestroy(JsBridge host) {
                handler.removeCallbacksAndMessages(null);
                super.onDestroy(host);
            }

            @Override
            public void reset(JsBridge host) {
                handler.removeCallbacksAndMessages(null);
                super.reset(host);
            }
        });
        // Success is reported right away, before a delayed toast has appeared.
        callback.deliver(NativeResponse.success());
    }
}
