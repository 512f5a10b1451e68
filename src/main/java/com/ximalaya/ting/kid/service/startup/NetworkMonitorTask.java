/*
 * Starts the NetworkMonitor singleton for the application context. The task is not limited to the
 * main process by its flag.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class NetworkMonitorTask extends AppTask {

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }

    @Override
    public void run() {
        NetworkMonitor.getInstance(TingApplication.getAppContext()).start();
    }
}
