/*
 * Sets up the analytics module with the account service and the shared web client, in every
 * process, and reports needWait as true to the task dispatcher. It depends on the data-service and
 * network tasks.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.analytics.Analytics;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsInitTask extends AppTask {

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        // Both tasks are listed as dependencies so the dispatcher runs them before run, which
        // reads the account service and the web client singleton.
        List<Class<? extends AppTask>> list = new ArrayList<>();
        list.add(DataServiceInitTask.class);
        list.add(NetworkInitTask.class);
        return list;
    }

    @Override
    public void run() {
        Analytics.init(ServiceLocator.getInstance().getAccountService(), WebServiceClient.getInstance());
    }

}
