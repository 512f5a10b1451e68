/*
 * Starts XmLog with a global provider built from the application, the shared HTTP client and the
 * current user id. This runs after the data-service, web and network tasks, in any process.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.Application;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.service.xmlog.XmLogGlobalProvider;
import com.ximalaya.ting.kid.service.xmlog.XmLogInitializer;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class UserSessionTask extends AppTask {

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> dependTasks = new ArrayList<>();
        dependTasks.add(DataServiceInitTask.class);
        dependTasks.add(WebInitTask.class);
        dependTasks.add(NetworkInitTask.class);
        return dependTasks;
    }

    @Override
    public void run() {
        final Application application = TingApplication.getAppContext();
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        // This is the client NetworkInitTask passed to WebServiceClient.init, with that task's
        // cache and interceptors.
        OkHttpClient okHttpClient = WebServiceClient.getInstance().getHttpClient();
        // Stays 0 when there is no current account, so XmLog still starts and uses user id 0.
        long userId = 0;
        if (accountService.getCurrentAccount() != null) {
            userId = accountService.getCurrentAccount().getId();
        }

        // start xm log
        XmLogGlobalProvider provider = new XmLogGlobalProvider(application,
                okHttpClient,
                userId);
        XmLogInitializer.init(application, provider);
    }

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }
}
