/*
 * Registers the JS SDK provider classes with OxmProviderRegistry under the module names ui,
 * account, util, net, page and nav, when the registry is constructed for the application. The
 * registrations are static calls made after the superclass constructor has run.
 */
package com.ximalaya.ting.kid.jsapi.jssdk;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.provider.OxmProviderRegistry;
import com.ximalaya.ting.kid.jsapi.jssdk.provider.JsSdkAccountProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.provider.JsSdkNavProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.provider.JsSdkNetProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.provider.JsSdkPageProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.provider.JsSdkUIProvider;
import com.ximalaya.ting.kid.jsapi.jssdk.provider.JsSdkUtilProvider;

public class TingJsSdkInitProviderOrActions extends OxmProviderRegistry {
    public TingJsSdkInitProviderOrActions(Application app) {
        super(app);

        // Classes are registered rather than instances, so creating each provider is left to the
        // registry.
        OxmProviderRegistry.addProvider("ui", JsSdkUIProvider.class);
        OxmProviderRegistry.addProvider("account", JsSdkAccountProvider.class);
        OxmProviderRegistry.addProvider("util", JsSdkUtilProvider.class);
        OxmProviderRegistry.addProvider("net", JsSdkNetProvider.class);
        OxmProviderRegistry.addProvider("page", JsSdkPageProvider.class);
        OxmProviderRegistry.addProvider("nav", JsSdkNavProvider.class);
    }
}
