/*
 * Runs periodic upkeep, but only on pads in the main process. start launches a GlobalScope
 * coroutine whose flow emits every 30 seconds, and each emission deletes oversized cache
 * directories and trims the current activity's fragment back stack. The loop has no stop
 * condition, so it runs as long as the process does.
 */
package com.ximalaya.ting.kid.service.startup

import androidx.fragment.app.FragmentManager
import com.talreto.common.android.lib.util.FileSizeCalculator
import com.talreto.common.android.lib.util.LogUtil
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.ximalaya.ting.kid.baseutils.ProcessUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.io.File

/**
 *
 * 定时任务类
 */
class TimeFlowTask {
    /**
     *
     * 执行一些相关的定时任务逻辑
     *
     * 清理缓存
     */
    fun start() {
        var pad = DeviceUtils.isPad()
        if (!pad) {
            return
        }
        if (!ProcessUtils.isMainProcess(TingApplication.getAppContext())) {
            return
        }
        GlobalScope.launch {
            flow {
                // The first tick comes 30 seconds after start, then one every 30 seconds.
                delay(30000)
                while (true) {
                    emit(0)
                    delay(30000)
                }
            }
                .collect {
                    LogUtil.debug("TimeFlowTask","定时任务..")
                    cleanCache()
                    closeExtraFragments()
                }

        }
    }

    /**
     *
     * 清理缓存
     */
    private fun cleanCache() {
        // An exception thrown inside collect would cancel the flow and stop the timer, so every
        // Throwable is caught here.
        try {
            val internalCacheDir: File = TingApplication.getAppContext().cacheDir
            val externalCacheDir: File? = TingApplication.getAppContext().externalCacheDir
            val internalSize = FileSizeCalculator.calculateSize(internalCacheDir)
            val externalSize = if (externalCacheDir != null) FileSizeCalculator.calculateSize(externalCacheDir) else 0L
            LogUtil.debug("TimeFlowTask", "----cleanCache $internalSize || $externalSize appState ${TingApplication.isInForeground()}")
            // The limit is 50 MiB, or 52,428,800 bytes. Each directory is judged alone, so 40 MiB
            // internal plus 40 MiB external deletes neither.
            val maxSize = 50 * 1024 * 1024
            if (internalSize > maxSize) deleteRecursively(internalCacheDir)
            if (externalSize > maxSize) deleteRecursively(externalCacheDir)
        } catch (e: Throwable) {

        }
    }


    /**
     *
     * 关闭多余的fragment
     */
    private fun closeExtraFragments() {
        val currentActivity =
            TingApplication.getInstance().currentActivity ?: return
        val fragmentManager: FragmentManager =
            currentActivity.supportFragmentManager
        val backStackEntryCount: Int = fragmentManager.backStackEntryCount


        val maxFragmentCount = if (TingApplication.isInForeground()) 6 else 3

        if (backStackEntryCount <= maxFragmentCount) {
            return
        }
        // This pops count minus 1 entries, leaving only the bottom one. With 8 entries in the
        // foreground, 8 > 6, so 7 pops leave 1.
        for (i in backStackEntryCount - 1 downTo 1) {
            fragmentManager.popBackStack()
        }
    }

    private fun deleteRecursively( dir: File?): Boolean {
        return if (dir == null) {
            false
        } else {
            // Children are deleted first because File.delete fails on a non-empty directory. The
            // return value comes from the final delete of dir; the results for children are
            // ignored.
            if (dir.isDirectory) {
                val subDirs = dir.listFiles()
                if (subDirs != null) {
                    val count = subDirs.size
                    for (index in 0 until count) {
                        deleteRecursively(subDirs[index])
                    }
                }
            }
            dir.delete()
        }
    }
}
