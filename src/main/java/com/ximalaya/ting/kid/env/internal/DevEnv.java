/*
 * Preset environment wired to the Host.Dev hosts and environment id 4, so isProductEnv and
 * isUatEnv both return false; callers supply only the context and client info.
 */
package com.ximalaya.ting.kid.env.internal;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.env.ClientInfo;

public class DevEnv extends BaseWebServiceEnv {

    public DevEnv(Context context, ClientInfo clientInfo) {
        super(
                context,
                Host.Dev.BASE, Host.Dev.PASSPORT, Host.Dev.NONCE, Host.Dev.XXM, Host.Dev.XDCS,
                Host.Dev.UPLOAD, Host.Dev.OAUTH, Host.Dev.HYBRID, Host.Dev.WEB,
                clientInfo, Host.Dev.ENV_ID);
    }
}
