/*
 * Process-wide singleton linking the punch feature to the player. When a player handle is created,
 * it puts the punch threshold into the handle's env, listens for env changes, and mirrors the
 * stored punch on/off state into a badge. start opens storage through PunchService and sets the
 * threshold. The threshold is read only when a handle is created, so a later start does not change
 * an existing handle's value.
 */
package com.ximalaya.ting.kid.xmplayeradapter.punch300

import android.content.Context
import android.util.Log
import com.ximalaya.ting.kid.badge.BadgeManager
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.playerservice.listener.EnvListener
import com.ximalaya.ting.kid.playerservice.model.Env

class PunchClient private constructor() {

    private var punchState = true

    private var playerHandle: PlayerHandle? = null

    private val envListener = object : EnvListener() {
        // The env entry acts only as a change signal. It is removed, and the state is re-read from
        // mmkv with true as the default, ignoring the passed value.
        override fun onEnvChanged(name: String?, value: Env) {
            if ("MMKV_PUNCH_STATE" == name) {
                playerHandle?.removeEnv("MMKV_PUNCH_STATE")
                refreshPunchState()
            }
        }
    }

    private val handleCreatedListener = PlayerHelper.OnPlayerHandleCreatedListener { handle ->
        Log.w("TingTest", "PunchClient onPlayerHandleCreated() $handle")
        playerHandle = handle
        playerHandle?.putEnv("PUNCH_300_THRESHOLD", threshold.toString())
        playerHandle?.addEnvListener(envListener)
        refreshPunchState()
    }

    init {
        PlayerHelper.getInstance().addListener(handleCreatedListener)
    }

    private fun refreshPunchState() {
        punchState = PunchService.mmkv.getBoolean("MMKV_PUNCH_STATE", true)
        Logger2.debug(TAG, "punchState: $punchState")
        // the badge is shown while punching is switched off
        BadgeManager.setBadgeCount(
            "item_punch_300",
            if (punchState) 0 else 1
        )
    }

    /**
     * Does nothing until a handle exists. It writes to the player env, not to mmkv, so getPlayTime
     * does not read this value back.
     */
    fun savePlayTime(playTime: Long) {
        playerHandle?.putEnv("PUNCH_300_PLAY_TIME", playTime.toString())
    }

    fun getPlayTime(): Int {
        return PunchService.mmkv.getInt("MMKV_PLAY_TIME", 0)
    }

    companion object {

        private val TAG = this::class.java.simpleName

        private var threshold = 10

        /**
         * Created when the companion is first used, for example by start; its init registers the
         * handle listener.
         */
        private val instance = PunchClient()

        fun getInstance(): PunchClient = instance

        fun start(context: Context, punchThreshold: Int) {
            PunchService.initMmkv(context)
            threshold = punchThreshold
        }

    }
}
