package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;
import com.galnevex.peplearn.PepLearnManager;

public class PepLearnInitTask extends AppTask {

    @Override
    public void run() {
        // Passes the prod flag from TestModeConfig as it stands when this task runs.
        PepLearnManager.init(TingApplication.getAppContext(), TestModeConfig.getInstance().isProd());
    }
}
