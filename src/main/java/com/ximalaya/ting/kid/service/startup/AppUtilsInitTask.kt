package com.ximalaya.ting.kid.service.startup

import android.annotation.SuppressLint
import com.talreto.common.android.lib.LibInitializer
import com.talreto.common.android.lib.util.ImageLoaderHelper
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask

class AppUtilsInitTask : AppTask() {
    override fun onlyInMainProcess(): Boolean {
        return false
    }

    override fun runOnMainThread(): Boolean {
        return true
    }

    @SuppressLint("HardwareIds")
    override fun run() {
        // Runs on the main thread in every process. debugMode is fixed to false here, and the
        // library init comes before the image loader.
        LibInitializer.init(
            TingApplication.getAppContext(),
            "/tingKid", "tingKid.sp",
            "com.miroria.pad.tingkid.fileProvider", debugMode = false
        )
        ImageLoaderHelper
            .initImageLoader(TingApplication.getAppContext())
    }
}
