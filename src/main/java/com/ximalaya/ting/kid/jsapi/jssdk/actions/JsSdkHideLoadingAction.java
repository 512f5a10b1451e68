/*
 * Lets the page dismiss its host's native loading dialog. Only a BaseWebFragment host has that
 * dialog; for any other host nothing is dismissed and the page receives a failure.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.kid.fragment.BaseWebFragment;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import org.json.JSONObject;

/**
 * Function: js隐藏loading
 *
 */

public class JsSdkHideLoadingAction extends JsAbility {
    @Override
    public void doAction(JsBridge container, JSONObject jsonObject, Callback2 callback2, String jsEvent) {
        super.doAction(container, jsonObject, callback2, jsEvent);

        Fragment fragment = container.getHostFragment();
        if(fragment instanceof BaseWebFragment){
            BaseWebFragment webFragment = (BaseWebFragment)fragment;
            webFragment.dismissLoadingDialog2();
            callback2.deliver(NativeResponse.success());
        }else{
            callback2.deliver(NativeResponse.fail());
        }
    }
}
