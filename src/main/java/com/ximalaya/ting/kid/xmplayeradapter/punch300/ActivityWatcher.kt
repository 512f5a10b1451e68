/*
 * Watches activity creation and destruction and reacts only to activities whose simple class name
 * is PRViewActivity. Creation sets the shared active flag and starts the timer. Destruction clears
 * the flag first, so the minute ticker stops reporting, and then reports the final interval.
 */
package com.ximalaya.ting.kid.xmplayeradapter.punch300

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityWatcher : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Matching is by simple name only, so an activity with that name in any package counts.
        if ("PRViewActivity" == activity.javaClass.simpleName) {
            PepPlayingTimeCounter.punchPageActive = true
            PepPlayingTimeCounter.lastTimeMillis = System.currentTimeMillis()
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if ("PRViewActivity" == activity.javaClass.simpleName) {
            PepPlayingTimeCounter.punchPageActive = false
            PepPlayingTimeCounter.reportPlayingTime()
        }
    }
}
