/*
 * Maps the page-facing action name request to the JsSdkRequestAction handler class.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.provider;

import com.ximalaya.ting.android.hybridview.provider.AuthorizedProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkRequestAction;

public class JsSdkNetProvider extends AuthorizedProvider {

    public JsSdkNetProvider() {
        addAction("request", JsSdkRequestAction.class);
    }
}
