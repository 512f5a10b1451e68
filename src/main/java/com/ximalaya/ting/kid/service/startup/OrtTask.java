/*
 * Initializes OrtRouter with the app context, the service manager and the HTTP component's
 * environment, after logging the context. The task is not limited to the main process by its flag.
 */
package com.ximalaya.ting.kid.service.startup;

import android.util.Log;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.ort.OrtRouter;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

public class OrtTask extends AppTask {

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> dependTasks = new ArrayList<>();
        dependTasks.add(NetworkInitTask.class);
        dependTasks.add(PlayerInitTask.class);
        dependTasks.add(UserSessionTask.class);
        return dependTasks;
    }

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }

    @Override
    public void run() {

        Log.d("ORTTask", "run: TingApplication.getAppContext() " + TingApplication.getAppContext());
        // Passes OrtRouter the service manager and the web service env from the HTTP component.
        OrtRouter.INSTANCE.init(TingApplication.getAppContext(), TingApplication.getInstance().getServiceManager(), TingApplication.getInstance().getHttpComponent().getEnv());
    }
}
