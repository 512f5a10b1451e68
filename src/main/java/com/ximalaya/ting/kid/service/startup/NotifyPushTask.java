/*
 * When a push handler is set in its holder, initializes it with three values: the application, the
 * channel, and a callback that opens a scheme URI in the main activity. Umeng full init is
 * declared as a dependency and is also run inline if its static flag is still false. Incoming
 * schemes go to the landscape or the portrait main activity, depending on the current orientation.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainActivityLand;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.router.NotifyPushHandler;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化推送任务
 *
 */
public class NotifyPushTask extends AppTask {

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }

    @Override
    public void run() {
        NotifyPushHandler notifyPushHandler = NotifyPushHandler.Holder.INSTANCE;
        if (notifyPushHandler != null) {
            // Although UmengFullInitTask is a declared dependency, it is run inline when its flag is
            // still false, so Umeng is ready before the push handler starts.
            if (!UmengFullInitTask.initialized) {
                UmengFullInitTask task = new UmengFullInitTask();
                task.run();
            }
            notifyPushHandler.init(TingApplication.getInstance(), BaseParamsProvider.getChannel(), NotifyPushTask::startActivityScheme);
        }
    }

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> dependTasks = new ArrayList<>();
        dependTasks.add(UmengFullInitTask.class);
        return dependTasks;
    }

    /**
     * Chooses MainActivityLand when the resource orientation is landscape, otherwise MainActivity.
     * Sets the parsed scheme as the intent data and adds FLAG_ACTIVITY_NEW_TASK, which Android
     * requires because startActivity is called on the application context rather than on an
     * activity.
     */
    public static void startActivityScheme(String scheme) {
        Application context = TingApplication.getInstance();
        boolean land = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        JaltalorLog.debug("JaltalorPlatformTAG", "startActivityScheme() called with: scheme = [" + scheme + "]", land);
        Intent intent;
        if (land) {
            intent = new Intent(context, MainActivityLand.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        intent.setData(Uri.parse(scheme));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
