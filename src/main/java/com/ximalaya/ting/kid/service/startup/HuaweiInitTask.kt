/*
 * On the main thread, routes Huawei service initialization through HuaweiServiceInitRouter, but
 * only on a Huawei device in the app's main process; anywhere else run does nothing.
 */
package com.ximalaya.ting.kid.service.startup

import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.baseutils.ProcessUtils
import com.ximalaya.ting.kid.huawei.support.bloom.service.HuaweiServiceInitRouter
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask

class HuaweiInitTask : AppTask() {
    override fun runOnMainThread(): Boolean {
        return true
    }

    override fun run() {
        if (DeviceUtils.isHuawei())
            if(ProcessUtils.isMainProcess(TingApplication.getAppContext())) {
                HuaweiServiceInitRouter.InitRouterHolder.routeInitByApplication(TingApplication.getAppContext())
            }
    }
}
