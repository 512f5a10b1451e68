/*
 * Maps the page-facing action name getUserInfo to the JsSdkGetUserInfoAction handler class.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.provider;

import com.ximalaya.ting.android.hybridview.provider.AuthorizedProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkGetUserInfoAction;

public class JsSdkAccountProvider extends AuthorizedProvider {

    public JsSdkAccountProvider() {
        addAction("getUserInfo", JsSdkGetUserInfoAction.class);
    }
}
