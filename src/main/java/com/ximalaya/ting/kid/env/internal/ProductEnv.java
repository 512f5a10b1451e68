/*
 * Preset environment wired to the Host.Product hosts and id 1, which makes isProductEnv return
 * true; callers supply only the context and client info.
 */
package com.ximalaya.ting.kid.env.internal;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.env.ClientInfo;

public class ProductEnv extends BaseWebServiceEnv {

    public ProductEnv(Context context, ClientInfo clientInfo) {
        super(
                context,
                Host.Product.BASE, Host.Product.PASSPORT, Host.Product.NONCE, Host.Product.XXM, Host.Product.XDCS,
                Host.Product.UPLOAD, Host.Product.OAUTH, Host.Product.HYBRID, Host.Product.WEB,
                clientInfo, Host.Product.ENV_ID);
    }
}
