/*
 * Counts player progress ticks for punch-enabled media and reports them per entry through the
 * account service. attach registers both listeners. Each tick while active increments a counter,
 * every 30th tick reports and resets it, and scheduling new media first flushes the remainder
 * under the outgoing entry.
 */
package com.ximalaya.ting.kid.xmplayeradapter.punch300

import android.content.Context
import com.ximalaya.ting.kid.domain.service.ServiceLocator
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.listener.SizeListener
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.xmplayeradapter.media.Punchable

class PunchRecorder(
    context: Context,
    private val serviceManager: ServiceLocator
) {

    private var playerHandle: XPlayerHandle? = null

    private var punchActive = false

    private var entryId = 0L

    private var progressCount = 0

    /**
     * Example: 65 ticks on one entry report 30 at tick 30 and 30 at tick 60, and the last 5 are
     * sent when the next media is scheduled.
     */
    private val progressListener = object: SizeListener() {
        override fun onSizeChanged(width: Int, height: Int) {
            if (!punchActive) {
                return
            }
            progressCount++
            // report the accumulated progress every 30 ticks
            if (progressCount % 30 == 0) {
                reportPunch()
            }
        }
    }

    private val scheduleListener = object : PlayerListener() {
        override fun onScheduled(media: Media<*>) {
            // reportPunch runs before entryId and punchActive change, so pending ticks are flushed
            // under the previous entry, and only if that entry was active, whatever is scheduled.
            reportPunch()
            punchActive = if (media is Punchable && media.isPunchEnabled) {
                entryId = media.entryId
                true
            } else {
                false
            }
        }
    }

    private fun reportPunch() {
        // All three conditions must hold, and the counter resets only when a report is sent.
        if (entryId > 0 && progressCount > 0 && punchActive) {
            serviceManager.accountService.recordPunchInfo(entryId, progressCount)
            progressCount = 0
        }
    }

    fun attach(playerHandle: XPlayerHandle) {
        this.playerHandle = playerHandle
        playerHandle.addProgressListener(progressListener)
        playerHandle.addPlayerStateListener(scheduleListener)
    }

    /**
     * Releases the attached handle; does nothing if attach was never called.
     */
    fun release() {
        playerHandle?.release()
    }
}
