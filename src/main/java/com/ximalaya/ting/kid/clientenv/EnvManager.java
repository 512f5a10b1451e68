/*
 * Process-wide singleton that lazily builds and caches the client info and the web service
 * environment. It keeps only the application context, so no activity stays referenced. The
 * environment is chosen once, on the first getWebServiceEnv call, from TestModeConfig: it is a
 * DevEnv unless production mode is set, and later mode changes do not replace the cached one.
 */
package com.ximalaya.ting.kid.clientenv;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.env.internal.DevEnv;
import com.ximalaya.ting.kid.env.internal.ProductEnv;
import com.ximalaya.ting.kid.env.internal.TingClientInfo;
import com.ximalaya.ting.kid.system.test.TestModeConfig;

public class EnvManager {

    private static EnvManager instance;

    private Context context;

    private ClientInfo clientInfo;
    private WebServiceEnv env;

    private EnvManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context passed on later calls is ignored.
     */
    public static synchronized EnvManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnvManager(context);
        }
        return instance;
    }

    private WebServiceEnv createEnv() {
        return !TestModeConfig.getInstance().isProd() ?
                new DevEnv(context, getClientInfo()) :
                new ProductEnv(context, getClientInfo());
    }

    public synchronized ClientInfo getClientInfo() {
        if (clientInfo == null) {
            clientInfo = new TingClientInfo(context);
        }
        return clientInfo;
    }

    public synchronized WebServiceEnv getWebServiceEnv() {
        if (env == null) {
            env = createEnv();
        }
        return env;
    }

}
