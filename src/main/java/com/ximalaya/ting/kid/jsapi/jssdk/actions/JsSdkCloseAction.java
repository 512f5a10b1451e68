/*
 * Handles a close request from the page by popping the hosting fragment off its back stack when
 * the host is a BaseFragment; any other host is left as it is.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import hybrid.web.container.core.sdk.JsBridge;

import org.json.JSONObject;

public class JsSdkCloseAction extends JsAbility {
    @Override
    public void doAction(JsBridge container, JSONObject data, Callback2 callback, String jsActionUrl) {
        super.doAction(container, data, callback, jsActionUrl);
        if (container.getHostFragment() instanceof BaseFragment) {
            ((BaseFragment) container.getHostFragment()).popBack2();
        }
    }
}
