/*
 * Starts album playback for the selected child and decides which track plays and from what
 * position. playAlbum makes sure a PlayerHandle exists, waiting for PlayerHelper to create one if
 * needed, then loads the album content. Once an AlbumDetail arrives, resumeAlbum uses a saved play
 * record when one exists and otherwise requests a page of tracks. Every successful path ends in
 * setPlayerSource. The handle lives in this singleton, so the first handle is reused by every
 * later call.
 */
package com.ximalaya.ting.kid.playback.album

import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail
import com.ximalaya.ting.kid.domain.model.content.Content
import com.ximalaya.ting.kid.domain.model.track.Track
import com.ximalaya.ting.kid.domain.model.track.Tracks
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.domain.service.page.AlbumTrackPage
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.viewmodel.album.ContentViewModel
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack
import com.ximalaya.ting.kid.xmplayeradapter.convert.TrackConverter

object AlbumPlayer {

    /**
     * Set by the handle-created listener and never cleared here. Until it is set, setPlayerSource
     * does nothing.
     */
    private var playerHandle: PlayerHandle? = null

    private var handleListener: PlayerHelper.OnPlayerHandleCreatedListener? = null

    private fun setPlayerSource(track: ConcreteTrack, position: Int) {
        playerHandle?.setSource(track, position)
    }

    /**
     * Example: trackId null or 0 gives AlbumTrackPage(albumId, uid) with no track; trackId 42 adds
     * 42 as the third argument. A null album id or uid becomes 0.
     */
    private fun createTracksQuery(
        trackId: Long?,
        albumId: Long?,
        uid: Long?
    ) = when {
        trackId == null || trackId == 0L -> {
            AlbumTrackPage(albumId ?: 0, uid ?: 0L)
        }
        else -> {
            AlbumTrackPage(albumId ?: 0, uid ?: 0L, trackId)
        }
    }

    private fun findTrackById(tracks: Tracks?, trackId: Long): Track? {
        val list = tracks?.tracks
        if (list.isNullOrEmpty()) {
            return null
        }

        // An id of 0 or less means no particular track, so the first entry is taken. Otherwise an
        // id that is not in the list yields null.
        return if (trackId <= 0) {
            list.getOrNull(0)
        } else {
            list.firstOrNull {
                it.id == trackId
            }
        }
    }

    private fun findPlayRecord(trackId: Long): PlayRecord? {
        val ins = TingApplication.getInstance()
        val serviceManager = ins.serviceManager
        val tingService = serviceManager.accountService
        // Searches only the selected child's play records. If the list is null or has no match,
        // the result is null and resumeAlbum requests tracks instead.
        return tingService.getUserDataService(tingService.selectedChild).playRecords?.firstOrNull {
            it.trackId == trackId
        }
    }

    private fun resumeAlbum(detail: AlbumDetail, trackId: Long?) {
        // A trackId that is null, 0 or negative falls through to the album-level play record
        // lookup.
        if (null != trackId && trackId > 0) {
            val record = findPlayRecord(trackId)
            if (null != record) {
                TrackConverter.fromPlayRecord(record, detail).apply {
                    setFromPlayRecord(true)
                    // Record type 1000 maps to source 4 and any other type to 0.
                    // PlayRecordCallback uses the same mapping.
                    setSource(if (record.type == 1000) 4 else 0)
                    setPlayerSource(
                        this,
                        record.breakSecond
                    )
                }
            } else {
                requestTracks(
                    trackId,
                    detail,
                )
            }
        } else {
            fetchPlayRecord(detail.id, detail)
        }
    }

    class AlbumContentCallback(
        private val trackId: Long?
    ) : ResultObserver.Callback2<Content>() {
        /**
         * Content that is not an AlbumDetail is ignored, so nothing plays.
         */
        override fun onSuccess(t: Content) {
            if (t is AlbumDetail) {
                resumeAlbum(t, trackId)
            }
        }
    }

    private fun resolveAlbumContent(activity: BaseActivity, albumId: Long, trackId: Long?) {
        ContentViewModel.getInstance()
            .getContent(ResId(4, albumId))
            .observe(activity, ResultObserver(AlbumContentCallback(trackId)))
    }

    private fun initPlayerAndResolve(activity: BaseActivity, albumId: Long, trackId: Long?) {
        // Content is resolved only after the handle arrives, so the track set later has a player
        // to go to. PlayerHelper holds its waiting listeners only weakly, so the listener is kept
        // here until then.
        handleListener = PlayerHelper.OnPlayerHandleCreatedListener {
            // Cleared first, so the strong reference is dropped once the listener has fired.
            handleListener = null
            playerHandle = it
            resolveAlbumContent(activity, albumId, trackId)
        }
        PlayerHelper.getInstance().addListener(handleListener)
    }

    class PlayRecordCallback(
        private val albumDetail: AlbumDetail
    ) : TingService.CallbackAdapter<PlayRecord>() {
        override fun onSuccess(playRecord: PlayRecord?) {
            if (null != playRecord) {
                TrackConverter.fromPlayRecord(playRecord, albumDetail)
                    .apply {
                        setFromPlayRecord(true)
                        setSource(if (playRecord.type == 1000) 4 else 0)
                        setPlayerSource(
                            this,
                            playRecord.breakSecond
                        )
                    }
            } else {
                // With no saved record for the album, trackId 0 requests the default page, and
                // findTrackById then picks its first track.
                requestTracks(0,
                    albumDetail
                )
            }
        }
    }

    private fun fetchPlayRecord(albumId: Long, albumDetail: AlbumDetail) {
        val ins = TingApplication.getInstance()
        val serviceManager = ins.serviceManager
        val tingService = serviceManager.accountService
        tingService.getUserDataService(tingService.selectedChild).getPlayRecord(albumId, PlayRecordCallback(albumDetail))
    }

    class TracksCallback(
        private val trackId: Long?,
        private val albumDetail: AlbumDetail
    ) : TingService.CallbackAdapter<Tracks>() {
        /**
         * If there is no matching track, no source is set and playback does not start.
         */
        override fun handleSuccess(tracksResponse: Tracks?) {
            findTrackById(
                tracksResponse,
                trackId?: 0L
            )?.apply {
                TrackConverter.fromTrack(this, albumDetail)
                    .apply {
                        setSource(0)
                        // Tracks from a page start at position 0, while play records resume at
                        // breakSecond.
                        setPlayerSource(this, 0)
                    }
            }
        }
    }

    fun requestTracks(trackId: Long?, albumDetail: AlbumDetail) {
        val query = createTracksQuery(trackId, albumDetail.id, albumDetail.uid)

        TingApplication.getInstance().serviceManager.contentService
            .getTracks(query, TracksCallback(trackId, albumDetail))
    }

    fun playAlbum(baseActivity: BaseActivity, albumId: Long?, trackId: Long?) {
        // A null or non-positive album id returns before any listener or request is made.
        if (null == albumId || albumId <= 0) {
            return
        }

        if (null == playerHandle) {
            initPlayerAndResolve(baseActivity, albumId, trackId)
        } else {
            resolveAlbumContent(baseActivity, albumId, trackId)
        }
    }
}
