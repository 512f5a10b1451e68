/*
 * Connects a web page to the app's audio player: it reports play state, progress and the current
 * album and track as JSON to a callback name, and carries out play, pause and open requests.
 * initPlayer stores that name and waits for a PlayerHandle from PlayerHelper. It then attaches a
 * state listener and a progress listener, restores the last playing track from the data store and
 * loads its play record, so the first "init" report carries the saved progress. After that, state
 * and progress changes send "control" reports, and newly scheduled tracks send "next".
 * currentTrack, playRecord and progress are shared by the listeners, the restore step and playback
 * control.
 */
package com.ximalaya.ting.kid.container.accompany

import com.talreto.common.android.lib.util.GsonHelper
import com.talreto.common.android.lib.util.LogUtil
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.domain.model.track.TrackIndex
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.playback.album.AlbumPlayer
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener
import com.ximalaya.ting.kid.playerservice.listener.SizeListener
import com.ximalaya.ting.kid.playerservice.model.Media
import com.ximalaya.ting.kid.playerservice.model.PlayerState
import com.ximalaya.ting.kid.playerservice.model.SchedulingType
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack

class WebPlayerInterface(private val bridgeCallback: WebBridgeCallback?) {

    private var callbackName: String? = null
    private var currentTrack: ConcreteTrack? = null
    private var playRecord: PlayRecord? = null
    private var progress: Float? = null
    private var playerHandle: PlayerHandle? = null

    private val progressListener = object : SizeListener() {

        override fun onSizeChanged(position: Int, duration: Int) {
            super.onSizeChanged(position, duration)
            LogUtil.debug("WebPlayerInterface", "onProgress $position $duration")
            // Progress is position divided by duration: position 30 of duration 120 gives 0.25. A
            // zero duration gives 0 instead of a division by zero.
            progress = if (duration == 0) 0F else position * (1F / duration)
            sendPlayerState("control")
        }
    }

    private val playerStateListener = object : PlayerListener() {

        override fun onPlayerStateChanged(playerState: PlayerState?) {
            LogUtil.debug("WebPlayerInterface", "onPlayerStateChanged $playerState")
            sendPlayerState("control")
        }

        override fun onScheduled(media: Media<*>?) {
            LogUtil.debug("WebPlayerInterface", "onScheduled $media")
            // Only a ConcreteTrack updates currentTrack and triggers a "next" report; other media
            // are ignored.
            if (media !is ConcreteTrack) return
            currentTrack = media
            sendPlayerState("next")
        }
    }

    /**
     * event carries the trigger tag: "init", "control" or "next".
     */
    private fun buildResponse(status: String) = WebPlayerResponse(
        data = WebPlayerBean(
            event = status,
            state = getPlayerStatus(),
            percent = progress ?: 0F,
            album = buildAlbumBean()
        )
    )

    private fun sendPlayerState(curStatus: String) {
        // A null JSON result is sent as an empty string.
        doPlayerCallback(GsonHelper.toJson(buildResponse(curStatus)) ?: "")
    }

    /**
     * Null while no track is known, so the report carries no album. IDs are sent as strings, with
     * 0 for a missing ID.
     */
    private fun buildAlbumBean() = if (currentTrack == null) null else WebPlayerAlbumBean(
        albumId = (currentTrack?.albumId ?: 0L).toString(),
        trackId = (currentTrack?.trackId ?: 0L).toString(),
        iconUrl = currentTrack?.coverUrl,
        albumName = currentTrack?.albumName
    )

    // 1: playing, 2: not playing
    private fun getPlayerStatus() =
        if (playerHandle?.playerState?.isPlaying() == true) 1 else 2

    private fun pausePlayback() {
        // Pauses only when the state reports active; in any other state a pause request does
        // nothing.
        if (playerHandle?.playerState?.isActive() == true) playerHandle?.pause()
    }

    private fun loadPlayRecord() {
        val accountService = TingApplication.getInstance().getServiceManager().getAccountService()
        // The !! requires currentTrack, which restoreLastTrack assigns before calling this. If no
        // user data service exists, the callback never runs and no "init" report is sent.
        accountService.getUserDataService(accountService.getSelectedChild())
            ?.getPlayRecord(currentTrack!!.albumId, object :
                TingService.CallbackAdapter<PlayRecord?>() {

                override fun handleSuccess(playRecord: PlayRecord?) {
                    super.handleSuccess(playRecord)
                    this@WebPlayerInterface.playRecord = playRecord
                    // Saved progress is breakSecond divided by duration: 45 of 180 gives 0.25. A
                    // missing record or a zero duration gives 0.
                    progress = if (playRecord == null) 0F else {
                        val duration = playRecord.duration
                        val breakSecond = playRecord.breakSecond
                        duration.takeIf { it != 0 }?.let {
                            breakSecond * (1F / it)
                        } ?: 0F
                    }
                    sendPlayerState("init")
                }

            })
    }

    /**
     * Chooses an action from the player state. An error retries, paused or stopped resumes, and
     * completed replays. Any other case, including having no state yet, loads currentTrack from
     * the saved break second, or from 0.
     */
    private fun controlPlayback() {
        val playerState = playerHandle?.playerState
        when {
            playerState?.isError() == true -> {
                playerHandle?.retry()
            }
            playerState?.isPaused() == true || playerState?.isStopped() == true -> {
                playerHandle?.resume()
            }
            playerState?.isCompleted() == true -> {
                playerHandle?.run {
                    // Play mode 1 sets the finished media as the source again; other modes
                    // schedule from the head.
                    if (configuration?.playMode?.mode == 1) {
                        setSource(currentMedia)
                    } else {
                        schedule(SchedulingType.HEAD)
                    }
                }
            }
            else -> {
                playerHandle?.setSource(currentTrack, playRecord?.breakSecond ?: 0)
            }
        }
    }

    private fun doPlayerCallback(data: String) {
        LogUtil.debug("WebPlayerInterface", "doPlayerCallback $data")
        // Reports are dropped until initPlayer has stored a callback name.
        if (callbackName != null) {
            bridgeCallback?.doCallback(callbackName!!, data)
        }
    }

    private fun restoreLastTrack() {
        TingApplication.getInstance()
            .getDataStore()
            .getObject("last_playing_track")
            .let {
                // Without a stored ConcreteTrack, an "init" report with no album goes out at once.
                // Otherwise the report waits for loadPlayRecord's result.
                if (it == null || it !is ConcreteTrack) {
                    sendPlayerState("init")
                } else {
                    currentTrack = it
                    loadPlayRecord()
                }
            }
    }

    fun initPlayer(callback: String) {
        LogUtil.debug("WebPlayerInterface", "initPlayer $callback")
        callbackName = callback
        // The handle is only available inside this listener, so attaching listeners and restoring
        // the track both happen here.
        PlayerHelper.getInstance().addListener { playerHandle ->
            this.playerHandle = playerHandle
            playerHandle?.addPlayerStateListener(playerStateListener)
            this.playerHandle?.addProgressListener(progressListener)
            restoreLastTrack()
        }
    }

    // type 1 plays, type 2 pauses
    fun playerControl(type: Int) {
        LogUtil.debug("WebPlayerInterface", "playerControl $type")
        when (type) {
            1 -> {
                controlPlayback()
            }
            2 -> {
                pausePlayback()
            }
        }
    }

    fun openPlayer(activity: BaseActivity?, params: String?) {
        // Returns silently when the activity, params or parsed bean is null. Parse errors are
        // caught and printed.
        activity ?: return
        params ?: return
        try {
            val playParamsBean = GsonHelper.fromJson(
                params,
                WebPlayParamsBean::class.java
            )
            playParamsBean ?: return
            // When openPlayerPage is true, the track player page opens with trackId as both the
            // first and third TrackIndex values. Otherwise the album plays directly from trackId.
            if (playParamsBean.openPlayerPage) {
                Navigator.openTrackPlayerByIndex(
                    activity,
                    TrackIndex(
                        playParamsBean.trackId,
                        playParamsBean.albumId,
                        playParamsBean.trackId
                    )
                )
            } else {
                AlbumPlayer.playAlbum(activity, playParamsBean.albumId, playParamsBean.trackId)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun openTrack(activity: BaseActivity?, albumId: String?, trackId: String?) {
        albumId ?: return
        activity ?: return
        // A null or blank trackId becomes 0. A non-numeric albumId or trackId makes toLong throw
        // NumberFormatException, which this method does not catch.
        val trackIdLong = if (trackId.isNullOrBlank()) 0L else trackId.toLong()
        Navigator.openTrackPlayerByIndex(
            activity,
            TrackIndex(
                trackIdLong,
                albumId.toLong(),
                trackIdLong
            )
        )
    }

    fun release() {
        // Only the handle is released; the listeners, callback name and track state are left as
        // they are.
        playerHandle?.release()
    }

}
