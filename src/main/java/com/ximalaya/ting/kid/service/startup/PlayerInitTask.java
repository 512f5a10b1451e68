/*
 * Initialises the player helper with the application context and application instance on the main
 * thread, in every process. It is declared to depend on DataServiceInitTask.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

public class PlayerInitTask extends AppTask {

    @Override
    public boolean runOnMainThread() {
        return true;
    }

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> list = new ArrayList<>();
        // Listed as a dependency so the dispatcher finishes data-service setup before
        // PlayerHelper.init runs.
        list.add(DataServiceInitTask.class);
        return list;
    }

    @Override
    public void run() {
        PlayerHelper.init(TingApplication.getAppContext(), TingApplication.getInstance());
    }
}
