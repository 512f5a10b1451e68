/*
 * Fully initializes the Umeng SDK in every process. It configures UMConfigure with the channel
 * from the current web-service env, chooses which UMCrash log kinds are collected, turns off SDK
 * logging and switches page tracking to manual. It then sets the static initialized flag before
 * starting KidCrashHandler.
 */
package com.ximalaya.ting.kid.service.startup

import android.os.Build
import android.os.Bundle
import com.ximalaya.ting.kid.util.KidCrashHandler
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umcrash.UMCrash
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.clientenv.EnvManager
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask

class UmengFullInitTask : AppTask() {
    override fun onlyInMainProcess(): Boolean {
        return false
    }

    override fun run() {
        val wsEnv = EnvManager.getInstance(TingApplication.getAppContext())
            .webServiceEnv
        UMConfigure.init(
            TingApplication.getAppContext(),
            "YOUR_UMENG_APP_KEY",
            wsEnv.clientInfo.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            "YOUR_UMENG_PUSH_SECRET"
        )
        val config = Bundle()
        config.putBoolean("enableJavaLog", true)
        // Native crash logs are on only at API 26 and up. Java logs are on; ANR, Pa, launch,
        // memory and network logs are off.
        config.putBoolean("enableNativeLog", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        config.putBoolean("enableANRLog", false)
        config.putBoolean("enablePaLog", false)
        config.putBoolean("enableLaunchLog", false)
        config.putBoolean("enableMemLog", false)
        config.putBoolean("enableNetLog", false)
        UMCrash.initConfig(config)
        UMConfigure.setLogEnabled(false)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
        initialized = true
        KidCrashHandler.init()
    }

    companion object {
        /**
         * JvmField exposes this to Java as a plain static field. It stays false until run reaches
         * the line just before KidCrashHandler.init.
         */
        @JvmField
        var initialized: Boolean = false
    }
}
