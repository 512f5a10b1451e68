/*
 * Serves as the download library's storage, splitting tasks by type between two stores:
 * DownloadTrack items go to DownloadDbManager and DownloadBgm items go to DownloadBgmRepository.
 * loadData merges both stores into one list for the library, and each save or delete routes by
 * type. Tasks of any other type are skipped, and the write methods return true in every case.
 */
package com.ximalaya.ting.kid.service.download.repository

import com.ximalaya.download.android.DownloadDataSource
import com.ximalaya.download.android.DownloadTask
import com.ximalaya.download.android.LoadDataCallback
import com.ximalaya.ting.kid.data.download.DownloadBgmRepository
import com.ximalaya.ting.kid.data.download.DownloadDbManager
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack

class DownloadDataRepository(private val tracksManager: DownloadDbManager, private val bgmManager: DownloadBgmRepository)
: DownloadDataSource {
    override fun loadData(iLoadDataCallBack: LoadDataCallback?) {
        val downloadTracks = tracksManager.allTracks
        val downloadBgms = bgmManager.loadAll()
        // Tracks come first, then bgm, so the merged order follows the order of the stores.
        val localTracks = mutableListOf<DownloadTask>().apply {
            addAll(downloadTracks)
            addAll(downloadBgms)
        }
        // With a null callback, both stores are still read but the result is dropped.
        iLoadDataCallBack?.onLoadData(localTracks, false)
    }

    override fun saveTasks(downloadedTracks: MutableList<DownloadTask>): Boolean {
        // Each store is called only when it has items, so an all-bgm batch never touches the track
        // store, and the reverse also holds.
        val tracks = downloadedTracks.filterIsInstance(DownloadTrack::class.java)
        if (tracks.isNotEmpty()) {
            tracksManager.saveTracks(tracks)
        }

        val bgm = downloadedTracks.filterIsInstance(DownloadBgm::class.java)
        if (bgm.isNotEmpty()) {
            bgmManager.saveAll(bgm)
        }

        return true
    }

    override fun deleteTask(task: DownloadTask): Boolean {
        if (task is DownloadTrack) {
            tracksManager.deleteTrackItem(task)
        } else if (task is DownloadBgm) {
            // Bgm is removed by its trackId, while a track is deleted by passing the whole object.
            bgmManager.removeTrack(task.trackId)
        }
        return true
    }

    override fun saveTask(task: DownloadTask): Boolean {
        if (task is DownloadTrack) {
            tracksManager.saveTrack(task)
        } else if (task is DownloadBgm) {
            bgmManager.save(task)
        }
        return true
    }

    /**
     * Uses the same split as saveTasks: for [track, bgm], the track store deletes one track and
     * the bgm store removes one bgm.
     */
    override fun deleteTasks(undownloadedTracks: MutableList<DownloadTask>): Boolean {
        val tracks = undownloadedTracks.filterIsInstance(DownloadTrack::class.java)
        if (tracks.isNotEmpty()) {
            tracksManager.deleteTracks(tracks)
        }

        val bgm = undownloadedTracks.filterIsInstance(DownloadBgm::class.java)
        if (bgm.isNotEmpty()) {
            bgmManager.removeAll(bgm)
        }

        return true
    }
}
