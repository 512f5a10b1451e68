/*
 * Starts the listening-time punch clients in the main process on the main thread, after the player
 * task. run reads a threshold in minutes from the fallback values, passing 10 as the default. It
 * starts PunchClient with that threshold, then initialises PepPlayingTimeCounter and XyPunchClient
 * with the application context.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.Application;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.service.config.FallbackValues;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;
import com.ximalaya.ting.kid.xmplayeradapter.punch300.PepPlayingTimeCounter;
import com.ximalaya.ting.kid.xmplayeradapter.punch300.PunchClient;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchClient;

import java.util.ArrayList;
import java.util.List;

public class Punch300InitTask extends AppTask {

    @Override
    public boolean runOnMainThread() {
        return true;
    }

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> list = new ArrayList<>();
        // Declared as a dependency so player setup runs before these clients start.
        list.add(PlayerInitTask.class);
        return list;
    }

    @Override
    public void run() {
        Application context = TingApplication.getAppContext();
        PunchClient.Companion punchClient = PunchClient.Companion;
        // The threshold is in minutes, as the key says. 10 is only the default handed to
        // getIntOrDefault.
        int threshold = FallbackValues.getIntOrDefault("punch_300_threshold_in_minutes", 10);
        punchClient.start(context, threshold);
        PepPlayingTimeCounter.INSTANCE.init(context);
        XyPunchClient.getInstance().init(context);
    }
}
