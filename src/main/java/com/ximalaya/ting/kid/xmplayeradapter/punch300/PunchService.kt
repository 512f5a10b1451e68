/*
 * One PunchData record is fed by progress callbacks from an attached XPlayerHandle, extra play
 * time and the threshold arriving as player env keys, account changes, minute ticks and network
 * changes. attach must run before any path that touches playerHandle. When the total reaches the
 * threshold, tryPunch asks the server for today's state, then marks the day punched, marks it
 * finished or requests a punch, and falls back to a timed retry on failure. Env changes, account
 * changes, retries and punch triggers are posted to a main-looper handler.
 */
package com.ximalaya.ting.kid.xmplayeradapter.punch300

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.tencent.mmkv.MMKV
import com.ximalaya.ting.kid.baseutils.FileCache
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus
import com.ximalaya.ting.kid.domain.rx.DomainContext
import com.ximalaya.ting.kid.domain.rx.task.punch.PunchStateTask
import com.ximalaya.ting.kid.domain.rx.task.punch.PunchTask
import com.ximalaya.ting.kid.domain.service.AccountService
import com.ximalaya.ting.kid.domain.service.ServiceLocator
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle
import com.ximalaya.ting.kid.playerservice.listener.EnvListener
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.listener.SizeListener
import com.ximalaya.ting.kid.playerservice.model.Env
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.xmplayeradapter.R
import com.ximalaya.ting.kid.xmplayeradapter.media.IgnorePlayingDuration
import com.ximalaya.ting.kid.xmplayeradapter.media.Punchable
import java.util.TimeZone

/**
 * Adds up play time and punches once per day when it reaches the threshold. A failed punch is
 * retried with a growing delay. State is kept in FileCache and mirrored to MMKV and the player
 * env.
 */
class PunchService(
    context: Context,
    serviceManager: ServiceLocator
) {

    private val appContext: Context
    private val accountService: AccountService
    /**
     * Deferred actions are posted to this main-looper handler, and queued retries are cancelled
     * through it by the identity of retryRunnable.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val storage: FileCache
    private val punchStatusUseCase = PunchStateTask(
        DomainContext.getGlobalDomainContext().getServiceManager().accountService,
        DomainContext.getGlobalDomainContext().getExecutorProvider(),
        DomainContext.getGlobalDomainContext().getSchedulerProvider()
    )
    private val punchUseCase = PunchTask(
        DomainContext.getGlobalDomainContext().getServiceManager().accountService,
        DomainContext.getGlobalDomainContext().getExecutorProvider(),
        DomainContext.getGlobalDomainContext().getSchedulerProvider()
    )

    /**
     * True from the start of tryPunch until the punch completes or a retry is scheduled; while
     * set, addPlayTime posts no further tryPunch.
     */
    private var punchPending = false
    /**
     * Set only while a retry is waiting, so that onNetworkChanged can fire it early when
     * connectivity returns.
     */
    private var retryScheduled = false
    /**
     * Starts at 15000 ms, doubles each time the retry runnable fires and returns to the base on
     * success or on network recovery.
     */
    private var retryDelayMillis = baseRetryDelayMillis
    private val timeTickReceiver = TimeTickReceiver()
    private var punchEnabled = false
    private lateinit var playerHandle: XPlayerHandle
    private lateinit var punchData: PunchData
    /**
     * Each progress callback adds exactly one to playTime, and shouldPunch compares that total
     * against punchThresholdSeconds.
     */
    private val progressListener = object : SizeListener() {

        override fun onSizeChanged(current: Int, buffered: Int) {
            if (!punchEnabled) {
                addPlayTime(1)
            }
        }

    }
    private val envListener = object : EnvListener() {
        override fun onEnvChanged(key: String?, value: Env?) {
            // Both branches are posted so the env is read on the main thread along with the other
            // state changes.
            if ("PUNCH_300_THRESHOLD" == key) {
                mainHandler.post { loadPunchThreshold() }
            } else if ("PUNCH_300_PLAY_TIME" == key) {
                mainHandler.post { flushPlayTime() }
            }
        }
    }
    private val playerStateListener = object : PlayerListener() {
        override fun onScheduled(media: Media<*>?) {
            // Media is left uncounted if it is Punchable with punching enabled or asks to ignore
            // playing duration; any other media, including null, is counted.
            punchEnabled = (media is Punchable && (media as Punchable).isPunchEnabled)
                    || (media is IgnorePlayingDuration && media.shouldIgnorePlayingDuration())
        }
    }
    private val accountListener = object : AccountChangeListener() {
        override fun onAccountChanged() {
            mainHandler.post {
                if (!this@PunchService::punchData.isInitialized) {
                    return@post
                }
                // Clearing both flags puts the new account at the "not punched" state. tryPunch
                // then punches if enough time is already banked, and otherwise checkTodayPunch
                // asks the server.
                punchData.hasPunch = false
                punchData.hasFinish = false
                Logger2.debug(TAG, "try punch while account changed...")
                tryPunch()
                checkTodayPunch()
            }
        }

        override fun onAccountStateChanged() {
        }
    }
    /**
     * tryPunch runs before the doubling, so a failure reported after this runnable returns waits
     * twice as long: 15000, then 30000, then 60000 ms.
     */
    private val retryRunnable = Runnable {
        tryPunch()
        retryDelayMillis *= 2
    }
    private val networkListener: NetworkMonitor.NetworkListener =
        NetworkMonitor.NetworkListener { status -> onNetworkChanged(status) }

    init {
        appContext = context.applicationContext
        initMmkv(context)
        accountService = serviceManager.accountService
        storage = FileCache(appContext, "punch_data_dir")
        val cached = storage.read("KEY_PUNCH_DATA")
        if (cached is PunchData) {
            Logger2.debug(TAG, "read punchData: $cached")
        }
        // Stored data is only reused while it belongs to the current day
        punchData = if (cached is PunchData && isSameDay(cached.date, System.currentTimeMillis())) {
            cached
        } else {
            PunchData(System.currentTimeMillis())
        }
        // Mirrors the restored or new play time into MMKV so readers of MMKV_PLAY_TIME see it at
        // once.
        mmkv.putInt("MMKV_PLAY_TIME", punchData.playTime)
    }

    private fun onNetworkChanged(status: NetworkStatus) {
        // Only a waiting retry is affected: reconnecting resets the backoff to 15000 ms and runs
        // the retry now rather than after its delay.
        if (retryScheduled && !status.isNone) {
            retryDelayMillis = baseRetryDelayMillis
            mainHandler.removeCallbacks(retryRunnable)
            mainHandler.post(retryRunnable)
        }
    }

    private fun schedulePunchRetry() {
        // Clearing punchPending lets addPlayTime start a new attempt before the timer fires;
        // removeCallbacks keeps at most one retry queued.
        punchPending = false
        retryScheduled = true
        mainHandler.removeCallbacks(retryRunnable)
        mainHandler.postDelayed(retryRunnable, retryDelayMillis.toLong())
    }

    private fun completePunch(showTip: Boolean) {
        retryDelayMillis = baseRetryDelayMillis
        punchPending = false
        punchData.hasPunch = true
        punchData.hasFinish = false
        punchData.date = System.currentTimeMillis()
        val playTime = punchData.playTime
        // Play time is raised to at least the threshold, so with the default 420 becomes 600 and a
        // day confirmed by the server also shows a full count.
        if (playTime < punchThresholdSeconds) {
            punchData.playTime = punchThresholdSeconds
            mmkv.putInt("MMKV_PLAY_TIME", punchData.playTime)
        }
        refreshPunchState()
        // The tip shows the threshold in whole minutes, so 600 seconds gives 10.
        if (showTip) {
            Toast.makeText(
                appContext,
                appContext.getString(R.string.tips_punch_success, punchThresholdSeconds / 60),
                Toast.LENGTH_LONG
            ).show()
        }
        // Written last so the stored copy holds the raised play time and the new date.
        storage.write("KEY_PUNCH_DATA", punchData)
    }

    private fun refreshPunchState() {
        val state: Int
        // hasFinish takes priority: state 2 wins even when the account is not punchable.
        if (!punchData.hasFinish) {
            if (punchData.hasPunch || !accountService.isCurrentAccountPunchable) {
                // 已打卡
                state = 1
            } else {
                // 可打卡
                state = 0
            }
        } else {
            // 已完成
            state = 2
        }
        mmkv.putInt("MMKV_PUNCH_STATE", state)
        // The same code goes to the player env as a string so the player side can read it.
        playerHandle.putEnv("MMKV_PUNCH_STATE", state.toString())
    }

    private fun loadPunchThreshold() {
        try {
            val thresholdValue = playerHandle.env
                .getProperty("PUNCH_300_THRESHOLD")
            // The env value is in minutes, so "10" becomes 600 seconds. A missing, non-string or
            // non-numeric value throws and is swallowed, which keeps the previous threshold (600
            // by default).
            val thresholdSeconds = (thresholdValue as String).toInt() * 60
            punchThresholdSeconds = thresholdSeconds
            Logger2.debug(TAG, "PUNCH_THRESHOLD: $punchThresholdSeconds")
        } catch (t: Throwable) {
        }

    }

    private fun registerTimeTickReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        appContext.registerReceiver(timeTickReceiver, filter)
    }

    private fun checkTodayPunch() {
        // Skips the query when tryPunch will handle the day itself or when the account cannot
        // punch; results other than 1 and 2 change nothing.
        if (shouldPunch() || !accountService.isCurrentAccountPunchable) {
            return
        }
        punchStatusUseCase
            .execute({ s ->
                if (s == 1) {
                    Logger2.debug(TAG, "today has punch!")
                    completePunch(false)
                } else if (s == 2) {
                    // State 2 is written straight to MMKV and the env rather than through
                    // refreshPunchState, and hasPunch is left unchanged.
                    punchData.hasFinish = true
                    mmkv.putInt("MMKV_PUNCH_STATE", 2)
                    playerHandle.putEnv("MMKV_PUNCH_STATE", "2")
                    storage.write("KEY_PUNCH_DATA", punchData)
                }
            }, { t ->
                Logger2.error(TAG, t)
            })
    }

    inner class TimeTickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_TIME_TICK == intent?.action) {
                val now = System.currentTimeMillis()
                // Checked on every minute tick; acts only when the stored date falls on a
                // different local day from now.
                if (!isSameDay(punchData.date, now)) {
                    // On rollover, play time, the punch flag and the pending flag reset and the
                    // date moves to now, and then storage and both mirrors are updated.
                    punchData.playTime = 0
                    mmkv.putInt("MMKV_PLAY_TIME", punchData.playTime)
                    punchData.hasPunch = false
                    punchPending = false
                    punchData.date = now
                    storage.write("KEY_PUNCH_DATA", punchData)
                    refreshPunchState()
                }
            }
        }
    }

    private fun tryPunch() {
        Logger2.debug(TAG, "try punch....")
        if (!shouldPunch()) {
            Logger2.debug(TAG, "isCurrentAccountPunchable:" + accountService.isCurrentAccountPunchable)
            Logger2.debug(TAG, "hasPunch:" + punchData.hasPunch)
            Logger2.debug(TAG, "playTime:" + punchData.playTime)
            Logger2.debug(TAG, "PUNCH_THRESHOLD:$punchThresholdSeconds")
            if (accountService.isCurrentAccountPunchable) {
                Logger2.debug(TAG, "refreshPunchState....")
                refreshPunchState()
            }
            return
        }
        // Cancels any punch request in flight and any queued retry, so only this attempt can
        // complete or reschedule.
        punchUseCase.cancel()
        mainHandler.removeCallbacks(retryRunnable)
        punchPending = true
        retryScheduled = false
        Logger2.debug(TAG, "has punch?")
        punchStatusUseCase
            .execute({ s ->
                if (s == 1) {
                    Logger2.debug(TAG, "has punch!")
                    completePunch(false)
                } else if (s == 2) {
                    punchData.hasFinish = true
                    mmkv.putInt("MMKV_PUNCH_STATE", 2)
                    playerHandle.putEnv("MMKV_PUNCH_STATE", "2")
                    storage.write("KEY_PUNCH_DATA", punchData)
                } else {
                    Logger2.debug(TAG, "do punch...")
                    requestPunch()
                }
            }, { t ->
                schedulePunchRetry()
            })
    }

    private fun flushPlayTime() {
        try {
            val playTimeValue = playerHandle.env.getProperty("PUNCH_300_PLAY_TIME") as String?
            if (playTimeValue == null) {
                return
            }
            Logger2.debug(TAG, "add play time: $playTimeValue")
            val playTime = Integer.valueOf(playTimeValue)
            addPlayTime(playTime.toInt())
            // The key is removed only after the time is added, so a value that fails to parse
            // stays in the env and adds nothing.
            playerHandle.removeEnv("PUNCH_300_PLAY_TIME")
        } catch (t: Throwable) {
        }

    }

    private fun requestPunch() {
        // Only an actual punch shows the success toast; any failure falls back to the backoff
        // retry.
        punchUseCase.execute({ _ -> completePunch(true) }) { t -> schedulePunchRetry() }
    }

    private fun addPlayTime(playTimeToAdd: Int) {
        punchData.playTime = punchData.playTime + playTimeToAdd
        mmkv.putInt("MMKV_PLAY_TIME", punchData.playTime)
        // Adds larger than 1 always persist. Adds of 0 or 1 persist only when the total is a
        // multiple of 20, such as 20, 40 or 60.
        if (playTimeToAdd > 1 || punchData.playTime % 20 == 0) {
            storage.write("KEY_PUNCH_DATA", punchData)
        }
        // With threshold 600, going from 599 to 600 persists the data (a multiple of 20) and posts
        // tryPunch unless one is already pending.
        if (!punchPending && shouldPunch()) {
            mainHandler.post { tryPunch() }
        }
    }

    private fun shouldPunch(): Boolean {
        return accountService.isCurrentAccountPunchable
                && !punchData.hasPunch
                && punchData.playTime >= punchThresholdSeconds
    }

    fun release() {
        // The account listener is removed even if attach never ran; the rest is undone only if
        // attach set playerHandle.
        accountService.unregisterAccountListener(accountListener)

        if (!::playerHandle.isInitialized) {
            return
        }

        mainHandler.removeCallbacks(retryRunnable)
        retryScheduled = false
        playerHandle.release()
        appContext.unregisterReceiver(timeTickReceiver)
        NetworkMonitor.getInstance(appContext).removeListener(networkListener)
    }

    fun attach(playerHandle: XPlayerHandle) {
        this.playerHandle = playerHandle

        playerHandle.addProgressListener(progressListener)
        playerHandle.addEnvListener(envListener)
        playerHandle.addPlayerStateListener(playerStateListener)
        accountService.registerAccountListener(accountListener)
        // The threshold is loaded before refreshPunchState and addPlayTime so that their checks
        // use the env value.
        loadPunchThreshold()
        registerTimeTickReceiver()
        NetworkMonitor.getInstance(appContext).addListener(networkListener)

        refreshPunchState()
        // Adding zero persists the data when play time is a multiple of 20 and starts a punch if
        // restored play time already meets the threshold.
        addPlayTime(0)
    }

    companion object {

        private const val TAG = "PunchService"
        lateinit var mmkv: MMKV
        private const val baseRetryDelayMillis = 15000L

        private fun dayOf(time: Long): Long {
            // Shifts UTC milliseconds by the zone offset before dividing by one day, which gives a
            // local day index. With +8 h, 57,600,000 ms (16:00 UTC) becomes day 1, which is local
            // midnight.
            return (time + TimeZone.getDefault().getOffset(time)) / 86400000
        }

        private fun isSameDay(time1: Long, time2: Long): Boolean {
            return Math.abs(time1 - time2) < 86400000L && dayOf(time1) == dayOf(time2)
        }

        /**
         * Shared by all instances through the companion and changed only by loadPunchThreshold.
         */
        private var punchThresholdSeconds = 600

        fun initMmkv(context: Context) {
            MMKV.initialize(context)
            // Multi-process mode lets other processes read the play time and state written here.
            mmkv = MMKV.mmkvWithID("default", MMKV.MULTI_PROCESS_MODE)
        }
    }
}
