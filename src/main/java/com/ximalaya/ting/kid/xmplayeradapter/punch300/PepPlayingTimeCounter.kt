/*
 * Measures how long the PRViewActivity page stays open and passes the elapsed seconds to
 * PunchClient and XyPunchClient. init attaches an ActivityWatcher and a minute-tick receiver to
 * the application. The watcher toggles punchPageActive and resets lastTimeMillis. The ticker and
 * the page's destruction both call reportPlayingTime, which moves lastTimeMillis forward so each
 * interval is reported once.
 */
package com.ximalaya.ting.kid.xmplayeradapter.punch300

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchClient

object PepPlayingTimeCounter {

    private var app: Application? = null

    private val tickReceiver = TimeTickReceiver()

    internal var lastTimeMillis = 0L

    internal var punchPageActive = false

    class TimeTickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!punchPageActive) {
                return
            }
            if (Intent.ACTION_TIME_TICK == intent?.action) {
                reportPlayingTime()
            }
        }
    }

    // Reports the seconds elapsed since the last report
    internal fun reportPlayingTime() {
        val now = System.currentTimeMillis()
        // Integer division truncates, so 59,999 ms gives 59, and the leftover 999 ms is lost once
        // lastTimeMillis moves to now.
        val elapsed = (now - lastTimeMillis) / 1000
        PunchClient.getInstance().savePlayTime(elapsed)
        XyPunchClient.getInstance().addPlayTime(elapsed)
        lastTimeMillis = now
    }

    private fun registerTimeTickReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        app!!.registerReceiver(tickReceiver, filter)
    }

    fun init(application: Application) {
        // Only the first call wires anything; later calls return so the callbacks and receiver are
        // not registered twice.
        if (app != null) {
            return
        }
        app = application
        application.registerActivityLifecycleCallbacks(ActivityWatcher())
        registerTimeTickReceiver()
    }

}
