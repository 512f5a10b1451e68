/*
 * Creates a DownloadPauseController for the application and starts it, only in the main process,
 * after the config, data-service and network-monitor tasks.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.service.download.DownloadPauseController;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenterTask extends AppTask {

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> dependTasks = new ArrayList<>();
        dependTasks.add(ConfigInitTask.class);
        dependTasks.add(DataServiceInitTask.class);
        dependTasks.add(NetworkMonitorTask.class);
        return dependTasks;
    }

    @Override
    public void run() {

        // The controller lives only in a local variable; run keeps no reference to it after start
        // returns.
        DownloadPauseController controller = new DownloadPauseController(TingApplication.getInstance());
        controller.start();
    }

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }
}
