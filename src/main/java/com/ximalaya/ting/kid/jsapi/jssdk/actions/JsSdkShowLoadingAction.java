/*
 * Shows the attached web fragment's loading dialog when a page asks, and dismisses it when the
 * bridge is destroyed or reset, so a dialog left open by a page does not outlive it.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.kid.fragment.BaseWebFragment;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import org.json.JSONObject;

public class JsSdkShowLoadingAction extends JsAbility {

    /**
     * Does nothing unless the attached fragment is a BaseWebFragment; the host itself must not be
     * null.
     */
    private void dismissLoading(JsBridge hybridFragmentHost) {
        if (hybridFragmentHost.getAttachFragment() instanceof BaseWebFragment) {
            ((BaseWebFragment) hybridFragmentHost.getAttachFragment()).dismissLoadingDialog2();
        }
    }


    @Override
    public void doAction(JsBridge host, JSONObject params, Callback2 callback, String userAgent) {
        super.doAction(host, params, callback, userAgent);

        boolean showIcon = params.optBoolean("showIcon", false);
        String text = params.optString("text");

        // Any other fragment type, or none, gets a plain failure and no dialog.
        if (host.getAttachFragment() instanceof BaseWebFragment) {
            ((BaseWebFragment) host.getAttachFragment()).showLoadingDialog2();
            callback.deliver(NativeResponse.success());
        } else {
            callback.deliver(NativeResponse.fail());
        }
    }

    @Override
    public void onDestroy(JsBridge host) {
        dismissLoading(host);
        super.onDestroy(host);
    }

    @Override
    public void reset(JsBridge host) {
        dismissLoading(host);
        super.reset(host);
    }
}
