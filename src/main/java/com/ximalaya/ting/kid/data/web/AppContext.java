package com.ximalaya.ting.kid.data.web;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;

/**
 * Process-wide view of the web service environment: context, client info and whether the
 * production servers are in use. Reads the environment of the shared WebServiceClient, so
 * WebServiceClient.init must have run first.
 */
public class AppContext {

    private static WebServiceEnv env() {
        return WebServiceClient.getInstance().getEnv();
    }

    public static Context getContext() {
        return env().getContext();
    }

    public static boolean isProductEnv() {
        return env().isProductEnv();
    }

    public static ClientInfo getClientInfo() {
        return env().getClientInfo();
    }
}
