/*
 * Initialises AccountManager with the application context, in every process, without overriding
 * dependsOn or the thread choice.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class WebInitTask extends AppTask {

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }

    @Override
    public void run() {
        AccountManager.init(TingApplication.getAppContext());
    }
}
