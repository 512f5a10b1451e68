/*
 * Startup task that initializes the shared ConfigService singleton with the application context.
 * It reports needWait as true and is not limited to the main process by its flag.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class ConfigInitTask extends AppTask {

    @Override
    public void run() {
        ConfigService.getInstance().init(TingApplication.getAppContext());
    }

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }
}
