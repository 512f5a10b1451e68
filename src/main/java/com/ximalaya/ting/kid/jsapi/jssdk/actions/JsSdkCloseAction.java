package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;

import hybrid.sdk.core.bridge.api.HybridContainer;

import org.json.JSONObject;

public class JsSdkCloseAction extends JsAbility {
    @Override
    public void doAction(HybridContainer container, JSONObject data, Callback2 callback, String jsActionUrl) {
        super.doAction(container, data, callback, jsActionUrl);
        if (container.getHostFragment() instanceof BaseFragment) {
            ((BaseFragment) container.getHostFragment()).popBack2();
        }
    }
}
