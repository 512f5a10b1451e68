/*
 * Maps the page-facing action name startPage to the JsSdkStartPageAction handler class.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.provider;

import com.ximalaya.ting.android.hybridview.provider.AuthorizedProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.actions.JsSdkStartPageAction;

public class JsSdkPageProvider extends AuthorizedProvider {

    public JsSdkPageProvider(){
        addAction("startPage", JsSdkStartPageAction.class);
    }
}
