/*
 * Maps the four UI action names toast, showLoading, hideLoading and input to their handler
 * classes. Pages reach each handler through these string keys, not through the class names.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.provider;

import com.ximalaya.ting.android.hybridview.provider.AuthorizedProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkHideLoadingAction;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkInputAction;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkShowLoadingAction;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkToastAction;

public class JsSdkUIProvider extends AuthorizedProvider {

    public JsSdkUIProvider(){
        addAction("toast", JsSdkToastAction.class);
        addAction("showLoading", JsSdkShowLoadingAction.class);
        addAction("hideLoading", JsSdkHideLoadingAction.class);
        addAction("input", JsSdkInputAction.class);
    }
}
