/*
 * Keeps the list of background tracks offered for recording and the track the user has picked.
 * loadBgmList fetches the server read list asynchronously, merges it with the stored download
 * records and a bundled track copied into the cache dir, then hands the result to the load
 * listener on the handler's thread. loadBgmListSync does the same fetch blocking and also restores
 * the pick saved in shared preferences. bgmList is replaced only inside handler posts. release
 * cancels pending downloads and drops both listeners.
 */
package com.ximalaya.ting.kid.service.record

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import com.ximalaya.download.android.DownloadManager
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm
import com.ximalaya.ting.kid.domain.service.TingService
import com.miroria.pad.tingkid.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class RecordBgmManager(private val context: Context, private val handler: Handler) {
    /**
     * Holds the last merged list. While it is non-empty, loadBgmList answers from it without a
     * network call.
     */
    private val bgmList = mutableListOf<DownloadBgm>()
    private val sharedPrefs = SharedPreferencesUtil.getInstance(context)

    private var loadListener: LoadBgmListener? = null
    private var selectListener: BgmSelectListener? = null
    /**
     * Null means no track is chosen, which selectBgm stores as -2.
     */
    private var currentBgm: DownloadBgm? = null

    fun getHandler(): Handler {
        return handler
    }

    fun getLoadListener(): LoadBgmListener? {
        return loadListener
    }

    fun getCurrentBgm(): DownloadBgm? {
        return currentBgm
    }

    fun hasCurrentBgm(): Boolean {
        return currentBgm != null

    }

    /**
     * The listener is read when the result is delivered, not when the call is made, so it can be
     * set just before calling. When the server result is null, neither listener method is called.
     */
    fun loadBgmList() {
        if(!bgmList.isEmpty()){
            loadListener?.onSuccess(bgmList)
            return
        }
        val tingService = TingApplication.getInstance().serviceManager.contentService
        tingService.queryReadBgmList(object : TingService.CallbackAdapter<List<DownloadBgm>>() {
            override fun handleSuccess(result: List<DownloadBgm>?) {
                // This is a blocking query. It runs on the callback's thread, before the post to
                // the handler.
                val downloadList = queryDownloadBgmList()
                if (result != null) {
                    val mergeList = mergeDownloadedBgms(result, downloadList, localBgm)
                    handler.post {
                        bgmList.clear()
                        bgmList.addAll(mergeList)
                        loadListener?.onSuccess(mergeList)
                    }
                }
            }

            override fun handleError(throwable: Throwable) {
                handler.post {
                    loadListener?.onFail()
                }
            }

        })
    }

    /**
     * Blocks the calling thread for the server query, the download-record query and the file copy.
     * If the query fails, originList stays empty, so the merge returns an empty list. The local
     * track can still be selected in that case.
     */
    fun loadBgmListSync() {
        val tingService = TingApplication.getInstance().serviceManager.contentService
        val originList = ArrayList<DownloadBgm>()
        try {
            val result = tingService.queryReadBgmListSync()
            originList.addAll(result)

        } catch (e: Exception) {
            Logger2.error("RecordBgmManager", "first sync load bgm list error")
        }
        val downloadList = queryDownloadBgmList()
        val defaultBgm = localBgm
        val mergeList = mergeDownloadedBgms(originList, downloadList, defaultBgm)
        val lastTrackId = lastSelectedTrackId
        var bgm: DownloadBgm? = defaultBgm
        // -1: nothing saved yet, keep the local bgm; -2: the user chose no bgm
        if (lastTrackId != -1L) {
            if (lastTrackId == -2L) bgm = null
            else {
                val selected = mergeList.firstOrNull { it.trackId == lastTrackId }
                bgm = selected ?: defaultBgm
            }
        }
        val finalList = mergeList
        val finalBgm = bgm
        handler.post {
            bgmList.clear()
            bgmList.addAll(finalList)
            // Runs after bgmList is replaced and on the handler's thread, so selectBgm's listener
            // sees the new list. It also writes the preference again.
            selectBgm(finalBgm)
        }
    }

    /**
     * Downloads are cancelled before the listeners are cleared.
     */
    fun release() {
        cancelPendingDownloads()
        loadListener = null
        selectListener = null
    }

    fun setBgmSelectListener(selectListener: BgmSelectListener?) {
        this.selectListener = selectListener
    }

    fun setLoadBgmListener(loadListener: LoadBgmListener?) {
        this.loadListener = loadListener
    }

    /**
     * Saving -2 for null lets loadBgmListSync tell "chose none" apart from "never chose", which
     * reads back as the default -1. The listener is called on the caller's thread.
     */
    fun selectBgm(bgm: DownloadBgm?) {
        this.currentBgm = bgm
        sharedPrefs.saveLong(
            KEY_LAST_SELECTED_TRACK_ID,
            if (bgm == null) -2L else bgm.trackId
        )
        selectListener?.onSelectBgm(bgm)
    }

    /**
     * Cancels only entries of the last merged list whose downloadState is 0 or 1.
     */
    fun cancelPendingDownloads() {
        bgmList.filter {
            it.downloadState == 0
                    || it.downloadState == 1
        }.forEach {
            DownloadManager.getInstance().cancelTask(it)
        }
    }

    // Copies the bundled music into the cache dir once and returns its path
    private val localMusicPath: String
        get() {
            // An existing file is returned as is, so the raw resource is copied at most once while
            // the cache file survives.
            val file = File(context.cacheDir, "music.m4a")
            if (file.exists()) return file.absolutePath
            var input: InputStream? = null
            var output: FileOutputStream? = null
            try {
                input = context.resources.openRawResource(R.raw.music)
                output = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var lenght: Int
                // read returns -1 at end of stream, and the loop also stops on 0.
                while (input.read(buffer).also { lenght = it } > 0) {
                    output.write(buffer, 0, lenght)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                file.delete()
            } finally {
                try {
                    output?.close()
                    input?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return file.absolutePath
        }

    private val lastSelectedTrackId: Long
        get() = sharedPrefs.getLong(KEY_LAST_SELECTED_TRACK_ID, -1L)

    /**
     * Each access builds a new DownloadBgm and goes through localMusicPath.
     */
    private val localBgm: DownloadBgm
        get() {
            val path = localMusicPath
            return DownloadBgm(
                "晨曦之后",
                path,
                111L,
                -1L)
        }

    // Copies download state from the local records and deletes records no longer in the read list
    @SuppressLint("WrongConstant")
    private fun mergeDownloadedBgms(
        readList: List<DownloadBgm>,
        downloadList: List<DownloadBgm>,
        localBgm: DownloadBgm
    ): List<DownloadBgm> {
        val mergeList = mutableListOf<DownloadBgm>()
        // An empty read list returns an empty list with no local entry. It also deletes no
        // records.
        if (readList.isEmpty()) {
            return mergeList
        }
        readList.forEach { originBgm ->
            originBgm.downloadState = -1
            val downloadBgm = downloadList.firstOrNull { it.trackId == originBgm.trackId }
            if (downloadBgm != null) {
                originBgm.savedFileToSdcardPath = downloadBgm.savedFileToSdcardPath
                if (downloadBgm.downloadState == 3) {
                    originBgm.downloadState = -1
                } else {
                    originBgm.downloadState = downloadBgm.downloadState
                }
            }
        }
        // Removes the records that are equal, by DownloadBgm's equals, to a read-list entry. What
        // is left is deleted.
        val deleteList = downloadList - readList
        deleteDownloadBgms(deleteList)
        // The local track always comes first, ahead of the server entries.
        mergeList.add(localBgm)
        mergeList.addAll(readList)
        return mergeList
    }

    private fun queryDownloadBgmList(): List<DownloadBgm> {
        val contentService = TingApplication.getInstance().serviceManager.downloadTrackService
        return contentService.queryDownloadBgmSync()
    }

    private fun deleteDownloadBgms(list: List<DownloadBgm>) {
        val contentService = TingApplication.getInstance().serviceManager.downloadTrackService
        contentService.delDownloadBgms(list)
    }

    interface BgmSelectListener {
        fun onSelectBgm(bgm: DownloadBgm?)
    }

    interface LoadBgmListener {
        fun onSuccess(lists: List<DownloadBgm>)
        fun onFail()
    }

    companion object {
        private const val KEY_LAST_SELECTED_TRACK_ID = "key:last_selected_track_id"
    }
}
