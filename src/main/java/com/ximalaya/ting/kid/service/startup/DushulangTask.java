/*
 * When a router instance is set in its holder, initializes the Dushulang module router with the
 * application context and logs the current thread. A null holder instance makes the task do
 * nothing.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.Application;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.router.DushulangModuleRouter;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class DushulangTask extends AppTask {

    @Override
    public void run() {
        if (DushulangModuleRouter.Holder.INSTANCE != null) {
            Application context = TingApplication.getAppContext();
            DushulangModuleRouter.Holder.INSTANCE.init(context);
            Logger2.info("DushulangSDKTask", "run() " + Thread.currentThread());
        }
    }
}
