/*
 * Sets the screen width on the ImageUrlProcessor singleton from the application instance. This
 * runs after ConfigInitTask, in the main process only.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

public class ServiceStartTask extends AppTask {

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> dependTasks = new ArrayList<>();
        dependTasks.add(ConfigInitTask.class);
        return dependTasks;
    }

    @Override
    public void run() {
        ImageUrlProcessor processor = ImageUrlProcessor.getInstance();
        TingApplication application = TingApplication.getInstance();
        application.asApplication();
        processor.initScreenWidth(application);
    }

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }

    /**
     * Flagged to run on the main thread. It is the only task in this package that overrides
     * runOnMainThread.
     */
    @Override
    public boolean runOnMainThread() {
        return true;
    }
}
