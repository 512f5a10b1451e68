/*
 * Maps the page-facing action name encrypt to the JsSdkEncryptAction handler class.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.provider;

import com.ximalaya.ting.android.hybridview.provider.AuthorizedProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkEncryptAction;

public class JsSdkUtilProvider extends AuthorizedProvider {

    public JsSdkUtilProvider() {
        addAction("encrypt", JsSdkEncryptAction.class);
    }
}
