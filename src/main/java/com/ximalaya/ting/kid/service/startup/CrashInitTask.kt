/*
 * Sets up crash reporting. run loads the child config, then gives KidCrashHandler two objects: a
 * checker that decides whether its handling is on, and a listener that logs each caught crash and
 * sends it to UMCrash as a custom error log.
 */
package com.ximalaya.ting.kid.service.startup

import android.os.Build
import com.ximalaya.ting.kid.util.KidCrashHandler
import com.talreto.common.android.lib.util.LogUtil
import com.umeng.umcrash.UMCrash
import com.ximalaya.ting.kid.config.ChildConfigViewModel
import com.ximalaya.ting.kid.system.test.TestModeConfig
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask

class CrashInitTask : AppTask() {
    override fun run() {

        ChildConfigViewModel().loadConfig()

        KidCrashHandler.preInit(CrashEnableChecker(), CrashLogListener())
    }

    class CrashLogListener : KidCrashHandler.LogListener {
        override fun onCrash(e: Throwable) {
            LogUtil.debug("KidCrashHandler","----preInit $e")
            UMCrash.generateCustomLog(e, "error")
        }
    }

    class CrashEnableChecker : KidCrashHandler.EnableChecker {
        override fun isEnable(): Boolean {
            // The check is strictly above API 26, so O itself is excluded, and the prod test-mode
            // flag must also hold for this to return true.
            val sdk8Plus = Build.VERSION.SDK_INT > Build.VERSION_CODES.O
            val coroutineEnable = sdk8Plus && TestModeConfig.getInstance().isProd
           return coroutineEnable
        }
    }
}
