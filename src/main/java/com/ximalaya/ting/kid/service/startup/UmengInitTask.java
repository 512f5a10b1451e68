/*
 * Runs Umeng's preInit with the application context, a key string and the channel from
 * BaseParamsProvider, in any process. It does not start full Umeng initialization.
 */
package com.ximalaya.ting.kid.service.startup;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.umeng.commonsdk.UMConfigure;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

/**
 * Umeng预初始化
 *
 */
public class UmengInitTask extends AppTask {

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }

    @Override
    public void run() {
        UMConfigure.preInit(TingApplication.getAppContext(), "YOUR_UMENG_APP_KEY", BaseParamsProvider.getChannel());
    }
}
