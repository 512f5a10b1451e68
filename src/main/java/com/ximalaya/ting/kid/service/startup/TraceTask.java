/*
 * Initializes TraceReporter in the main process with five values: the app context, a fixed version
 * string, the environment's channel, a request-info object, and the shared WebServiceClient HTTP
 * client.
 */
package com.ximalaya.ting.kid.service.startup;

import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.trace.TraceRequestInfo;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class TraceTask extends AppTask {

    /**
     * Cookie and user agent are not captured when the object is built. Each getter asks the
     * WebServiceClient singleton at call time, so the reporter always reads the current values.
     */
    private TraceRequestInfo traceParams = new TraceRequestInfo() {

        @Override
        public String getCookies() {
            return WebServiceClient.getInstance().getCookie();
        }

        @Override
        public String getUserAgent() {
            return WebServiceClient.getInstance().getUserAgent();
        }
    };

    @Override
    public void run() {
        WebServiceEnv env = EnvManager.getInstance(TingApplication.getAppContext()).getWebServiceEnv();
        TraceReporter.init(TingApplication.getAppContext(),
                "3.16.5",
                env.getClientInfo().getChannel(),
                traceParams,
                WebServiceClient.getInstance().getHttpClient());
    }

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }
}
