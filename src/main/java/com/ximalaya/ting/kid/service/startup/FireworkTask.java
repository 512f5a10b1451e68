/*
 * Initializes FireworkEngine with four values: the app context, a fixed numeric code, the shared
 * WebServiceClient HTTP client, and the channel from the web-service environment's client info.
 * The task sets needRunAsSoon to true.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.firework.FireworkEngine;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;
import com.ximalaya.ting.kid.clientenv.EnvManager;

public class FireworkTask extends AppTask {

    @Override
    public void run() {
        FireworkEngine.init(TingApplication.getAppContext(),
                1011,
                WebServiceClient.getInstance().getHttpClient(),
                EnvManager.getInstance(TingApplication.getAppContext()).getWebServiceEnv().getClientInfo().getChannel());
    }

    @Override
    public boolean needRunAsSoon() {
        return true;
    }
}
